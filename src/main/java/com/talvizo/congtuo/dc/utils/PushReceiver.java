/*
 * Relays the push service's custom messages to MainActivity as a local broadcast, but only while
 * MainActivity.isForeground is set. Any other action, and any message that arrives while the
 * screen is away, is dropped and not kept for later.
 */
package com.talvizo.congtuo.dc.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.talvizo.congtuo.dc.activity.MainActivity;

/**
 * 推送接收: hands the push service's custom messages on to MainActivity while it is in front.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()) && MainActivity.isForeground) {
            Bundle bundle = intent.getExtras();
            Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
            // Text and extras both go across as strings; a push without extras gives null here,
            // which the receiving side must accept.
            msgIntent.putExtra(MainActivity.KEY_MESSAGE, bundle.getString(JPushInterface.EXTRA_MESSAGE));
            msgIntent.putExtra(MainActivity.KEY_EXTRAS, bundle.getString(JPushInterface.EXTRA_EXTRA));
            LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
        }
    }
}
