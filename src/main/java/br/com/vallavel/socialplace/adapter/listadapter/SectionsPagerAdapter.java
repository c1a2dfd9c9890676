package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.vallavel.socialplace.fragment.booking.FragmentBooking;
import br.com.vallavel.socialplace.fragment.booking.FragmentPickUp;
import br.com.vallavel.socialplace.services.model.PlaceModel;

/**
 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
 * one of the sections/tabs/pages.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    PlaceModel place;
    public FragmentPickUp pickUpFragment;
    public FragmentBooking bookingFragment;

    public SectionsPagerAdapter(FragmentManager fm, PlaceModel place) {
        super(fm);
        this.place = place;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page. The delivery page
        // comes first when the place has delivery days; a pickup-only place has just the pickup.
        if (position == 0 && PlaceModel.isBookingDelivery(place)) {
            bookingFragment = FragmentBooking.newInstance(position , place);
            return bookingFragment;
        }
        pickUpFragment = FragmentPickUp.newInstance(position , place);
        return pickUpFragment;
    }

    @Override
    public int getCount() {
        // One page per available agenda (pickup and/or delivery).
        int cont=0;
        if(place!=null && place.getDelivery_agenda_days()!=null){
            if(place.getDelivery_agenda_days().getPickup()!=null && !place.getDelivery_agenda_days().getPickup().isEmpty() && place.getDelivery_agenda_days().getPickup().get(0)!=null){
                cont++;
            }
            if(place.getDelivery_agenda_days().getDelivery()!=null && !place.getDelivery_agenda_days().getDelivery().isEmpty() && place.getDelivery_agenda_days().getDelivery().get(0)!=null){
                cont++;
            }
        }
        return cont;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 && PlaceModel.isBookingDelivery(place) ? "Agendar Entrega" : "Retirar Pedido";
    }
}
