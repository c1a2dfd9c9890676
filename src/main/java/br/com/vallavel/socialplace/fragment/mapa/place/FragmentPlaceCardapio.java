/*
 * Builds the places screen header on top of the view made by the base fragment, with a profile
 * button and a two-sided switch that leads to the promotions list. onCreateView lets the base
 * inflate the view, then initChildViews looks up the header children, styles them and wires their
 * listeners. Any change of the switch posts mRunnable on mHandler 500 ms later, and mRunnable asks
 * fragmentCallback to open FragmentListOfPromotions. Tapping the promotions label flips the switch
 * instead of navigating itself. onDestroyView removes a pending post, and the profile button opens
 * the user's profile when logged in or the login activity otherwise.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.configuration.FragmentMeuPerfil;

import com.polyak.iconswitch.IconSwitch;

import java.io.Serializable;

import uk.co.chrisjenx.calligraphy.CalligraphyUtils;
import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class FragmentPlaceCardapio extends FragmentPlaceCardapioBase {

    View ibEu;
    ImageView icFavActionBar;
    IconSwitch iconSwitch;
    TextView tvPlaces;
    TextView tvPromotions;
    ImageView iv_iconOfCenter;
    TextView tv_iconOfCenter;
    /**
     * The switch listener and onDestroyView must post and remove the very same mRunnable on this
     * Handler, because removeCallbacks only cancels that exact Runnable instance.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on mHandler's looper after the delay and pushes a new promotions list screen
            // through the callback supplied by the base class, passing null as the second
            // argument.
            fragmentCallback.requestFragment(FragmentListOfPromotions.newInstance(), null);
        }
    };

    /**
     * Arguments are set only when placeID is non-null, so getArguments() can be null. The
     * value must implement Serializable or the cast throws ClassCastException.
     */
    public static FragmentPlaceCardapio newInstance(Object placeID) {

        FragmentPlaceCardapio fragmentPlaceCardapio = new FragmentPlaceCardapio();
        fragmentPlaceCardapio.showActionBar = false;
        Bundle bundle = new Bundle();
        if (placeID != null) {
            bundle.putSerializable("placeID", (Serializable) placeID);
            fragmentPlaceCardapio.setArguments(bundle);
        }
        return fragmentPlaceCardapio;
    }

    /**
     * Unlike the one-argument form, this always sets arguments, even an empty bundle, so
     * getArguments() is non-null. A null or empty new_search leaves the "new_search" key absent
     * rather than storing "".
     */
    public static FragmentPlaceCardapio newInstance(Object placeID, String new_search) {
        FragmentPlaceCardapio fragmentPlaceCardapio = new FragmentPlaceCardapio();
        fragmentPlaceCardapio.showActionBar = false;

        Bundle bundle = new Bundle();


        if (placeID != null) {
            bundle.putSerializable("placeID", (Serializable) placeID);
        }

        if (new_search != null && !new_search.isEmpty()) {
            bundle.putString("new_search", new_search);
        }

        fragmentPlaceCardapio.setArguments(bundle);
        return fragmentPlaceCardapio;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds and returns the view, and initChildViews needs it, so super must
        // run first.
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        initChildViews(view);
        return view;
    }

    private void initChildViews(View view) {
        // vActionBar and icBackActionBar are base-class fields used here, so super.onCreateView
        // must already have set them.
        vActionBar.setVisibility(View.VISIBLE);
        icBackActionBar.setVisibility(View.GONE);
        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);
        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

        ibEu = view.findViewById(R.id.iv_places_eu);
        icFavActionBar = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfLeft);
        iconSwitch = (IconSwitch) view.findViewById(R.id.icon_switch);
        tvPlaces = (TextView) view.findViewById(R.id.tv_places);
        tvPromotions = (TextView) view.findViewById(R.id.tv_promo_guide);
        iv_iconOfCenter = (ImageView) view.findViewById(R.id.iv_actionbar_mapa_locais_iconOfCenter);
        tv_iconOfCenter = (TextView) view.findViewById(R.id.tv_actionbar_mapa_locais_iconOfCenter);

        ibEu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPerfil();
            }
        });

        // The centre of the action bar becomes a promotions icon and label in the default blue,
        // and the left icon is hidden.
        icFavActionBar.setVisibility(View.GONE);
        iv_iconOfCenter.setImageResource(R.drawable.ic_action_bar_promotion);
        tv_iconOfCenter.setText("PROMOÇÕES");
        tv_iconOfCenter.setTextColor(getResources().getColor(R.color.blue_default));

        // The switch starts on the left, which is the places side. The listener is attached only
        // afterwards, so this initial setChecked does not schedule the promotions screen.
        iconSwitch.setChecked(IconSwitch.Checked.LEFT);
        // Any change, to either side, schedules the promotions screen 500 ms later; a second
        // change within that time schedules it once.
        iconSwitch.setCheckedChangeListener(new IconSwitch.CheckedChangeListener() {
            @Override
            public void onCheckChanged(IconSwitch.Checked current) {
                // troca para a lista de promoções após a animação do switch
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 500);
            }
        });

        // Places is drawn bold in full blue and promotions regular in semi-transparent blue, which
        // marks places as the current side. Both fonts are loaded from assets by paths held in
        // string resources.
        CalligraphyUtils.applyFontToTextView(tvPlaces, TypefaceUtils.load(myGetActivity().getAssets(),
                myGetActivity().getResources().getString(R.string.font_bold)));
        tvPlaces.setTextColor(getResources().getColor(R.color.blue_default));
        tvPlaces.setBackgroundResource(R.color.transparent);
        CalligraphyUtils.applyFontToTextView(tvPromotions, TypefaceUtils.load(myGetActivity().getAssets(),
                myGetActivity().getResources().getString(R.string.font_regular)));
        tvPromotions.setTextColor(getResources().getColor(R.color.blue_default_transparent));
        tvPromotions.setBackgroundResource(R.color.transparent);
        tvPromotions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips the switch to its other side, so the navigation depends on the switch's
                // change listener above.
                iconSwitch.toggle();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // A promotions list still waiting for the switch is not opened once this screen is gone.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroyView();
    }

    private void openPerfil() {
        // The logged-in state comes from the application's global context.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            //usuario logado abre tela meu perfil
            fragmentCallback.requestFragment(FragmentMeuPerfil.newInstance(), null);
        } else {
            //abre a activity de login
            Intent intent = new Intent(myGetActivity(), ActivitySocialLogin.class);
            // The login activity is started for a result with request code 601, which any result
            // handling must match.
            startActivityForResult(intent, 601);

        }
    }
}
