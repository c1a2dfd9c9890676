/*
 * Small helpers for screens: Gson conversion for plain classes and for generic Types, showing and
 * hiding the soft keyboard, a one-button dialog, and turning a server date into day/month/year.
 * Each method stands alone and shares no state with the others.
 */
package br.com.vallavel.socialplace.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SocialUtils {

    public static String objectToString(Object object) {
        return new Gson().toJson(object);
    }

    public static <T> T jsonToObject(String json, Class<T> cls) {
        return new Gson().fromJson(json, cls);
    }

    /**
     * For generic targets such as a list, where a Class cannot carry the element type.
     */
    public static <T> T jsonToObject(String json, Type type) {
        return new Gson().fromJson(json, type);
    }

    /**
     * True when the field holds nothing but blanks.
     */
    public static boolean isEmptyEdit(EditText editText) {
        // A null field also counts as empty.
        return editText == null || TextUtils.isEmpty(editText.getText().toString().trim());
    }

    /**
     * editText must not be null; it gets focus first so the keyboard opens for it.
     */
    public static void showSoftKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when the view is null or the input service is unavailable.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Both text arguments are resource ids; the button label is the fixed "OK".
     */
    public static void showOkDialog(Context context, int titleRes, int messageRes) {
        new MaterialDialog.Builder(context)
                .title(titleRes)
                .content(messageRes)
                .positiveText("OK")
                .show();
    }

    /**
     * A server date ("2024-12-31" or "2024-12-31T23:59:59.000Z") as "31/12/2024"; "" when it
     * cannot be read.
     */
    public static String getDateFormated(String date) {
        // Anything shorter than "yyyy-MM-dd" gives "" before any parsing happens.
        if (date == null || date.length() < 10) {
            return "";
        }
        try {
            // Only the first 10 characters are parsed, so the time and zone are dropped:
            // "2024-12-31T23:59:59.000Z" becomes "31/12/2024". SimpleDateFormat is lenient by
            // default, so an out-of-range month rolls over instead of failing.
            Date parsed = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date.substring(0, 10));
            return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(parsed);
        } catch (Exception e) {
            return "";
        }
    }
}
