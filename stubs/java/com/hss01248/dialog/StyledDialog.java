/*
 * Stand-in for the StyledDialog library, which no registry here serves: keeps a context and builds
 * two-button alerts on it (see ConfigBean).
 */
package com.hss01248.dialog;

import android.content.Context;

import com.hss01248.dialog.config.ConfigBean;
import com.hss01248.dialog.interfaces.MyDialogListener;

public class StyledDialog {

    static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static ConfigBean buildMdAlert(CharSequence title, CharSequence msg, MyDialogListener listener) {
        return new ConfigBean(context, title, msg, listener);
    }
}
