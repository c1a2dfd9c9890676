/*
 * Shows a pick-up screen where the user chooses a pick-up place, then one of its days that has
 * hours, then an hour, and hands all three back to the host activity. The place arrives as JSON in
 * the arguments and is parsed in onCreateView, which fills the place spinner and an initial day
 * list. Selections flow through onItemSelected, keyed by spinner tag: choosing a place clears the
 * earlier day and hour and refills the day list, choosing a day refills the hour list, and
 * choosing an hour completes the choice. savePickUpOnClick checks the place first, then the date
 * and time, before returning them.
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
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.ArrayList;
import java.util.List;

public class FragmentPickUp extends Fragment implements AdapterView.OnItemSelectedListener {

    public static final String EXTRA_PICKUP_LOCATION = "extra_pickup_location";
    public static final String EXTRA_DELIVERY_DATE = "extra_delivery_date";
    public static final String EXTRA_DELIVERY_TIME = "extra_delivery_time";

    /**
     * Spinner tags compared by reference in onItemSelected; onCreateView gives the spinners here
     * the pick-up tags.
     */
    public static final String TAG_SPINNER_DAY = "tag_spinner_day";
    public static final String TAG_SPINNER_PICKUP_PLACE = "tag_spinner_pickup_place";

    public static final String TAG_SPINNER_DAY_PICKUP_PLACE = "tag_spinner_day_pickup_place";

    public static final String TAG_SPINNER_HOUR_PICKUP_PLACE = "tag_spinner_hour_pickup_place";

    /**
     * Current choices, set in onItemSelected and cleared when the place changes; savePickUpOnClick
     * needs all three non-null.
     */
    private PickUpLocation selectedPickUpLocation;

    private DeliveryDate selectedDeliveryDate;

    private DeliveryTime selectedDeliveryTime;

    private static final String ARG_PLACEMODEL = "place_model";

    private static final String ARG_SECTION_NUMBER = "section_number";

    public static final String TAG_SPINNER_HOUR = "tag_spinner_hour";

    private PlaceModel place;

    /**
     * Place names in the same order as getPickup(), so a position in the place spinner maps
     * straight back to that list.
     */
    private List<String> pickUpLocations;

    private Spinner spinnerDay;

    private Spinner spinnerHour;

    private Spinner spinnerPickUpPlace;

    private Button btnSalvar;


    /**
     * The place is carried as a JSON string made by SocialUtils and parsed back in onCreateView.
     */
    public static FragmentPickUp newInstance(int sectionNumber, PlaceModel placeModel) {
        FragmentPickUp fragment = new FragmentPickUp();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        args.putString(ARG_PLACEMODEL, SocialUtils.objectToString(placeModel));
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        place = SocialUtils.jsonToObject(getArguments().getString(ARG_PLACEMODEL), PlaceModel.class);

        View view = inflater.inflate(R.layout.fragment_activity_pickup, container, false);


        spinnerPickUpPlace = (Spinner) view.findViewById(R.id.spinnerPickUpPlace);
        spinnerPickUpPlace.setTag(TAG_SPINNER_PICKUP_PLACE);
        spinnerPickUpPlace.setOnItemSelectedListener(this);

        spinnerDay = (Spinner) view.findViewById(R.id.spinnerDay);
        // The day and hour spinners use the pick-up tags, so their selections go to the pick-up
        // branches of onItemSelected.
        spinnerDay.setTag(TAG_SPINNER_DAY_PICKUP_PLACE);
        spinnerDay.setOnItemSelectedListener(this);

        spinnerHour = (Spinner) view.findViewById(R.id.spinnerHour);
        spinnerHour.setTag(TAG_SPINNER_HOUR_PICKUP_PLACE);
        spinnerHour.setOnItemSelectedListener(this);

        btnSalvar = (Button) view.findViewById(R.id.button2);
        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePickUpOnClick(view);
            }
        });

        // Only an agenda-booking place gets its pick-up places listed; the list order follows
        // getPickup().
        if(PlaceModel.isBookingAgenda(place)){

            pickUpLocations = new ArrayList<String>();
            for(int i=0;i<place.getDelivery_agenda_days().getPickup().size();i++){
                PickUpLocation pickUpLocation = place.getDelivery_agenda_days().getPickup().get(i);
                pickUpLocations.add(pickUpLocation.getPlace());
            }

            ArrayAdapter<String> adapterPickUpLocations = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, pickUpLocations);

            spinnerPickUpPlace.setAdapter(adapterPickUpLocations);

        }

        // For a delivery-booking place the delivery days set below are then replaced by the first
        // pick-up place's days, so the day spinner lists pick-up days; get(0) needs at least one
        // pick-up place.
        if(PlaceModel.isBookingDelivery(place)){

            List<String> days = new ArrayList<String>();

            for(int i=0;i<place.getDelivery_agenda_days().getDelivery().size();i++){
                DeliveryDate dia = place.getDelivery_agenda_days().getDelivery().get(i);
                days.add(dia.getDay());

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, days);

            spinnerDay.setAdapter(adapter);

            updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(0)); //atualiza ui com primeiro item

        }


        return view;
    }

    /**
     * Lists only days with at least one hour, in their order; onItemSelected relies on this filter
     * when it maps a day position back to a DeliveryDate. For example, a place with Mon (0 hours)
     * and Tue (3) shows just Tue, at position 0.
     */
    public void updateDayPickUpUI(PickUpLocation pickUpLocation) {
        List<String> days = new ArrayList<>();

        for(int i=0;i<pickUpLocation.getDays().size();i++){
            DeliveryDate date = pickUpLocation.getDays().get(i);
            if(date.getHour().size() > 0) {
                days.add(date.getDay());
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_dropdown_item_1line, days);

        spinnerDay.setAdapter(adapter);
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


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        if(adapterView.getTag() == TAG_SPINNER_DAY){
            updateBookingUI(place.getDelivery_agenda_days().getDelivery().get(i)); //atualiza horas no spinner
            selectedDeliveryDate = place.getDelivery_agenda_days().getDelivery().get(i);
        }else if(adapterView.getTag() == TAG_SPINNER_HOUR){
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(i);
        }else if(adapterView.getTag() == TAG_SPINNER_PICKUP_PLACE){
            // Position i indexes getPickup() in the same order used to build pickUpLocations.
            updateDayPickUpUI(place.getDelivery_agenda_days().getPickup().get(i));
            selectedPickUpLocation = place.getDelivery_agenda_days().getPickup().get(i);
            // The day and hour of the place left behind are dropped, its hours too; the day spinner
            // chooses again (it fires nothing when the new place has no day with hours).
            selectedDeliveryDate = null;
            selectedDeliveryTime = null;
            spinnerHour.setAdapter(null);
        }else if(adapterView.getTag() == TAG_SPINNER_DAY_PICKUP_PLACE){
            // the spinner only lists days that have hours, so skip the empty ones
            int count = 0;
            // Example: days Mon (0 hours), Tue (1) and Wed (2) show as Tue, Wed; for i = 0, Mon is
            // skipped and Tue matches count 0.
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
            // Position i indexes the hours of selectedDeliveryDate, the day whose hours the day
            // branch put in this spinner.
            selectedDeliveryTime = selectedDeliveryDate.getHour().get(i);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Rebuilds the hour list only when the given day differs by getDay() from the one already
     * selected; onItemSelected calls it before storing the new date, so the comparison is against
     * the previous choice. For example, with Mon selected, picking Mon again keeps the hour list,
     * while picking Tue replaces it.
     */
    public void updateBookingUI(DeliveryDate deliveryDate) {

        if(deliveryDate != null && (selectedDeliveryDate == null || !deliveryDate.getDay().equals(selectedDeliveryDate.getDay()))){

            List<DeliveryTime> hours = deliveryDate.getHour();

            List<String> hoursString = new ArrayList<String>();

            for(int i=0;i<hours.size();i++){
                hoursString.add(deliveryDate.getHour().get(i).getTimeString());

            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_dropdown_item_1line, hoursString);

            spinnerHour.setAdapter(adapter);

        }

    }


    public void savePickUpOnClick(View v){

        // The place is checked first, so with no place picked the user sees the pick-up place
        // message even when date and time are also missing.
        if(selectedPickUpLocation != null) {
            if(selectedDeliveryDate != null && selectedDeliveryTime != null) {

                // Place, date and time go back as extras with RESULT_OK, and the host activity is
                // then finished.
                Intent intent = new Intent();
                intent.putExtra(EXTRA_PICKUP_LOCATION, selectedPickUpLocation);
                intent.putExtra(EXTRA_DELIVERY_DATE, selectedDeliveryDate);
                intent.putExtra(EXTRA_DELIVERY_TIME, selectedDeliveryTime);

                ((Activity) getActivity()).setResult(Activity.RESULT_OK, intent);

                ((Activity) getActivity()).finish();
            }else{
                Toast.makeText(getActivity(), "Período de entrega inválido", Toast.LENGTH_LONG).show();
            }
        }else{
            Toast.makeText(getActivity(), "Local de retirada inválido", Toast.LENGTH_LONG).show();
        }

    }
}
