/*
 * Stand-in for the JPush SDK, which no registry here serves. It is a plain stand-in for a push service
 * with no server: it only makes this install's registration id (a random id kept in the prefs file
 * "jpush") and names the broadcast action and extras a push message arrives with.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void init(Context context) {
        getRegistrationID(context);
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("rid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("rid", id).commit();
        }
        return id;
    }
}
