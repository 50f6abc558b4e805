/*
 * Stand-in for the StyledDialog library's alert builder (the library is served by no registry here):
 * an android.app.AlertDialog with two buttons; the first calls onFirst(), the second onSecond().
 */
package com.hss01248.dialog.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

import com.hss01248.dialog.interfaces.MyDialogListener;

public class ConfigBean {

    private final Context context;
    private final CharSequence title, msg;
    private final MyDialogListener listener;
    private int btnSize;
    private String first = "确定", second = "取消";

    public ConfigBean(Context context, CharSequence title, CharSequence msg, MyDialogListener listener) {
        this.context = context;
        this.title = title;
        this.msg = msg;
        this.listener = listener;
    }

    public ConfigBean setBtnSize(int sp) {
        btnSize = sp;
        return this;
    }

    public ConfigBean setBtnText(String first, String second) {
        this.first = first;
        this.second = second;
        return this;
    }

    public AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(first, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onFirst();
                    }
                })
                .setNegativeButton(second, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        listener.onSecond();
                    }
                })
                .show();
        if (btnSize > 0) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_SP, btnSize);
        }
        return dialog;
    }
}
