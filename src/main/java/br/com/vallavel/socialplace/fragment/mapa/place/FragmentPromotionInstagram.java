/*
 * Shows a promotion's Instagram link in a WebView, under an action bar that has a back button and
 * the restaurant's name. onCreate takes the promotion from the arguments, using either a
 * restaurant id or a serialized PromotionModel. initViews shows it directly when restaurant
 * details are present. Otherwise carregarPromocaoDoRestaurante fetches the promotion list through
 * PlaceService, keeps the matching one and calls initViews again. When no promotion matches, or
 * the request fails, an error dialog is shown and the fragment asks its callback to close it.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.model.PromotionModel;

import java.io.Serializable;
import java.util.List;

public class FragmentPromotionInstagram extends FragmentBase {
    /**
     * newInstance does not set this key, and onCreate reads it before "promotionID".
     */
    public static final String BUNDLE_RESTAURANT_ID = "restaurantId";
    private WebView webView;
    private PromotionModel promotion;

    /**
     * With a null promotion no arguments are set, and onCreate requires arguments.
     */
    public static FragmentPromotionInstagram newInstance(Object promotion) {
        FragmentPromotionInstagram fragmentPromotionInstagram = new FragmentPromotionInstagram();
        Bundle bundle = new Bundle();
        if (promotion != null) {
            bundle.putSerializable("promotionID", (Serializable) promotion);
            fragmentPromotionInstagram.setArguments(bundle);
        }
        return fragmentPromotionInstagram;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present here. A restaurant id takes precedence: it builds a
        // PromotionModel holding only that id and skips "promotionID"; the restaurant's running
        // promotion is loaded in place of it when the view is created.
        String restaurantId = getArguments().getString(BUNDLE_RESTAURANT_ID, null);

        if (restaurantId != null && !restaurantId.isEmpty()) {
            promotion = new PromotionModel();
            promotion.set_id(restaurantId);
            return;
        }

        // An absent key leaves promotion null. A value of another type makes the cast throw, and
        // the catch also leaves it null.
        try {
            if (getArguments().getSerializable("promotionID") != null) {
                promotion = (PromotionModel) getArguments().getSerializable("promotionID");
            }
        } catch (Exception e) {
            promotion = null;
        }
    }

    @Override
    protected void setUpActionBar() {
        // The back button closes this fragment through the callback instead of popping anything
        // itself.
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        final ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCallback.requestSuicide();
            }
        });
        //seta o nome do estabelecimento
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro)).setText(promotion.getRestaurant_details().getRestaurantname());
    }
    @Override
    protected void reloadActionBar() {

        // When no action bar was assigned, this falls back to the static one in ActivityMain. It
        // then shows or hides the bar to match showActionBar, checking isShowing so that it only
        // acts on a change. A still-null bar is left untouched.
        if (this.actionBar == null) {
            this.actionBar = ActivityMain.actionBar;
        }

        if (this.actionBar != null) {
            if (this.showActionBar && !this.actionBar.isShowing()) {
                this.actionBar.show();
            }
            if (!this.showActionBar && this.actionBar.isShowing()) {
                this.actionBar.hide();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view returned by super is discarded and replaced by this layout, so only the side
        // effects of the base call remain.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_promotion_instagram, container, false);
        initViews(view, savedInstanceState);
        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        // Null details mark a promotion that holds only a restaurant id. After loading, initViews
        // runs again with a promotion whose details are non-null, so this branch is not taken
        // twice.
        if (promotion.getRestaurant_details() == null) {
            carregarPromocaoDoRestaurante(view, savedInstanceState);
            return;
        }
        // setUpActionBar reads the restaurant name from the details, so it must run after the null
        // check above.
        setUpActionBar();
        webView = (WebView) view.findViewById(R.id.webView);

        // Installing a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(promotion.getInstagram_link());
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Replaces the promotion holding only a restaurant id with that restaurant's running promotion,
     * then shows it; without one the error is shown and this screen closes.
     */
    private void carregarPromocaoDoRestaurante(final View view, final Bundle savedInstanceState) {
        PlaceService.getPromotionList(null, new PlaceService.OnGetPromotionList() {
            @Override
            public void onSucess(List<PromotionModel> promotions) {
                // The first promotion whose restaurant details id equals the stored id wins. For
                // example, with [A without details, B with id "r1"] and stored id "r1", A is
                // skipped and B is taken.
                for (PromotionModel p : promotions) {
                    if (p.getRestaurant_details() != null && promotion.get_id().equals(p.getRestaurant_details().get_id())) {
                        promotion = p;
                        // If the view was destroyed before the reply arrived, promotion is still
                        // replaced but nothing is shown; initViews uses the captured view.
                        if (getView() != null) {
                            initViews(view, savedInstanceState);
                        }
                        return;
                    }
                }
                // An empty list, or a list with no match, goes through the same path as a failed
                // request.
                onError("Este estabelecimento não tem promoções no momento.");
            }

            @Override
            public void onError(String msg) {
                // Without a live view, the error is neither shown nor followed by closing the
                // fragment.
                if (getView() != null) {
                    showDialogErro(msg);
                    fragmentCallback.requestSuicide();
                }
            }
        });
    }
}
