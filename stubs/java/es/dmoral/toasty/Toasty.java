/*
 * Stand-in for the Toasty library, which no registry here serves: a plain Toast with the text as given,
 * on a green (success) or red (error) background; the icon flag is not drawn.
 */
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

public class Toasty {

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, 0xFF388E3C);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return make(context, message, duration, 0xFFD32F2F);
    }

    private static Toast make(Context context, CharSequence message, int duration, int color) {
        Toast toast = Toast.makeText(context, message, duration);
        if (toast.getView() != null) toast.getView().setBackgroundColor(color);
        return toast;
    }
}
