package br.com.vallavel.socialplace.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

/**
 * Base of the screens hosted by the main activity. The host implements FragmentCallback to swap
 * the screens and holds the action bar and the dialogs (it is an ActivityBase).
 */
public class FragmentBase extends Fragment {

    /**
     * Implemented by the host activity.
     */
    public interface FragmentCallback {
        /** Shows the fragment; a non-null bundle becomes its arguments. */
        void requestFragment(Fragment fragment, Bundle bundle);

        /** Closes the fragment that asks. */
        void requestSuicide();

        /** Closes the given number of screens on top of the stack. */
        void requestMassSuicide(int quantidade);

        /** The menu screen already open, or null. */
        FragmentPlaceCardapio getFragmentPlaceCardapioOpened();
    }

    protected FragmentCallback fragmentCallback;
    protected Activity mActivity;
    protected ActionBar actionBar;
    protected boolean showActionBar = true;
    protected boolean isShowFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
        if (context instanceof FragmentCallback) {
            fragmentCallback = (FragmentCallback) context;
        }
        if (context instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) context).getSupportActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowFragment = true;
    }

    @Override
    public void onPause() {
        isShowFragment = false;
        super.onPause();
    }

    /**
     * The host activity, also while detached (the last one it was attached to).
     */
    public Activity myGetActivity() {
        Activity activity = getActivity();
        return activity != null ? activity : mActivity;
    }

    public ActivityBase getBaseActivity() {
        return (ActivityBase) myGetActivity();
    }

    /**
     * Subclasses put their custom view on the action bar here.
     */
    protected void setUpActionBar() {
        reloadActionBar();
    }

    /**
     * The action bar with a title and a back button that closes this fragment.
     */
    protected void setUpActionBarComVoltar(CharSequence titulo) {
        reloadActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        ((TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro)).setText(titulo);
        ImageButton ibVoltar = (ImageButton) actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentCallback.requestSuicide();
            }
        });
    }

    /**
     * Takes the host's action bar and shows or hides it as showActionBar says, ready for a custom
     * view.
     */
    protected void reloadActionBar() {
        if (actionBar == null && myGetActivity() instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity) myGetActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            if (showActionBar && !actionBar.isShowing()) {
                actionBar.show();
            }
            if (!showActionBar && actionBar.isShowing()) {
                actionBar.hide();
            }
        }
    }

    /**
     * The host asks the top fragment first; true means the back press was used here.
     */
    public boolean onBackPressedFragment() {
        return false;
    }

    public void showProgressDialog(boolean show, String message) {
        if (myGetActivity() instanceof ActivityBase) {
            ((ActivityBase) myGetActivity()).showProgressDialog(show, message);
        }
    }

    public void showDialogErro(String message) {
        if (myGetActivity() instanceof ActivityBase) {
            ((ActivityBase) myGetActivity()).showDialogErro(message);
        }
    }
}
