/*
 * Loads the promotions once per fragment instance from PlaceService, around the app's last known
 * location, and shows them in a RecyclerView. onViewCreated either redraws the kept listPromotions
 * or starts getPromotions. The adapter reads that field directly, and a row tap hands the
 * promotion to FragmentPromotionInstagram through the host.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import java.util.List;

/**
 * The promotions running today, nearest first; a tap opens the promotion's Instagram page.
 */
public class FragmentListOfPromotions extends FragmentBase {

    private RecyclerView rvPromotions;
    private ProgressBar pbPromotions;
    private TextView tvVazio;
    /**
     * Null until the first successful answer; kept across view rebuilds so that returning from a
     * promotion redraws the list without a new request.
     */
    private List<PromotionModel> listPromotions;

    public static Fragment newInstance() {
        return new FragmentListOfPromotions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_of_promotions, container, false);
        rvPromotions = (RecyclerView) view.findViewById(R.id.rv_promotions);
        rvPromotions.setLayoutManager(new LinearLayoutManager(getContext()));
        pbPromotions = (ProgressBar) view.findViewById(R.id.pb_promotions);
        tvVazio = (TextView) view.findViewById(R.id.tv_promotions_vazio);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A view rebuilt from the back stack finds the list already set; only a first view asks
        // the server.
        if (listPromotions != null) {
            showPromotions();
        } else {
            getPromotions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rebuilds the shared action bar with the back button and this screen's title.
        setUpActionBar();
    }

    @Override
    protected void setUpActionBar() {
        setUpActionBarComVoltar(getString(R.string.promocoes));
    }

    private void getPromotions() {
        // Only called from onViewCreated, where the view exists, so the spinner shows before the
        // request starts.
        pbPromotions.setVisibility(View.VISIBLE);
        // The position is the one last stored app-wide, as FragmentListOfPlaces does in
        // onLocationGiven.
        PlaceService.getPromotionList(SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation(), new PlaceService.OnGetPromotionList() {
            @Override
            public void onSucess(List<PromotionModel> promotions) {
                // The list is kept even if the view is gone, then drawn when possible.
                listPromotions = promotions;
                showPromotions();
            }

            @Override
            public void onError(String msg) {
                // The spinner is hidden when present and the server's message shown;
                // listPromotions stays null, so a rebuilt view asks again.
                if (pbPromotions != null) {
                    pbPromotions.setVisibility(View.GONE);
                }
                showDialogErro(msg);
            }
        });
    }

    private void showPromotions() {
        // Returns early when no view has been created yet.
        if (rvPromotions == null) {
            return;
        }
        pbPromotions.setVisibility(View.GONE);
        // The empty text shows only for an empty list, and a new adapter over the field is set on
        // each call.
        tvVazio.setVisibility(listPromotions.isEmpty() ? View.VISIBLE : View.GONE);
        rvPromotions.setAdapter(new PromotionsAdapter());
    }

    private void openPromotion(PromotionModel promotion) {
        fragmentCallback.requestFragment(FragmentPromotionInstagram.newInstance(promotion), null);
    }

    /**
     * No copy of the list is taken: the adapter reads listPromotions at each bind, so it follows
     * whatever the field holds.
     */
    private class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_promotion, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final PromotionModel promotion = listPromotions.get(position);
            holder.tvTitulo.setText(promotion.getTitle());
            holder.tvMensagem.setText(promotion.getMessage());
            // A promotion without restaurant details shows an empty place name.
            holder.tvLocal.setText(promotion.getRestaurant_details() != null ? promotion.getRestaurant_details().getRestaurantname() : "");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPromotion(promotion);
                }
            });
        }

        @Override
        public int getItemCount() {
            return listPromotions.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTitulo;
            final TextView tvMensagem;
            final TextView tvLocal;

            ViewHolder(View itemView) {
                super(itemView);
                tvTitulo = (TextView) itemView.findViewById(R.id.tv_promotion_titulo);
                tvMensagem = (TextView) itemView.findViewById(R.id.tv_promotion_mensagem);
                tvLocal = (TextView) itemView.findViewById(R.id.tv_promotion_local);
            }
        }
    }
}
