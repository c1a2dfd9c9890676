package br.com.vallavel.socialplace.custombuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The "sign in with Google" button of the social login screen. A plain Button: the screen sets its click.
 */
public class GoogleSignInButton extends Button {

    public GoogleSignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
