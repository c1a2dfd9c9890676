/*
 * Shows a delivery-booking screen where the user picks a day and then an hour from the place's
 * delivery agenda, and returns that choice to the host activity. The PlaceModel arrives as a JSON
 * string in the arguments and is parsed in onCreateView, which fills the day spinner and shows the
 * first day's hours. Both spinners report to onItemSelected, which tells them apart by tag,
 * rebuilds the hour list through updateBookingUI and records the chosen date and time in fields.
 * saveBookingOnClick reads those fields, and onActivityResult stores a newly picked delivery
 * address before redrawing the screen.
 */
package br.com.vallavel.socialplace.fragment.booking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentBooking extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Keys under which saveBookingOnClick puts the chosen date and time in the result intent;
     * FragmentPickUp declares the same strings.
     */
    public static final String EXTRA_DELIVERY_DATE = "extra_delivery_date";
    public static final String EXTRA_DELIVERY_TIME = "extra_delivery_time";

    /**
     * Spinner tags; onItemSelected compares them with ==, so a match depends on each spinner being
     * tagged with these same constant objects.
     */
    public static final String TAG_SPINNER_DAY = "tag_spinner_day";
    public static final String TAG_SPINNER_PICKUP_PLACE = "tag_spinner_pickup_place";

    public static final String TAG_SPINNER_DAY_PICKUP_PLACE = "tag_spinner_day_pickup_place";

    public static final String TAG_SPINNER_HOUR_PICKUP_PLACE = "tag_spinner_hour_pickup_place";

    private PickUpLocation selectedPickUpLocation;

    /**
     * Current choices, set in onItemSelected and read by saveBookingOnClick, which returns a
     * result only when both are non-null.
     */
    private DeliveryDate selectedDeliveryDate;

    private DeliveryTime selectedDeliveryTime;

    private static final String ARG_PLACEMODEL = "place_model";

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static final String TAG_SPINNER_HOUR = "tag_spinner_hour";

    private PlaceModel place;

    private TextView addressTextView;

    private Spinner spinnerDay;

    private Spinner spinnerHour;

    private Button btnSalvar;

    private TextView tvAddressDelivery;

    private TextView tvPeriodDelivery;


    /**
     * The place is carried as a JSON string made by SocialUtils, so onCreateView must parse it
     * back before using it.
     */
    public static FragmentBooking newInstance(int sectionNumber, PlaceModel placeModel) {
        FragmentBooking fragment = new FragmentBooking();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_PLACEMODEL, SocialUtils.objectToString(placeModel));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The place is parsed again on each view creation, so the field follows the arguments
        // bundle rather than any earlier instance.
        place = SocialUtils.jsonToObject(getArguments().getString(ARG_PLACEMODEL), PlaceModel.class);

        View view = inflater.inflate(R.layout.fragment_activity_booking, container, false);

        addressTextView = (TextView) view.findViewById(R.id.addressTextView);

        spinnerDay = (Spinner) view.findViewById(R.id.spinnerDay);
        // The tag is how onItemSelected tells this spinner from the hour spinner, since both share
        // this fragment as listener.
        spinnerDay.setTag(TAG_SPINNER_DAY);
        spinnerDay.setOnItemSelectedListener(this);

        spinnerHour = (Spinner) view.findViewById(R.id.spinnerHour);
        spinnerHour.setTag(TAG_SPINNER_HOUR);
        spinnerHour.setOnItemSelectedListener(this);

        btnSalvar = (Button) view.findViewById(R.id.button2);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveBookingOnClick(view);
            }
        });

        tvAddressDelivery = (TextView) view.findViewById(R.id.tv_address_delivery);
        tvPeriodDelivery = (TextView) view.findViewById(R.id.tv_period_delivery);

        // Fills the two delivery info texts from the pre-login response; nothing changes when the
        // response has no Android prime text, and on error the views keep their layout text.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(PreLogin mPreLogin) {
                if (mPreLogin.getRestaurant_data().getPrime_text_android() == null) return;

                tvAddressDelivery.setText(mPreLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_3());
                tvPeriodDelivery.setText(mPreLogin.getRestaurant_data().getPrime_text_android().getAgenda_delivery_4());
            }

            @Override
            public void onError(String message) {

            }
        });

        // Only a delivery-booking place gets a day list here; otherwise no adapter is set, no date
        // or time can be chosen, and saving shows the invalid-period toast.
        if(PlaceModel.isBookingDelivery(place)){


            List<String> days = new ArrayList<String>();

            // Day labels keep the agenda's order, so spinner position i maps straight back to
            // getDelivery().get(i) in onItemSelected.
            for(int i=0;i<place.getDelivery_agenda_days().getDelivery().size();i++){
                DeliveryDate dia = place.getDelivery_agenda_days().getDelivery().get(i);
                days.add(dia.getDay());

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, days);

            spinnerDay.setAdapter(adapter);

            // Shows the first day's hours at once; this needs at least one delivery day, because
            // get(0) throws on an empty list.
            updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(0)); //atualiza ui com primeiro item

        }


        return view;
    }

    /**
     * Refreshes the address line from the app-wide delivery user, then replaces the hour spinner's
     * list with the hours of the given day.
     */
    public void updateBookingUI(DeliveryDate deliveryDate) {

        UserAddress end = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();

        if(end != null){
            addressTextView.setText(end.getEnderecoReduzidoFormatado());
        }else{
            addressTextView.setText("Selecione o endereço de entrega");
        }

        // A null date, as from onActivityResult before any day was picked, falls back to the
        // place's first delivery day.
        if(deliveryDate == null){ //se ainda nao teve update e for nulo, coloca o primeiro o primeiro dia padrao
            if(place != null && place.getDelivery_agenda_days().getDelivery() != null) {
                deliveryDate = place.getDelivery_agenda_days().getDelivery().get(0);
            }
        }


        // Hour labels come from getTimeString() in the day's own order, so hour position i matches
        // getHour().get(i).
        List<DeliveryTime> hours = deliveryDate.getHour();

        List<String> hoursString = new ArrayList<String>();

        for(int i=0;i<hours.size();i++){
            hoursString.add(deliveryDate.getHour().get(i).getTimeString());

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, hoursString);

        spinnerHour.setAdapter(adapter);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK is taken as the address-picker result; the address comes
        // as JSON under the extra address_selected.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {

            String userAddressJson = data.getStringExtra("address_selected");

            UserAddress userAddress = SocialUtils.jsonToObject(userAddressJson, UserAddress.class);

            // The address is set on the delivery user and persisted, then recorded as a search
            // entry, and the screen is redrawn for the current day.
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(userAddress);
            SocialPlaceApp.getGlobalContext().saveDelivery();

            SocialPlaceApp.getGlobalContext().saveUserAddressSearch(userAddress);

            updateBookingUI(selectedDeliveryDate);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // The day at position i is looked up in the agenda; the hour list is rebuilt before the
        // date is stored, and a later hour selection reads that stored date.
        if(adapterView.getTag() == TAG_SPINNER_DAY){
            updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(i)); //atualiza horas no spinner
            selectedDeliveryDate = place.getDelivery_agenda_days().getDelivery().get(i);
        }else if(adapterView.getTag() == TAG_SPINNER_HOUR){
            // The hour is read from selectedDeliveryDate, so a day must have been selected first;
            // i indexes that day's hour list.
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(i);
        }else if(adapterView.getTag() == TAG_SPINNER_PICKUP_PLACE){
            updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(i));
            selectedPickUpLocation = place.getDelivery_agenda_days().getPickup().get(i);
        }else if(adapterView.getTag() == TAG_SPINNER_DAY_PICKUP_PLACE){
            // the spinner only lists days that have hours, so skip the empty ones
            int count = 0;
            // Example: days Mon (2 hours), Tue (0) and Wed (1) show as Mon, Wed; for i = 1, Mon
            // matches count 0 and raises it to 1, Tue is skipped, and Wed matches count 1.
            for(DeliveryDate day : selectedPickUpLocation.getDays()){
                if(day.getHour().size() > 0){
                    if (count == i){
                        updateHourPickUpUI(day);
                        selectedDeliveryDate = day;
                        break;
                    }
                    count++;
                }
            }

        }else if(adapterView.getTag() == TAG_SPINNER_HOUR_PICKUP_PLACE){
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(i);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void updateHourPickUpUI(DeliveryDate deliveryDate) {

        List<DeliveryTime> hours = deliveryDate.getHour();

        List<String> hoursString = new ArrayList<String>();

        for(int i=0;i<hours.size();i++){
            hoursString.add(deliveryDate.getHour().get(i).getTimeString());

        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, hoursString);

        spinnerHour.setAdapter(adapter);
    }

    public void updateDayPickUpUI(PickUpLocation pickUpLocation) {
    }

    public void saveBookingOnClick(View v){

        // Both a date and a time are required; they go back as extras with RESULT_OK and the host
        // activity is then finished.
        if(selectedDeliveryDate != null && selectedDeliveryTime != null) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DELIVERY_DATE, selectedDeliveryDate);
            intent.putExtra(EXTRA_DELIVERY_TIME, selectedDeliveryTime);
            ((Activity) getActivity()).setResult(Activity.RESULT_OK, intent);
            ((Activity) getActivity()).finish();
        }else{
            Toast.makeText(getActivity(), "Período de entrega inválido", Toast.LENGTH_LONG).show();
        }

    }

}
