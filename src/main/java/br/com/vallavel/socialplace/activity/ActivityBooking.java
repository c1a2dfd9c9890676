package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.SectionsPagerAdapter;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.services.model.PickUpLocation;

/**
 * Scheduling of the current delivery: the pages of SectionsPagerAdapter (delivery day and hour,
 * pickup place, day and hour) for the delivery's place. The pages set the OK result
 * (extra_delivery_date, extra_delivery_time, extra_pickup_location) and finish.
 */
public class ActivityBooking extends ActivityBase {

    public static final String EXTRA_ABRIU_DEPOIS_DO_CARRINHO = "extra_abriu_depois_do_carrinho";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);

        setUpToolBar("Agendamento");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Leaving without choosing echoes the extra, so the payment screen opened from the cart
        // closes instead of opening this screen again.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_ABRIU_DEPOIS_DO_CARRINHO,
                getIntent().getBooleanExtra(EXTRA_ABRIU_DEPOIS_DO_CARRINHO, false)));

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_activity_booking);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager(),
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel()));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The choice as the payment screens show it, e.g. "Entrega: Seg, 02/06, 18:00 - 19:00" or
     * "Retirada em Loja Savassi: Seg, 02/06, 18:00 - 19:00".
     */
    public static String getTextoAgendamento(DeliveryDate date, DeliveryTime time, PickUpLocation pickUp) {
        String periodo = date.getDay() + (time != null ? ", " + time.getTimeString() : "");
        return pickUp != null ? "Retirada em " + pickUp.getPlace() + ": " + periodo : "Entrega: " + periodo;
    }
}
