package com.talvizo.congtuo.dc.utils;

import java.util.Map;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 网络请求工具类
 */
public class HttpUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * The URL as sent: the system property dc.server (such as http://127.0.0.1:8080) points it at
     * that server, keeping the URL's path; without it the URL stays as written.
     */
    public static String toServer(String url) {
        String server = System.getProperty("dc.server");
        if (server != null && !server.isEmpty()) {
            return server + HttpUrl.parse(url).encodedPath();
        }
        return url;
    }

    /**
     * Posts params as a form, asynchronously; the callback gets the answer or the failure.
     * withToken: every call after login carries Constants.TOKEN_KEY as "token".
     */
    public static void doPost(String url, Map<String, String> params, boolean withToken, Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        if (withToken) {
            body.add("token", Constants.TOKEN_KEY);
        }
        Request request = new Request.Builder().url(toServer(url)).post(body.build()).build();
        client.newCall(request).enqueue(callback);
    }
}
