package com.talvizo.congtuo.dc.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
     * An error status, or a body that is no JSON answer with "ok" (an error page, an empty body),
     * reaches the callback as a failure; images (the payment QR code) pass as they come.
     */
    public static void doPost(String url, Map<String, String> params, boolean withToken, final Callback callback) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        if (withToken) {
            body.add("token", Constants.TOKEN_KEY);
        }
        Request request = new Request.Builder().url(toServer(url)).post(body.build()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MediaType type = response.body().contentType();
                boolean image = type != null && "image".equals(type.type());
                if (response.isSuccessful() && (image || isAnswer(response.peekBody(Long.MAX_VALUE).string()))) {
                    callback.onResponse(call, response);
                } else {
                    response.close();
                    callback.onFailure(call, new IOException("no answer, HTTP " + response.code()));
                }
            }
        });
    }

    private static boolean isAnswer(String body) {
        try {
            Object answer = JSON.parse(body);
            return answer instanceof JSONObject && ((JSONObject) answer).containsKey("ok");
        } catch (JSONException e) {
            return false;
        }
    }
}
