package br.com.vallavel.socialplace.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.crashlytics.android.Crashlytics;

/**
 * Base of every screen: one progress dialog shared by the screen and its fragments, the error and
 * confirmation dialogs, the toolbar title and the helpers to open other screens.
 */
public class ActivityBase extends AppCompatActivity {

    private MaterialDialog progressDialog;

    /**
     * Uses the layout's toolbar (R.id.toolbar) as the action bar when the theme gives none, then
     * sets the title. Afterwards getSupportActionBar() is not null when either exists.
     */
    protected void setUpToolBar(String title) {
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar) {
            if (getSupportActionBar() == null) {
                setSupportActionBar((Toolbar) toolbar);
            } else {
                // The theme already draws an action bar: a second bar is not shown.
                toolbar.setVisibility(View.GONE);
            }
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Shows the progress dialog with the message (or updates the message of the one already shown);
     * show=false closes it.
     */
    public void showProgressDialog(boolean show, String message) {
        if (!show) {
            dismissProgressDialog();
            return;
        }
        String texto = message != null ? message : "Aguarde...";
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.setContent(texto);
                return;
            }
            if (isFinishing()) {
                return;
            }
            progressDialog = new MaterialDialog.Builder(this)
                    .content(texto)
                    .progress(true, 0)
                    .cancelable(false)
                    .theme(Theme.LIGHT)
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void showProgressDialog() {
        showProgressDialog(true, null);
    }

    public void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        progressDialog = null;
    }

    public void showDialogErro(String message) {
        showDialog("Ops", message);
    }

    public void showDialogConfirmation(String message) {
        showDialog(getString(R.string.app_name), message);
    }

    private void showDialog(String title, String message) {
        if (isFinishing()) {
            return;
        }
        try {
            new MaterialDialog.Builder(this)
                    .title(title)
                    .content(message != null ? message : "Ocorreu um problema na conexão. Tente mais tarde.")
                    .positiveText("OK")
                    .theme(Theme.LIGHT)
                    .show();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * True when the logged-in user's phone passed the SMS validation.
     */
    public boolean smsValidado() {
        return SocialPlaceApp.getGlobalContext().smsValidado();
    }

    public void openActivity(Activity from, Class<?> activityClass) {
        from.startActivity(new Intent(from, activityClass));
    }

    public void openActivity(Activity from, Class<?> activityClass, int requestCode) {
        from.startActivityForResult(new Intent(from, activityClass), requestCode);
    }
}
