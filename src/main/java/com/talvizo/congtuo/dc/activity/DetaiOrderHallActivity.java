/*
 * Shows one airport-transfer order passed in as a serialized JsjOrderDetail under the
 * "OrderEntity" extra, with an embedded map navigation page, and lets the driver try to grab it.
 * onCreate fills the labels, hides empty sections, loads the route page into a WebView nested in a
 * ScrollView, and wires the buttons. Geolocation requests from the page are granted only when
 * isMapOrigin accepts their origin. Grabbing follows a confirm → progress dialog → background POST
 * → mHandler path, where the callbacks pass results as Messages and the main thread shows the
 * outcome. Each exit finishes with its own result code (110, 4 or Constants.INTENT_HALL2DETAIL),
 * and onDestroy destroys the WebView.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.JsjOrderDetail;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DetaiOrderHallActivity extends AppCompatActivity {

    private ImageView back;
    private TextView mUseTime;
    private TextView mCarType;
    private TextView mDepart;
    private TextView mDepartDetail;
    private TextView mTermini;
    private TextView mTerminiDetail;
    private TextView mflightNo;
    private TextView mtips;
    private View flghtNoLayout;
    private View tipsLayout;
    private TextView mPrice;
    private TextView mTextView;
    private View paLayout;
    private Button mButton;
    private Button tokf;
    private Button topa;
    private Button sms;
    /**
     * Built only when a grab is confirmed, shared by the click handler and mHandler, and cleared
     * in onDestroy.
     */
    private MaterialDialog progressDialog;
    /**
     * Holds the map route page; it is destroyed and released in onDestroy.
     */
    private WebView mWebView;
    /**
     * The WebView sits inside this ScrollView, so the touch listener below decides which of the
     * two gets drag gestures.
     */
    private ScrollView mScrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jsj_order_detail);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.common_white), true);
        back = (ImageView) findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 110 marks a leave through the back image, as opposed to 4 from the
                // hardware key.
                setResult(110, getIntent());
                finish();
            }
        });
        mUseTime = (TextView) findViewById(R.id.use_time);
        mCarType = (TextView) findViewById(R.id.carType);
        mDepart = (TextView) findViewById(R.id.depart_add);
        mDepartDetail = (TextView) findViewById(R.id.depart_add_detail);
        mTermini = (TextView) findViewById(R.id.termini_add);
        mTerminiDetail = (TextView) findViewById(R.id.termini_add_detail);
        mflightNo = (TextView) findViewById(R.id.flightNo);
        mtips = (TextView) findViewById(R.id.tips);
        mPrice = (TextView) findViewById(R.id.price);
        mTextView = (TextView) findViewById(R.id.textView17);
        paLayout = findViewById(R.id.pa_layout);
        tokf = (Button) findViewById(R.id.tokf);
        topa = (Button) findViewById(R.id.topas);
        sms = (Button) findViewById(R.id.sms);
        tipsLayout = findViewById(R.id.tips_layout);
        flghtNoLayout = findViewById(R.id.flightNo_layout);
        // All labels, the map URL and the grab request read from this extra, so it must be present
        // when the screen starts.
        final JsjOrderDetail mJsjOrderDetail = (JsjOrderDetail) getIntent().getSerializableExtra("OrderEntity");
        // Only the call button stays visible in this bar; the other actions are hidden.
        paLayout.setVisibility(View.GONE);
        topa.setVisibility(View.GONE);
        sms.setVisibility(View.GONE);
        tokf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + "01000000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        mTextView.setText("订单号：" + mJsjOrderDetail.getOrderCode());
        mUseTime.setText(mJsjOrderDetail.getUseTime());
        mCarType.setText(mJsjOrderDetail.getCarTypeName());
        mDepart.setText(mJsjOrderDetail.getDepart());
        mDepartDetail.setText(mJsjOrderDetail.getDepartDetail());
        mTermini.setText(mJsjOrderDetail.getTermini());
        mTerminiDetail.setText(mJsjOrderDetail.getTerminiDetail());
        // With no flight number the whole flight row is hidden and the flight tip is ignored.
        // Otherwise the tip is appended in brackets: number "AB123" with tip "T2" shows
        // "AB123(T2)".
        if (TextUtils.isEmpty(mJsjOrderDetail.getFlightNo())) {
            flghtNoLayout.setVisibility(View.GONE);
        } else {
            mflightNo.setText(mJsjOrderDetail.getFlightNo());
            if (!TextUtils.isEmpty(mJsjOrderDetail.getTipFlight())) {
                mflightNo.append("(" + mJsjOrderDetail.getTipFlight() + ")");
            }
        }
        // An empty or null driver tip hides the tips row.
        if (TextUtils.isEmpty(mJsjOrderDetail.getTipDriver())) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            mtips.setText(mJsjOrderDetail.getTipDriver());
        }
        mPrice.setText("¥ " + mJsjOrderDetail.getPrice());
        mButton = (Button) findViewById(R.id.button4);
        mWebView = (WebView) findViewById(R.id.web1);
        mWebView.setVisibility(View.VISIBLE);
        // JavaScript, web database and DOM storage are turned on for the map page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        // Geolocation decisions are stored under the app-private "database" directory, created by
        // getDir if absent.
        String dir = getApplicationContext().getDir("database",
                Context.MODE_PRIVATE).getPath();
        mWebView.getSettings().setGeolocationDatabasePath(dir);
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // The page's location requests are answered here instead of with a user prompt.
        mWebView.setWebChromeClient(new WebChromeClient() { // 配置权限
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // Permission is granted only when isMapOrigin accepts the origin. The last
                // argument false keeps the answer from being remembered, so each request is
                // checked again.
                callback.invoke(origin, isMapOrigin(origin), false);
            }
        });
        mWebView.setVerticalScrollBarEnabled(true);
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        // Start and destination come from the order's getStJw and getEndJw values, appended to the
        // query string as given, without URL encoding; the page draws a car route between them.
        mWebView.loadUrl("https://m.amap.com/navi/?start=" + mJsjOrderDetail.getStJw() + "&dest=" + mJsjOrderDetail.getEndJw() + "&destName=%E9%98%9C%E9%80%9A%E8%A5%BF&naviBy=car&key=YOUR_AMAP_KEY");
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On finger-up the ScrollView may intercept again and scroll. During any other
                // action it is told not to, so drags inside the map move the map rather than the
                // page.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    //允许ScrollView截断点击事件，ScrollView可滑动
                    mScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    //不允许ScrollView截断点击事件，点击事件交由WebView处理
                    mScrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the WebView still handles it
                // itself.
                return false;
            }
        });
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog helper is initialised with the clicked view's context before the
                // alert is built.
                StyledDialog.init(v.getContext());
                StyledDialog.buildMdAlert("提示", "确定要抢此单吗？", new MyDialogListener() {
                    @Override
                    public void onFirst() {
                        progressDialog = new MaterialDialog.Builder(DetaiOrderHallActivity.this)
                                .title("提示")
                                .content("抢单中...")
                                .progress(true, 0)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .show();
                        // The request is started off the main thread, and its callbacks report
                        // only through mHandler, so views are touched only on the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<String, String>();
                                // Only the order id is sent; no order type parameter is added
                                // here.
                                map.put("orderUUID", mJsjOrderDetail.getOrderUuid());
                                Log.d("para",map.toString());
                                HttpUtils.doPost("https://api.example/dc/api/order/robJsjOrder", map, true, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // Any I/O failure maps to the single FAIL code; the
                                        // exception is not passed on.
                                        Message msg = new Message();
                                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                        mHandler.sendMessage(msg);
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        Message msg = new Message();
                                        Bundle responseData = new Bundle();
                                        // The body is read to a string here so that only plain
                                        // text reaches the main thread in the Bundle.
                                        responseData.putString("responseBody", response.body().string());
                                        msg.setData(responseData);
                                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER;
                                        mHandler.sendMessage(msg);
                                    }
                                });

                            }
                        }).start();
                    }

                    @Override
                    public void onSecond() {
                    }
                }).setBtnSize(20)
                        .setBtnText("确定", "取消")
                        .show();
            }
        });
    }

    /**
     * Accepts an origin only when its scheme is https and its host is the map page's host, both
     * compared ignoring case. A null origin, an http origin or any other host returns false.
     */
    private static boolean isMapOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri uri = Uri.parse(origin);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "m.amap.com".equalsIgnoreCase(uri.getHost());
    }

    /**
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result arriving after the screen is gone is dropped, because no dialog can be
            // attached to it.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER:
                    progressDialog.dismiss();
                    String content = "";
                    // The reply is a JSON object whose boolean "ok" picks the "too slow" or the
                    // success text.
                    JSONObject j = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (!j.getBoolean("ok")) {
                        content = "下手慢了...";
                    } else {
                        content = "抢单成功！！！";
                    }
                    // 弹出对话框
                    new MaterialDialog.Builder(DetaiOrderHallActivity.this)
                            .title("提示")
                            .content(content)
                            .negativeText("继续抢单")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // This is the only button, so every way out of the result
                                    // dialog returns the "pos" extra as "whichPos" with
                                    // Constants.INTENT_HALL2DETAIL.
                                    if (dialogAction == DialogAction.NEGATIVE) {
                                        getIntent().putExtra("whichPos", getIntent().getSerializableExtra("pos"));
                                        setResult(Constants.INTENT_HALL2DETAIL, getIntent());
                                        finish();
                                    }
                                }
                            })
                            .cancelable(false)
                            .show();
                    break;
                case Constants.HANDLER_CODE_SERVICE_FAIL:// 请求失败
                    // Checked for null so the error dialog still shows when no progress dialog is
                    // set.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    new MaterialDialog.Builder(DetaiOrderHallActivity.this)
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and finishes with result code 4, separate from the
        // back image's 110.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(4, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDialog = null;
        mScrollView = null;
        tipsLayout = null;
        paLayout = null;
        // The WebView is destroyed explicitly to stop the map page and free its resources before
        // the reference is dropped.
        mWebView.destroy();
        mWebView = null;
    }
}
