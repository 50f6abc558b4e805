/*
 * Keeps one process-wide TextToSpeech engine behind a lazily built singleton and speaks each
 * navigation text it is handed, queued behind any text still playing. init must be called before
 * texts arrive, because onGetNavigationText uses tts directly.
 */
package com.talvizo.congtuo.dc.utils;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.amap.api.navi.INaviInfoCallback;

import java.util.Locale;

/**
 * 语音播报: speaks the navigation page's texts through Android's TextToSpeech.
 */
public class TTSController implements INaviInfoCallback {

    private static TTSController instance;
    private final Context mContext;
    private TextToSpeech tts;

    private TTSController(Context context) {
        // Takes the application context, so the singleton does not keep alive the Activity that
        // first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized TTSController getInstance(Context context) {
        if (instance == null) {
            instance = new TTSController(context);
        }
        return instance;
    }

    public void init() {
        if (tts == null) {
            tts = new TextToSpeech(mContext, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        tts.setLanguage(Locale.CHINA);
                    }
                }
            });
        }
    }

    @Override
    public void onGetNavigationText(String text) {
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, null);
    }
}
