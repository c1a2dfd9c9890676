/*
 * Lists the places around a location and keeps that list across view rebuilds. The location starts
 * as the app's last known position and is then updated by LocationTracker through onLocationGiven.
 * getPlaces queries PlaceService with it, and showPlaces puts the result into a RecyclerView whose
 * rows open a place's menu. An ActivityFiltro result replaces the list, and while a filter is set,
 * new positions no longer reload it. The static updateRestaurantsTimeStamp and the listPlaces
 * field decide whether a rebuilt view shows the kept list or loads again.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityFiltro;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.LocationTracker;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The first screen: the places near the last known location. A tap opens the place's menu; the
 * filter button opens ActivityFiltro, whose places then take the list's place.
 */
public class FragmentListOfPlaces extends FragmentBase implements OnLocationGivenCallback {

    /** When the list was last loaded; 0 makes the next opening load it again. */
    public static long updateRestaurantsTimeStamp = 0;
    /**
     * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
     */
    private static final long TEMPO_ATUALIZACAO = 10 * 60 * 1000;

    private RecyclerView rvPlaces;
    private ProgressBar pbPlaces;
    private TextView tvVazio;

    private LocationTracker locationTracker;
    private LocationModel location;
    private List<PlaceModel> listPlaces;
    /**
     * The filter JSON returned by ActivityFiltro; non-null means the shown list is filtered, and
     * it is passed back when the filter opens again.
     */
    private String filtroJson;

    public static FragmentListOfPlaces newInstance() {
        return new FragmentListOfPlaces();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_of_places, container, false);
        rvPlaces = (RecyclerView) view.findViewById(R.id.rv_places);
        rvPlaces.setLayoutManager(new LinearLayoutManager(getContext()));
        pbPlaces = (ProgressBar) view.findViewById(R.id.pb_places);
        tvVazio = (TextView) view.findViewById(R.id.tv_places_vazio);
        view.findViewById(R.id.btn_filtro).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFiltro();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The field survives view rebuilds, so only a first view takes the app's last known
        // position, which may still be null.
        if (location == null) {
            location = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
        }
        // A list loaded 5 minutes ago gives 300000 < 600000 and is shown as kept; after 11 minutes
        // it reloads if a location exists. The timestamp is static but listPlaces belongs to this
        // instance, so a new instance with a location always loads.
        boolean atualizada = System.currentTimeMillis() - updateRestaurantsTimeStamp < TEMPO_ATUALIZACAO;
        if (listPlaces != null && atualizada) {
            showPlaces(listPlaces);
        } else if (location != null) {
            getPlaces();
        }
        // Asked once per screen, not on every return to it.
        if (locationTracker == null) {
            // The tracker reports back to this fragment's onLocationGiven and lives until
            // onDestroy, not onDestroyView.
            locationTracker = new LocationTracker(myGetActivity(), false, true, this);
            LocationTracker.connect(locationTracker);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpActionBar();
    }

