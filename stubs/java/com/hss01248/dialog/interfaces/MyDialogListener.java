/*
 * Stand-in for the StyledDialog library's button listener (the library is served by no registry here):
 * onFirst for the first (positive) button, onSecond for the second (negative) one.
 */
package com.hss01248.dialog.interfaces;

public abstract class MyDialogListener {

    public abstract void onFirst();

    public abstract void onSecond();
}
