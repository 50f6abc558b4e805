/*
 * Shows one order passed in the launching Intent under "OrderEntity" and lets the driver advance
 * it through its trip stages. Confirming the main button starts a single location fix, and the
 * location listener checks that the driver is within Constants.ACC of the stage's endpoint before
 * requestNet posts status, timeStatus and position to the server. The reply reaches mHandler on
 * the main thread, which moves timeStatus from "0" through "4", redraws the button with
 * setToolbar, may open route navigation and persists the in-progress order id. jsjOrderDetail,
 * position and progressDialog are shared by these callbacks: progressDialog is created just after
 * startLocation and later dismissed by the listener or the handler.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.githang.statusbar.StatusBarCompat;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.JsjOrderDetail;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;
import com.talvizo.congtuo.dc.utils.TTSController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class OrderFlowActivity extends AppCompatActivity {
    private TextView mUseTime;
    private TextView mCarType;
    private TextView mDepart;
    private TextView mDepartDetail;
    private TextView mTermini;
    private TextView mTerminiDetail;
    private TextView mflightNo;
    private TextView mPrice;
    private TextView mTextView;
    private ImageView back;
    /**
     * Starts empty and is set by the location listener to "longitude,latitude", the same order
     * used by getStJw and getEndJw; requestNet sends it as "position".
     */
    private String position = "";
    private Button mButton;
    private TextView mtips;
    /**
     * Becomes true only when the final stage succeeds in mHandler; both back paths then return
     * Constants.INTENT_MYORDER2DETAIL instead of their usual code.
     */
    private boolean infinish = false;
    private Button tokf;
    private Button topa;
    private TextView searchFlight;
    private Button sms;
    private TextView paName;
    private View paLayout;
    private View cancelLayout;
    private TextView cancelReason;
    /**
     * Built only for airport products that have a flight number, so it stays null otherwise.
     */
    private MaterialDialog flight_web_view;
    /**
     * Non-cancelable spinner shown while locating and posting; dismissed in mHandler or in the
     * location listener's warning or error paths.
     */
    private MaterialDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.jsj_order_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.common_white), true);
        back = (ImageView) findViewById(R.id.back_img);
        // The same controller is later passed to showRouteActivity when navigation opens.
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon returns 110 unless service has ended.
                if (infinish) {
                    setResult(Constants.INTENT_MYORDER2DETAIL, getIntent());
                } else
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
        cancelLayout = findViewById(R.id.cancel_layout);
        tokf = (Button) findViewById(R.id.tokf);
        topa = (Button) findViewById(R.id.topas);
        searchFlight = (TextView) findViewById(R.id.search_flight);
        searchFlight.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        searchFlight.getPaint().setAntiAlias(true);// 抗锯齿
        sms = (Button) findViewById(R.id.sms);
        paName = (TextView) findViewById(R.id.paName);
        cancelReason = (TextView) findViewById(R.id.cancel);
        // Builds the location client here so startLocation has a client once changeStatus is
        // confirmed.
        initLocation();
        tokf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                Uri data = Uri.parse("tel:" + "02155550100");
                intent.setData(data);
                startActivity(intent);
            }
        });
        topa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // jsjOrderDetail is assigned further down in onCreate, but clicks can only arrive
                // after onCreate returns, so it is set by then.
                Uri data = Uri.parse("tel:" + jsjOrderDetail.getPaMobile());
                intent.setData(data);
                startActivity(intent);
            }
        });
        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = "";
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SENDTO);
                Uri data = Uri.parse("smsto:" + jsjOrderDetail.getPaMobile());
                intent.setData(data);
                // Overtime fee quoted in the airport templates: 30 by default, 50 when the
                // driver's car type id is 1000, 1050 or 1030. The station templates quote a
                // per-minute fee and do not use it.
                int pay = 30;
                if (Constants.DRIVER_INFO.getCarTypeId().equals("1000") ||
                        Constants.DRIVER_INFO.getCarTypeId().equals("1050") ||
                        Constants.DRIVER_INFO.getCarTypeId().equals("1030")) {
                    pay = 50;
                }

                // Picks the template by product name: airport pickup, airport drop-off, station
                // pickup, station drop-off. Any other name leaves content empty, so an empty SMS
                // body is sent.
                if (jsjOrderDetail.getProductName().equals("接机")) {
                    content = "您好！我是司机{name}师傅。您预定了{time}的用车，{flightNo}" +
                            "由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费" +
                            "等待您60分钟（以航班落地时间为准），超出60分钟如需等候将收取" + pay + "元超时费，" +
                            "如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-55550199。祝您旅途愉快，谢谢![示例出行]";


                } else if (jsjOrderDetail.getProductName().equals("送机")) { content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费" +
                        "等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取" + pay + "元超时费，" +
                        "如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-55550199。祝您旅途愉快，谢谢！[示例出行]";}
                else if (jsjOrderDetail.getProductName().equals("接站"))
                { content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费" +
                        "等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取2元/分钟等候费，" +
                        "如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-55550199。祝您旅途愉快，谢谢！[示例出行]";
                } else if (jsjOrderDetail.getProductName().equals("送站"))
                { content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费" +
                        "等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取2元/分钟等候费，" +
                        "如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-55550199。祝您旅途愉快，谢谢！[示例出行]"
                    ;}

                // Fills each placeholder from the driver profile and the order; a placeholder
                // missing from the chosen template is left as it is.
                content = content.replace("{name}", Constants.DRIVER_INFO.getDriverName());
                content = content.replace("{time}", jsjOrderDetail.getUseTime());
                content = content.replace("{carNo}", Constants.DRIVER_INFO.getCarNoArea() + Constants.DRIVER_INFO
                        .getCarNo());
                content = content.replace("{cartype}", Constants.DRIVER_INFO.getCarTypeName());
                content = content.replace("{mobile}", Constants.DRIVER_INFO.getDriverMobile());
                // Only the airport pickup template contains {flightNo}. For flight "MU5101" it
                // becomes "航班号：MU5101，"; with no flight number the placeholder is removed.
                if (TextUtils.isEmpty(jsjOrderDetail.getFlightNo()))
                    content = content.replace("{flightNo}", "");
                else
                    content = content.replace("{flightNo}", "航班号：" + jsjOrderDetail.getFlightNo() + "，");
                content = content.replace("{color}", Constants.DRIVER_INFO.getColorName());
                intent.putExtra("sms_body", content);
                startActivity(intent);
            }
        });

        tipsLayout = findViewById(R.id.tips_layout);
        flghtNoLayout = findViewById(R.id.flightNo_layout);
        // Every later step reads this object, so the launching Intent must carry it.
        jsjOrderDetail = (JsjOrderDetail) getIntent().getSerializableExtra("OrderEntity");

        cancelReason.setText(jsjOrderDetail.getCancelReason());
        paName.setText(jsjOrderDetail.getPaName());
        mTextView.setText("订单号：" + jsjOrderDetail.getOrderCode());
        mUseTime.setText(jsjOrderDetail.getUseTime());
        mCarType.setText(jsjOrderDetail.getCarTypeName());
        mDepart.setText(jsjOrderDetail.getDepart());
        mDepartDetail.setText(jsjOrderDetail.getDepartDetail());
        mTermini.setText(jsjOrderDetail.getTermini());
        mTerminiDetail.setText(jsjOrderDetail.getTerminiDetail());
        // The flight row is hidden when there is no flight number; the lookup link and the
        // tipFlight suffix are then skipped too.
        if (TextUtils.isEmpty(jsjOrderDetail.getFlightNo())) {
            flghtNoLayout.setVisibility(View.GONE);
        } else {
            mflightNo.setText(jsjOrderDetail.getFlightNo());
            // The flight lookup dialog is only prepared for airport pickup and drop-off orders.
            if (jsjOrderDetail.getProductName().equals("接机") || jsjOrderDetail.getProductName().equals("送机")) {
                flight_web_view = new MaterialDialog.Builder(this).customView(R.layout.flight_web_view, false).build();
                searchFlight.setVisibility(View.VISIBLE);
                webView = (WebView) flight_web_view.findViewById(R.id.flight_web);
                // JavaScript is required for the flight number injected in onPageFinished; DOM
                // storage and the database are enabled for the page's own scripts.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.getSettings().setDatabaseEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.setHorizontalScrollBarEnabled(false);
                webView.setVerticalScrollBarEnabled(false);

                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                webView.getSettings().setLoadWithOverviewMode(true);
                // Fixed mobile browser user agent so the page serves its mobile layout.
                webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 6.0.1; zh-cn; MI-5 Build/MXB48T) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/46.0.2490.85 Mobile Safari/537.36 XiaoMi/MiuiBrowser/8.2.15");
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // 页面加载完后把航班号填入查询框（以 JSON 字符串形式转义）
                        String js = "var newscript = document.createElement(\"script\");";
                        // JSON.toJSONString turns the trimmed, upper-cased flight number into a
                        // quoted, escaped JavaScript string literal: " mu5101 " becomes "MU5101"
                        // with quotes. The script defines starup, which writes that value into the
                        // element with id fnum.
                        js = js + "newscript.text = function starup(){document.getElementById(\"fnum\").value=" + JSON.toJSONString(jsjOrderDetail.getFlightNo().toUpperCase().trim()) + ";};";
                        js += "document.body.appendChild(newscript);";
                        super.onPageFinished(view, url);
                        webView.loadUrl("javascript:" + js);
                        // Runs the function defined by the previous load, filling the lookup field
                        // after each page load.
                        webView.loadUrl("javascript:starup();");

                    }
                });
                searchFlight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reloads the page on every tap before showing the dialog, so
                        // onPageFinished fills the field again.
                        webView.loadUrl("http://www.variflight.com/h5?YOUR_APP_ID");
                        flight_web_view.show();
                    }
                });

            }
            // tipFlight is shown in parentheses after the flight number, for example
            // "MU5101(delayed)".
            if (!TextUtils.isEmpty(jsjOrderDetail.getTipFlight())) {
                mflightNo.append("(" + jsjOrderDetail.getTipFlight() + ")");
            }
        }
        // The tips row is hidden when there is no driver tip.
        if (TextUtils.isEmpty(jsjOrderDetail.getTipDriver())) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            mtips.setText(jsjOrderDetail.getTipDriver());
        }


        mPrice.setText("¥ " + jsjOrderDetail.getPrice());
        mButton = (Button) findViewById(R.id.button4);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeStatus();
            }
        });
        // Called after mButton is assigned because setToolbar writes to it.
        setToolbar();

    }

    WebView webView;
    private View tipsLayout;
    private View flghtNoLayout;

    /**
     * Maps status and timeStatus to the button's text and colour. Status "2" keeps the button
     * active with the next stage as its label. Status "3" (completed) and "0" (cancelled) hide the
     * passenger contact views and disable the button; cancelled also shows the cancel reason. Any
     * other status keeps the layout defaults, with only the default colour applied.
     */
    private void setToolbar() {
        int color = R.color.yiqiang;
        if (jsjOrderDetail.getStatus().equals("2")) {
            if (jsjOrderDetail.getTimeStatus().equals("0")) {

                mButton.setText("去接乘客");
            } else if (jsjOrderDetail.getTimeStatus().equals("1")) {

                mButton.setText("到达上车地点");
            } else if (jsjOrderDetail.getTimeStatus().equals("2")) {

                mButton.setText("开始服务");
            } else if (jsjOrderDetail.getTimeStatus().equals("3")) {

                mButton.setText("结束服务");
            }
        } else if (jsjOrderDetail.getStatus().equals("3")) {
            paLayout.setVisibility(View.GONE);
            topa.setVisibility(View.GONE);
            sms.setVisibility(View.GONE);
            mButton.setText("已完成");
            mButton.setClickable(false);
            color = R.color.yiwancheng;
        }else if(jsjOrderDetail.getStatus().equals("0")){
            paLayout.setVisibility(View.GONE);
            topa.setVisibility(View.GONE);
            sms.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            mButton.setText("已取消");
            mButton.setClickable(false);
            color = R.color.yiquxiao;
        }
        mButton.setBackgroundResource(color);
    }

    TTSController mTtsManager;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors the back icon but returns code 4 rather than 110 while
        // service has not ended.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (infinish) {
                setResult(Constants.INTENT_MYORDER2DETAIL, getIntent());
            } else
                setResult(4, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);


    }

    private JsjOrderDetail jsjOrderDetail;

    /**
     * The confirmation text matches the stage about to be confirmed. For timeStatus "4" no branch
     * matches and the text is empty.
     */
    private void changeStatus() {
        String tip = "";
        if (jsjOrderDetail.getTimeStatus().equals("0")) {
            tip = "现在去接乘客？";
        } else if (jsjOrderDetail.getTimeStatus().equals("1")) {
            tip = "到达上车地点？";
        } else if (jsjOrderDetail.getTimeStatus().equals("2")) {
            tip = "现在开始服务？";
        } else if (jsjOrderDetail.getTimeStatus().equals("3")) {
            tip = "确定结束服务？";
        }

        new MaterialDialog.Builder(this).title("提示").content(tip)
                .positiveText("是的").negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        // Only starts locating; the location listener decides whether requestNet
                        // runs.
                        startLocation();
                        progressDialog = new MaterialDialog.Builder(OrderFlowActivity.this).title("提示").
                                content("定位中，请稍候... \n打开GPS可加快定位").progress(true, 0).canceledOnTouchOutside(false).cancelable(false).show();
                    }
                }).show();
    }

    /**
     * Sends the order's current status and timeStatus, before mHandler advances them, together
     * with the last fix in position. OkHttp calls back off the main thread, so both outcomes are
     * passed to mHandler as Messages.
     */
    private void requestNet() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderUUID", jsjOrderDetail.getOrderUuid());
                map.put("status", jsjOrderDetail.getStatus());
                map.put("timeStatus", jsjOrderDetail.getTimeStatus());
                map.put("position", position);
                Log.d("para", map.toString());
                HttpUtils.doPost("https://api.carservice.example/dc/api/order/updateTime", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = new Message();
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // The response body can be read only once, so its text is copied into the
                        // Bundle here.
                        b.putString("responseBody", response.body().string());
                        msg.setData(b);
                        msg.what = Constants.HANDLER_CODE_ORDER_UPDATE_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                });

            }
        }).start();
    }

    /**
     * Created on the main thread without an explicit Looper, so handleMessage runs on the UI
     * thread where dialogs and views can be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.HANDLER_CODE_ORDER_UPDATE_SUCCESS:
                    // Dismissed before parsing; the failure case checks for null, while this case
                    // relies on changeStatus having created the dialog.
                    progressDialog.dismiss();
                    JSONObject jo = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (jo.getBoolean("ok")) {
                        // Marks this order as in progress for MainActivity before the stage
                        // branch; the final stage clears it again.
                        Constants.INDO_ORDER_UUID = jsjOrderDetail.getOrderUuid();
                        MainActivity.startIndoOption();
                        // Advances one stage per successful reply: 0→1 opens navigation to the
                        // pickup point, 1→2 only relabels, 2→3 opens navigation to the
                        // destination, and 3→4 finishes the order.
                        if (jsjOrderDetail.getTimeStatus().equals("0")) {
                            jsjOrderDetail.setTimeStatus("1");
                            setToolbar();
                            // stJw holds "longitude,latitude" split at the first comma. For
                            // "121.47,31.23", lng is 121.47 and lat is 31.23. Values of five
                            // characters or fewer skip navigation.
                            if (jsjOrderDetail.getStJw() != null && jsjOrderDetail.getStJw().length() > 5) {
                                double lng = Double.parseDouble(jsjOrderDetail.getStJw().substring(0, jsjOrderDetail
                                        .getStJw().indexOf(",")));
                                double lat = Double.parseDouble(jsjOrderDetail.getStJw().substring(jsjOrderDetail
                                        .getStJw().indexOf(",") + 1, jsjOrderDetail.getStJw().length()));
                                Poi end = new Poi(jsjOrderDetail.getDepart(), new LatLng(lat, lng), "");
                                // Only the end point is given; the start and waypoint arguments
                                // are null.
                                AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(),
                                        new AmapNaviParams(null, null, end, AmapNaviType.DRIVER), mTtsManager);
                            }

                        } else if (jsjOrderDetail.getTimeStatus().equals("1")) {
                            jsjOrderDetail.setTimeStatus("2");
                            setToolbar();

                        } else if (jsjOrderDetail.getTimeStatus().equals("2")) {
                            jsjOrderDetail.setTimeStatus("3");
                            setToolbar();
                            if (jsjOrderDetail.getEndJw() != null && jsjOrderDetail.getEndJw().length() > 5) {
                                double lng = Double.parseDouble(jsjOrderDetail.getEndJw().substring(0, jsjOrderDetail
                                        .getEndJw().indexOf(",")));
                                double lat = Double.parseDouble(jsjOrderDetail.getEndJw().substring(jsjOrderDetail
                                        .getEndJw().indexOf(",") + 1, jsjOrderDetail.getEndJw().length()));
                                Poi end = new Poi(jsjOrderDetail.getTermini(), new LatLng(lat, lng), "");
                                AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(),
                                        new AmapNaviParams(null, null, end, AmapNaviType.DRIVER), mTtsManager);
                            }
                        } else if (jsjOrderDetail.getTimeStatus().equals("3")) {
                            // Completion clears the in-progress id, sets status "3" so setToolbar
                            // shows the finished state, sets infinish for the back paths, and
                            // copies the "pos" extra to "whichPos" on the result Intent.
                            Constants.INDO_ORDER_UUID = "";
                            MainActivity.startDefaultOption();
                            jsjOrderDetail.setTimeStatus("4");
                            jsjOrderDetail.setStatus("3");
                            setToolbar();
                            infinish = true;
                            getIntent().putExtra("whichPos", getIntent().getSerializableExtra("pos"));

                        }
                        // Saves the in-progress id, now empty after completion, so it outlasts
                        // this screen.
                        SharedPreferences preferences = getSharedPreferences("dc.jsjFlow", Context
                                .MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("indouuid", Constants.INDO_ORDER_UUID);
                        editor.commit();

                    } else if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 2002) {
                        new MaterialDialog.Builder(OrderFlowActivity.this).title("提示").content("您有正在进行的订单，请先结束该订单...").negativeText("我知道了").show();
                    } else
                        new MaterialDialog.Builder(OrderFlowActivity.this).title("提示").content("订单状态异常！").negativeText
                                ("我知道了").show();
                    break;
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    // Null check because a network failure can arrive before the progress dialog
                    // exists.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    new MaterialDialog.Builder(OrderFlowActivity.this).title("提示").content("服务器可能正在维护,请过会儿再试...").negativeText
                            ("我知道了").show();
                    break;
            }
        }
    };


    //声明AMapLocationClient类对象
    private AMapLocationClient locationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption locationOption = null;


    /**
     * Receives the single fix started by startLocation. It validates the driver's distance from
     * the stage's endpoint, then either warns or calls requestNet.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // A null fix is only logged, and the progress dialog stays open.
            if (null != loc) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if (loc.getErrorCode() == 0) {
                    position = loc.getLongitude() + "," + loc.getLatitude();

                    boolean isNear = true;
                    String stjs = jsjOrderDetail.getStJw();
                    String endjw = jsjOrderDetail.getEndJw();
                    // Stages "1" and "2" compare against the pickup point, and stage "3" against
                    // the destination. Stage "0" has no check, so the driver can set off from
                    // anywhere. Missing or short coordinates leave isNear true.
                    if (jsjOrderDetail.getTimeStatus().equals("1")) {


                        if (stjs != null && stjs.length() > 5) {
                            DPoint st = new DPoint();
                            st.setLatitude(loc.getLatitude());
                            st.setLongitude(loc.getLongitude());
                            DPoint ed = new DPoint();
                            ed.setLongitude(Double.parseDouble(stjs.substring(0, stjs.indexOf(","))));
                            ed.setLatitude(Double.parseDouble(stjs.substring(stjs.indexOf(",") + 1, stjs.length())));
                            Log.i("dis", String.valueOf(CoordinateConverter.calculateLineDistance(st, ed)));
                            // The straight-line distance from the fix to the endpoint must not
                            // exceed Constants.ACC, or the step is refused.
                            if (Constants.ACC < CoordinateConverter.calculateLineDistance(st, ed))
                                isNear = false;
                        }


                    } else if (jsjOrderDetail.getTimeStatus().equals("2")) {

                        if (stjs != null && stjs.length() > 5) {
                            DPoint st = new DPoint();
                            st.setLatitude(loc.getLatitude());
                            st.setLongitude(loc.getLongitude());
                            DPoint ed = new DPoint();
                            ed.setLongitude(Double.parseDouble(stjs.substring(0, stjs.indexOf(","))));
                            ed.setLatitude(Double.parseDouble(stjs.substring(stjs.indexOf(",") + 1, stjs.length())));
                            Log.i("dis", String.valueOf(CoordinateConverter.calculateLineDistance(st, ed)));
                            if (Constants.ACC < CoordinateConverter.calculateLineDistance(st, ed))
                                isNear = false;
                        }

                    } else if (jsjOrderDetail.getTimeStatus().equals("3")) {

                        if (endjw != null && endjw.length() > 5) {
                            DPoint st = new DPoint();
                            st.setLatitude(loc.getLatitude());
                            st.setLongitude(loc.getLongitude());
                            DPoint ed = new DPoint();
                            ed.setLongitude(Double.parseDouble(endjw.substring(0, endjw.indexOf(","))));
                            ed.setLatitude(Double.parseDouble(endjw.substring(endjw.indexOf(",") + 1, endjw.length())));
                            Log.i("dis", String.valueOf(CoordinateConverter.calculateLineDistance(st, ed)));
                            if (Constants.ACC < CoordinateConverter.calculateLineDistance(st, ed))
                                isNear = false;
                        }
                    }
                    // A refused step shows a warning that closes only through its button, which
                    // also dismisses the progress dialog; no request is sent, and the stage stays
                    // where it was.
                    if (!isNear) {
                        String la;
                        if (jsjOrderDetail.getTimeStatus().equals("3"))
                            la = "目的地址";
                        else la = "出发地址";
                        new MaterialDialog.Builder(OrderFlowActivity.this).title("警告！").content("系统检测到您不在订单" + la + "附近，请行驶到" + la + "附近，按订单流程服务！").negativeText("好的").cancelable(false).autoDismiss(false).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                materialDialog.dismiss();
                                progressDialog.dismiss();
                            }
                        })
                                .show();

                    } else requestNet();
                } else {

                    // A nonzero error code means no usable fix, so the driver is asked to enable
                    // GPS and grant permission.
                    progressDialog.dismiss();
                    new MaterialDialog.Builder(OrderFlowActivity.this).title("提示").content
                            ("请确认是否开启GPS并授予权限，以便系统获取您的位置...").negativeText("好的").show();
                }


            } else {
                Log.i("gcde", "定位失败，loc is null");
            }
        }
    };

    /**
     * 初始化定位
     */
    private void initLocation() {
        //初始化client
        //设置定位回调监听
        locationClient = new AMapLocationClient(this);
        // The listener is registered once here; startLocation only re-applies the option and
        // starts a fix.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        // GPS-first with one fix per start, so each confirmation triggers exactly one
        // onLocationChanged.
        mOption.setGpsFirst(true);
        mOption.setNeedAddress(false);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(true);//可选，设置是否单次定位。默认是false
        // A static setter, so the protocol applies to every location client in the process and not
        // only this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选，设置网络请求的协议。可选
// HTTP或者HTTPS。默认为HTTP
        mOption.setMockEnable(false);//可选，设置是否允许模拟位置,默认为false，不允许模
        // Mock locations are disabled, so a faked position cannot pass the distance check.
        return mOption;
    }

    /**
     * Re-applies the option before starting so each start yields a fresh single fix.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁定位客户端，同时销毁本地定位服务。
        if (null != locationClient) {
            // Releases the location client and the flight WebView and nulls the fields, which must
            // not be used after this activity is destroyed.
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        if (null != webView) {
            webView.destroy();
            webView = null;
        }

    }
}