    @Override
    protected void setUpActionBar() {
        // The host's action bar may still carry another screen's custom view, so this screen turns
        // custom views off and shows the app name as a plain title.
        reloadActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.app_name);
        }
    }

    @Override
    public void onDestroyView() {
        // A load can finish after the view is gone; with these null, showPlaces and showLoading
        // skip the drawing while listPlaces still keeps the data.
        rvPlaces = null;
        pbPlaces = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Paired with the connect in onViewCreated; it runs here because the tracker outlives the
        // views.
        LocationTracker.disconnect(locationTracker);
        super.onDestroy();
    }

    /**
     * A new position is kept as the last known one and the list is loaded for it; without any
     * position (0/0) the stored one stays.
     */
    @Override
    public void onLocationGiven(double lat, double lon) {
        if (lat == 0 && lon == 0) {
            // When no location is stored yet, 0/0 itself becomes the location so that a first list
            // still loads; otherwise the current list is kept.
            if (location == null) {
                location = new LocationModel(0, 0);
                getPlaces();
            }
            return;
        }
        Location atual = new Location("");
        atual.setLatitude(lat);
        atual.setLongitude(lon);
        // Stored app-wide; the next onViewCreated and the promotions screen read it back.
        SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(atual);
        location = new LocationModel(lat, lon);
        // While a filter is applied, a new position only updates location, so the filtered list is
        // not overwritten.
        if (filtroJson == null) {
            getPlaces();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }

    private void getPlaces() {
        FilterModel filterModel = new FilterModel();
        filterModel.setLat(location.getLat());
        filterModel.setLng(location.getLng());
        // The search centre is the current location with a fixed distance of 50000; the spinner
        // stays until showPlaces or onError hides it.
        filterModel.setDistance(50000);
        showLoading(true);
        PlaceService.getListOfPlacesByLocation(myGetActivity(), filterModel, new PlaceService.OnGetListPlaces() {
            @Override
            public void onSucess(String message, List<PlaceModel> results, List<Carousel> carousel) {
                // A successful load restarts the ten-minute window and is kept for view rebuilds
                // before it is shown.
                updateRestaurantsTimeStamp = System.currentTimeMillis();
                listPlaces = results;
                showPlaces(results);
            }

            @Override
            public void onError(String msg) {
                showLoading(false);
                showDialogErro(msg);
            }
        });
    }

    private void openFiltro() {
        Intent intent = new Intent(myGetActivity(), ActivityFiltro.class);
        // The current location and any previous filter are passed on so the filter screen opens
        // with them.
        if (location != null) {
            intent.putExtra(ActivityFiltro.BUNDLE_LOCATION, location);
        }
        if (filtroJson != null) {
            intent.putExtra(ActivityFiltro.BUNDLE_FILTER, filtroJson);
        }
        startActivityForResult(intent, ActivityFiltro.REQUEST_FILTRO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, not only the filter's, is handed to the tracker first.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        if (requestCode == ActivityFiltro.REQUEST_FILTRO && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The filtered places arrive as a JSON list in the extra. A null list becomes
                // empty, and a parse failure is only logged, leaving both the list and the filter
                // unchanged.
                List<PlaceModel> places = new Gson().fromJson(data.getStringExtra("bundle_json_list_places"),
                        new TypeToken<List<PlaceModel>>() {
                        }.getType());
                filtroJson = data.getStringExtra(ActivityFiltro.BUNDLE_FILTER);
                // The filtered list gets the same ten-minute window, so a rebuilt view shows it
                // instead of reloading the unfiltered list.
                updateRestaurantsTimeStamp = System.currentTimeMillis();
                listPlaces = places != null ? places : new ArrayList<PlaceModel>();
                showPlaces(listPlaces);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    private void showLoading(boolean loading) {
        if (pbPlaces != null) {
            pbPlaces.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    private void showPlaces(List<PlaceModel> places) {
        // With no view there is nothing to draw; the list stays in listPlaces for the next view.
        if (rvPlaces == null) {
            return;
        }
        showLoading(false);
        rvPlaces.setAdapter(new PlacesAdapter(places));
        // A new adapter is set on every call, and the empty text shows only for an empty list.
        tvVazio.setVisibility(places.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void openPlace(PlaceModel place) {
        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(place), null);
    }

    /**
     * The adapter works over the list given at construction; a row tap opens FragmentPlaceCardapio
     * for that place through the host.
     */
    private class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.ViewHolder> {

        private final List<PlaceModel> places;

        PlacesAdapter(List<PlaceModel> places) {
            this.places = places;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_place, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final PlaceModel place = places.get(position);
            holder.tvNome.setText(place.getRestaurantname());
            holder.tvEndereco.setText(place.getAddress());
            holder.tvAberto.setText(PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(place) ? R.string.place_aberto : R.string.place_fechado);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlace(place);
                }
            });
        }

        @Override
        public int getItemCount() {
            return places.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvNome;
            final TextView tvEndereco;
            final TextView tvAberto;

            ViewHolder(View itemView) {
                super(itemView);
                tvNome = (TextView) itemView.findViewById(R.id.tv_place_nome);
                tvEndereco = (TextView) itemView.findViewById(R.id.tv_place_endereco);
                tvAberto = (TextView) itemView.findViewById(R.id.tv_place_aberto);
            }
        }
    }
}
