/*
 * Runs the driver's screen for a multi-day chartered order. It shows the order passed in the
 * launching intent, loads one trip record per service day, lets the driver start and end each day,
 * and then finish the whole order. Every network call runs on a worker thread and reports back by
 * posting a Message to mHandler, whose switch on msg.what updates the list, dialogs and buttons on
 * the UI thread. Starting or ending a day needs a passenger verification code, an odometer reading
 * and a one-shot location fix, whose listener sends the update. Finishing either asks for a
 * passenger code when nothing is owed, or shows a fee summary with a payment QR code that is
 * polled every three seconds until it is paid or cash is confirmed.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.githang.statusbar.StatusBarCompat;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.Adapter.BcOrderAdapter;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.BcFlow;
import com.talvizo.congtuo.dc.model.BcOrderDetail;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;
import com.talvizo.congtuo.dc.utils.TTSController;

import es.dmoral.toasty.Toasty;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

public class BcFlowActivity extends AppCompatActivity {
    private ImageView back;
    private TextView mUseTime;
    private TextView mCarType;
    private TextView mDepart;
    private TextView mDepartDetail;
    private TextView mTermini;
    private TextView mTerminiDetail;
    private TextView mtips;
    private TextView mflightNo;
    private TextView mPrice;
    private TextView mTextView;
    private TextView paName;
    private Button mButton;

    private View tipsLayout;
    private View flghtNoLayout;
    private View cancelLayout;
    /**
     * Gets its adapter only when the trip list arrives in the GET_XC case, not in onCreate, so it
     * stays empty until that first response is handled.
     */
    private XRecyclerView mRecyclerView;
    private TextView cancelReason;
    /**
     * Finish dialog, rebuilt on each successful FINISH_ORDER reply; GET_QRCODE, TO_FINISH,
     * GET_FINISH_YZM and onPause all reach it through this field, so it must already be built when
     * those run.
     */
    private MaterialDialog hzDialog;
    private Button sms;
    private Button tokf;
    private Button topa;
    /**
     * Read from the "OrderEntity" extra in onCreate; its status string drives setToolbar, and its
     * useDays string fixes how many day entries the list holds.
     */
    private BcOrderDetail bcOrderDetail;

    private BcOrderAdapter mAdapter;
    private TextView days;
    private View paLayout;
    private View xcmx;

    private TextView taocan;
    /**
     * What-codes for mHandler. Each worker callback tags its Message with one so the UI thread
     * knows which reply it carries; a Java switch cannot hold two equal case labels, so none of
     * these may equal Constants.HANDLER_CODE_SERVICE_FAIL, which shares the same switch.
     */
    private static final int GET_ST_YZM = 1;
    private static final int ST_XC = 2;
    private static final int GET_END_YZM = 3;
    private static final int END_XC = 4;
    private static final int GET_XC = 5;
    private static final int FINISH_ORDER = 6;
    private static final int GET_QRCODE = 7;
    private static final int TO_FINISH = 8;
    private static final int GET_FINISH_YZM = 9;
    private static final int TO_FINISH_FAIL = 10;
    private static final int GET_YZM_FAIL = 11;
    private static final int GET_YZM_SUCC = 12;
    /**
     * One BcFlow per service day, index 0 being day 1; rebuilt whole on every GET_XC success and
     * changed in place by the ST_XC and END_XC cases.
     */
    private ArrayList<BcFlow> listData;
    /**
     * mDialog is the per-day start/end dialog opened by setksView; progressDialog is reused both
     * for the finish-data fetch and for the location wait.
     */
    private MaterialDialog mDialog, progressDialog;
    /**
     * Views of the current day dialog, rebound each time setksView opens one; the location
     * listener, the code-request thread and the handler read km, yzm and cost later, so they
     * always see the most recently opened dialog.
     */
    EditText km, yzm, cost;
    Button getYZM, st;
    View dianfu;

    TTSController mTtsManager;
    /**
     * Created fresh in the GET_QRCODE case to poll payment status; shut down on TO_FINISH, when
     * the summary is cancelled, and in onPause, onStop and onDestroy.
     */
    ScheduledExecutorService scheduledExecutorService;
    /**
     * Payment poll run every three seconds by scheduledExecutorService. It posts the order UUID
     * and treats any response body containing the text "true" as paid, sending TO_FINISH; any
     * other body sends nothing, so polling simply goes on.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("asd", "查询");
            Map<String, String> map = new HashMap<String, String>();
            map.put("orderUUID", bcOrderDetail.getOrderUuid());
            HttpUtils.doPost("https://dc.example/dc/wxpay/ScanCode", map, true, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Message msg = new Message();
                    msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.body().string().contains("true")) {
                        Message msg = new Message();
                        msg.what = TO_FINISH;
                        mHandler.sendMessage(msg);
                    }
                }
            });
        }
    };
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to the main looper and handleMessage runs on the UI thread, where views and
     * dialogs may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Parsed before the switch for every message. Only the cases that read jo are reached
            // by senders that put the body under "responseBody"; codes sent without a Bundle, such
            // as TO_FINISH, the code-send toasts and the service failure, never touch jo.
            JSONObject jo = JSON.parseObject(msg.getData().getString("responseBody"));
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ST_YZM://获取验证码
                    // Only the ok flag is checked; a dialog tells the driver whether the code was
                    // sent to the passenger.
                    if (!jo.getBoolean("ok")) {
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("验证码获取失败")
                                .negativeText("我知道了")
                                .show();
                    } else {
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("验证码已成功发送给乘客，请向其索要并填入..")
                                .negativeText("我知道了")
                                .show();
                    }
                    break;
                case ST_XC://开始行程
                    // On failure, returnCode 2 means the odometer reading was rejected and 1 means
                    // the code was wrong; any other code, or none, shows nothing and leaves
                    // mDialog open.
                    if (!jo.getBoolean("ok")) {
                        if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 2) {
                            new MaterialDialog.Builder(BcFlowActivity.this)
                                    .title("提示")
                                    .content("里程表数值有变！请和乘客确认里程！")
                                    .negativeText("我知道了")
                                    .show();
                        }
                        if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 1) {
                            new MaterialDialog.Builder(BcFlowActivity.this)
                                    .title("提示")
                                    .content("验证码错误！")
                                    .negativeText("我知道了")
                                    .show();
                        }
                    } else {
                        // item_p, set when the button was pressed, picks the day. Its start km
                        // comes from the dialog field, its start time from the server's "res"
                        // value, and status "1" makes the next dialog for that day offer ending
                        // it.
                        listData.get(item_p).setStkm(km.getText().toString());
                        listData.get(item_p).setSttime(jo.getString("res"));
                        listData.get(item_p).setStatus("1");
                        mAdapter.notifyDataSetChanged();
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("验证成功，请开始服务！~")
                                .negativeText("我知道了")
                                .show();
                        // Dismissed only on success, so a wrong code or reading can be corrected
                        // and sent again from the same dialog.
                        mDialog.dismiss();
                    }
                    break;
                case GET_END_YZM:
                    if (!jo.getBoolean("ok")) {
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("验证码获取失败")
                                .negativeText("我知道了")
                                .show();
                    } else {
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("验证码已成功发送给乘客，请向其索要并填入..")
                                .negativeText("我知道了")
                                .show();
                    }
                    break;
                case END_XC:
                    if (!jo.getBoolean("ok")) {
                        if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 2) {
                            new MaterialDialog.Builder(BcFlowActivity.this)
                                    .title("提示")
                                    .content("里程表数值有变！请和乘客确认里程！")
                                    .negativeText("我知道了")
                                    .show();
                        }
                        if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 1) {
                            new MaterialDialog.Builder(BcFlowActivity.this)
                                    .title("提示")
                                    .content("验证码错误！")
                                    .negativeText("我知道了")
                                    .show();
                        }
                    } else {
                        // Status "2" marks the day as done, which lets the next day's button pass
                        // the check in onButtomClickListener.
                        listData.get(item_p).setEndkm(km.getText().toString());
                        listData.get(item_p).setEndtime(jo.getString("res"));
                        listData.get(item_p).setStatus("2");
                        listData.get(item_p).setProPay(cost.getText().toString());
                        // Only when the ended day is the last entry is the finish button shown and
                        // finish_xc set; with 3 days, ending index 2 gives size 3 == 2 + 1.
                        if (listData.size() == item_p + 1) {
                            mButton.setVisibility(View.VISIBLE);
                            finish_xc = true;
                        }
                        mAdapter.notifyDataSetChanged();
                        mDialog.dismiss();
                    }
                    break;
                case GET_XC:
                    if (!jo.getBoolean("ok")) {
                        // The retry button simply calls requestXC again, so each failure opens a
                        // new dialog of its own.
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("获取行程失败...")
                                .negativeText("重试")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        requestXC();
                                    }
                                })
                                .show();
                    } else {
                        JSONArray res = jo.getJSONArray("res");
                        // Rebuilt from scratch and given to a new adapter, so the earlier list and
                        // adapter are both replaced.
                        listData = new ArrayList<BcFlow>();
                        int k;
                        // Day count from useDays: "0.5" gives 1, and otherwise the part before the
                        // dot is used, so "3.0" gives 3 and "2" gives 2.
                        if (bcOrderDetail.getUseDays().equals("0.5")) {
                            k = 1;
                        } else {
                            k = Integer.valueOf(bcOrderDetail.getUseDays().split("\\.")[0]);
                        }
                        for (int i = 0; i < k; i++) {
                            BcFlow c = new BcFlow();
                            c.setTips("第" + (i + 1) + "天行程");
                            c.setOpen(false);
                            // A day with no record, at or past res.size(), becomes status "0". A
                            // record with stTime but no endTime is in progress, and any other
                            // record, including one with neither time, is taken as finished.
                            if (res != null && i < res.size() && res.get(i) != null) {
                                if (((JSONObject) res.get(i)).getString("stTime") != null && ((JSONObject) res.get(i)).getString("endTime") == null) {//开始
                                    c.setStatus("1");
                                    c.setStkm(((JSONObject) res.get(i)).getString("stKm"));
                                    c.setSttime(((JSONObject) res.get(i)).getString("stTime"));
                                } else {//已完成
                                    c.setStatus("2");
                                    c.setStkm(((JSONObject) res.get(i)).getString("stKm"));
                                    c.setSttime(((JSONObject) res.get(i)).getString("stTime"));
                                    c.setEndkm(((JSONObject) res.get(i)).getString("endKm"));
                                    c.setEndtime(((JSONObject) res.get(i)).getString("endTime"));
                                    c.setProPay(((JSONObject) res.get(i)).getString("proPay"));
                                    // Reaching a finished last day while loading restores the
                                    // finish button, so an order reopened after every day ended
                                    // can still be closed.
                                    if (i == k - 1) {
                                        finish_xc = true;
                                        mButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {//准备
                                c.setStatus("0");
                            }
                            listData.add(c);
                        }
                        mAdapter = new BcOrderAdapter(listData);
                        mAdapter.setOnItemClickListener(onItemClickListener);
                        mAdapter.setOnButtomClickListener(onButtomClickListener);
                        mRecyclerView.setAdapter(mAdapter);
                        // Null on the first load from onCreate; after a retry or a later reload it
                        // closes any day dialog still showing.
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                    }
                    break;
                case FINISH_ORDER:
                    // The spinner from finishXC is closed before either branch, so a retry shows a
                    // fresh one.
                    progressDialog.dismiss();
                    if (!jo.getBoolean("ok")) {
                        new MaterialDialog.Builder(BcFlowActivity.this)
                                .title("提示")
                                .content("行程数据获取失败..")
                                .negativeText("重试")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        finishXC();
                                    }
                                })
                                .show();
                    } else {
                        StringBuffer sb = new StringBuffer("");
                        JSONArray res = jo.getJSONArray("res");
                        JSONObject map = res.getJSONObject(0).getJSONObject("map");
                        // A missing or exactly "0" totalPay means nothing is owed and the
                        // passenger-code path is taken; any other value, even "0.00", goes to the
                        // payment summary.
                        if (res.getJSONObject(0).getString("totalPay") == null || res.getJSONObject(0).getString("totalPay").equals("0")) {
                            // autoDismiss(false) keeps the dialog open after its buttons are
                            // pressed, so the empty-code check can show its error in place and the
                            // negative button must dismiss it by hand.
                            hzDialog = new MaterialDialog.Builder(BcFlowActivity.this)
                                    .titleGravity(GravityEnum.CENTER)
                                    .customView(R.layout.xc_huizong, true)
                                    .autoDismiss(false)
                                    .title("结束订单")
                                    .positiveText("结束订单")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            if (((EditText) dialog.findViewById(R.id.editText2)).getText().length() == 0) {
                                                ((EditText) dialog.findViewById(R.id.editText2)).setError("请输入验证码！");
                                                ((EditText) dialog.findViewById(R.id.editText2)).requestFocus();
                                            } else {
                                                // Sends finishType "2" with the typed code; the
                                                // reply goes to GET_FINISH_YZM, which reads its ok
                                                // flag.
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Map<String, String> map = new HashMap<String, String>();
                                                        map.put("orderUUID", bcOrderDetail.getOrderUuid());
                                                        map.put("finishType", "2");
                                                        map.put("validateCode", ((EditText) hzDialog.getCustomView().findViewById(R.id.editText2)).getText().toString());
                                                        HttpUtils.doPost("https://dc.example/dc/api/order/FinshPay", map, true, new okhttp3.Callback() {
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
                                                                b.putString("responseBody", response.body().string());
                                                                msg.setData(b);
                                                                msg.what = GET_FINISH_YZM;
                                                                mHandler.sendMessage(msg);
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }
                                        }
                                    })
                                    .negativeText("取消")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            hzDialog.dismiss();
                                        }
                                    })
                                    .build();
                            View mView = hzDialog.getCustomView();
                            // Reuses the summary layout but hides the fee summary and shows the
                            // code-entry row instead.
                            mView.findViewById(R.id.huizong).setVisibility(View.GONE);
                            mView.findViewById(R.id.yzm).setVisibility(View.VISIBLE);
                            // Asks the server to text the passenger a finishing code. isStart
                            // carries "finshOrder" here rather than true or false, and only
                            // whether the body contains "true" is checked.
                            mView.findViewById(R.id.button8).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("orderUUID", bcOrderDetail.getOrderUuid());
                                            map.put("isStart", "finshOrder");
                                            HttpUtils.doPost("https://dc.example/dc/api/order/sendSms", map, true, new okhttp3.Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    Message msg = new Message();
                                                    msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                                    mHandler.sendMessage(msg);
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) throws IOException {
                                                    Message msg = Message.obtain();
                                                    if (response.body().string().contains("true")) {
                                                        msg.what = GET_YZM_SUCC;
                                                    } else {
                                                        msg.what = GET_YZM_FAIL;
                                                    }
                                                    mHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                            hzDialog.show();
                        } else {
                            // Not cancelable and deaf to outside taps, so only its buttons close
                            // it; autoDismiss(false) means each button must dismiss it itself.
                            hzDialog = new MaterialDialog.Builder(BcFlowActivity.this)
                                    .titleGravity(GravityEnum.CENTER)
                                    .customView(R.layout.xc_huizong, true)
                                    .autoDismiss(false)
                                    .title("行程汇总")
                                    .cancelable(false)
                                    .canceledOnTouchOutside(false)
                                    .negativeText("取消")
                                    .positiveText("已收取现金")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // A second confirmation guards the cash path;
                                            // finishType "1" reports the cash as collected, and
                                            // the reply is judged only by whether it contains
                                            // "true".
                                            new MaterialDialog.Builder(BcFlowActivity.this)
                                                    .title("警告！")
                                                    .content("确定收到现金并结束订单吗！？")
                                                    .negativeText("取消")
                                                    .positiveText("确定")
                                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Map<String, String> map = new HashMap<String, String>();
                                                                    map.put("orderUUID", bcOrderDetail.getOrderUuid());
                                                                    map.put("finishType", "1");
                                                                    HttpUtils.doPost("https://dc.example/dc/api/order/FinshPay", map, true, new okhttp3.Callback() {
                                                                        @Override
                                                                        public void onFailure(Call call, IOException e) {
                                                                            Message msg = new Message();
                                                                            msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                                                            mHandler.sendMessage(msg);
                                                                        }

                                                                        @Override
                                                                        public void onResponse(Call call, Response response) throws IOException {
                                                                            if (response.body().string().contains("true")) {
                                                                                Message msg = new Message();
                                                                                msg.what = TO_FINISH;
                                                                                mHandler.sendMessage(msg);
                                                                            } else {
                                                                                Message msg = new Message();
                                                                                msg.what = TO_FINISH_FAIL;
                                                                                mHandler.sendMessage(msg);
                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }).start();
                                                        }
                                                    }).show();
                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            // Cancelling stops the payment poll started by
                                            // GET_QRCODE as well as closing the summary.
                                            scheduledExecutorService.shutdown();
                                            dialog.dismiss();
                                        }
                                    })
                                    .build();
                            View mView = hzDialog.getCustomView();
                            mView.findViewById(R.id.yzm).setVisibility(View.GONE);
                            int k;
                            if (bcOrderDetail.getUseDays().equals("0.5")) {
                                k = 1;
                            } else {
                                k = Integer.valueOf(bcOrderDetail.getUseDays().split("\\.")[0]);
                            }
                            // Server keys carry the 1-based day number as a suffix, such as
                            // overKm2, overTimePrice2 or proPay2 for day 2.
                            for (int i = 1; i <= k; i++) {
                                // has records whether this day produced any text. The day label is
                                // written only before the first item present, which is why each
                                // later check tests the earlier keys again.
                                boolean has = false;
                                if (map.getString("overKm" + i) != null && !map.getString("overKm" + i).isEmpty()) {
                                    has = true;
                                    sb.append("第").append(i).append("天");
                                    sb.append("超出").append(map.getString("overKm" + i)).append("公里,").append("费用:").append(map.getString("overKmPrice" + i)).append("元,");
                                }
                                if (map.getString("overTime" + i) != null && !map.getString("overTime" + i).isEmpty()) {
                                    has = true;
                                    if (map.getString("overKm" + i) == null || map.getString("overKm" + i).isEmpty()) {
                                        sb.append("第").append(i).append("天");
                                    }
                                    sb.append("超时").append(map.getString("overTime" + i)).append("分钟,").append("费用:").append(map.getString("overTimePrice" + i)).append("元,");
                                }
                                if (map.getString("proPay" + i) != null && !map.getString("proPay" + i).isEmpty()) {
                                    has = true;
                                    if ((map.getString("overKm" + i) == null || map.getString("overKm" + i).isEmpty()) && (map.getString("overTime" + i) == null || map.getString("overTime" + i).isEmpty())) {
                                        sb.append("第").append(i).append("天");
                                    }
                                    sb.append("垫付费用:").append(map.getString("proPay" + i)).append("元,");
                                }
                                if (has) {
                                    // Swaps the day's trailing comma for ";" and a line break. Day
                                    // 2 with overKm2 "5", overKmPrice2 "10" and proPay2 "20"
                                    // builds "第2天超出5公里,费用:10元,垫付费用:20元," and ends as "...20元;\n".
                                    sb.delete(sb.lastIndexOf(","), sb.lastIndexOf(",") + 1).append(";\n");
                                }
                            }
                            ((TextView) mView.findViewById(R.id.hzText)).setText(sb);
                            ((TextView) mView.findViewById(R.id.zj)).setText("总计：¥ " + res.getJSONObject(0).getString("totalPay"));
                            // The QR image is fetched only after the summary text is filled in;
                            // the dialog itself is shown when GET_QRCODE arrives, not here.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("orderUUID", bcOrderDetail.getOrderUuid());
                                    HttpUtils.doPost("https://dc.example/dc/wxpay/createQRCode", map, true, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            Message msg = new Message();
                                            msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                            mHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            // The image is decoded on the worker thread and handed
                                            // over in msg.obj; the stream is read directly rather
                                            // than through string(), so the response is closed by
                                            // hand afterwards.
                                            InputStream inputStream = response.body().byteStream();
                                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                            response.close();
                                            Message msg = new Message();
                                            msg.obj = bitmap;
                                            msg.what = GET_QRCODE;
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                    break;
                case GET_QRCODE:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ((ImageView) hzDialog.findViewById(R.id.imageView)).setImageBitmap(bitmap);
                    hzDialog.show();
                    // A new single-thread executor each time. The first poll runs 3 s after the
                    // dialog shows, and then 3 s after each run ends, since a fixed delay counts
                    // from the end of the previous run.
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleWithFixedDelay(runnable, 3, 3, TimeUnit.SECONDS);
                    break;
                case TO_FINISH:
                    // Marks the order status "3" and sets infinish so both exit paths return the
                    // finished result. It copies "pos" into "whichPos" on the activity's own
                    // intent, which setResult later hands back, and setToolbar then applies the
                    // completed look.
                    Toasty.success(BcFlowActivity.this, "订单完成！", Toast.LENGTH_SHORT, true).show();
                    bcOrderDetail.setStatus("3");
                    infinish = true;
                    getIntent().putExtra("whichPos", getIntent().getSerializableExtra("pos"));
                    setToolbar();
                    hzDialog.dismiss();
                    scheduledExecutorService.shutdown();
                    break;
                case GET_FINISH_YZM:
                    if (!jo.getBoolean("ok")) {
                        // A false ok is routed through TO_FINISH_FAIL, so both finish paths show
                        // the same retry prompt.
                        mHandler.sendEmptyMessage(TO_FINISH_FAIL);
                        break;
                    }
                    bcOrderDetail.setStatus("3");
                    infinish = true;
                    getIntent().putExtra("whichPos", getIntent().getSerializableExtra("pos"));
                    setToolbar();
                    // Guarded because this reply could, in principle, come after hzDialog has been
                    // replaced or never shown.
                    if (hzDialog != null) {
                        hzDialog.dismiss();
                    }
                    Toasty.success(BcFlowActivity.this, "订单完成！", Toast.LENGTH_SHORT, true).show();
                    break;
                case TO_FINISH_FAIL:
                    new MaterialDialog.Builder(BcFlowActivity.this)
                            .title("提示")
                            .content("结束失败请重试")
                            .positiveText("我知道了")
                            .show();
                    break;
                case GET_YZM_FAIL:
                    Toasty.error(BcFlowActivity.this, "验证码发送失败！", Toast.LENGTH_SHORT, true).show();
                    break;
                case GET_YZM_SUCC:
                    Toasty.success(BcFlowActivity.this, "验证码发送成功！", Toast.LENGTH_SHORT, true).show();
                    break;
                // Posted by every onFailure; it also clears progressDialog, so a failed
                // finish-data fetch does not leave its spinner up.
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    new MaterialDialog.Builder(BcFlowActivity.this)
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    break;
            }
        }
    };
    /**
     * Gate for the finish button's click: set only when the last day has ended, either live in
     * END_XC or on load in GET_XC.
     */
    boolean finish_xc = false;
    /**
     * Chosen from the day's status when its confirm button is pressed, and read later by the
     * location listener and its response callback to pick the start or end request and the ST_XC
     * or END_XC reply.
     */
    boolean isStart = true;
    /**
     * Receives the single fix that startLocation asks for; only a fix with error code 0 leads to
     * the start or end request.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation loc) {
            // Clears the spinner shown by the day dialog's confirm button before looking at the
            // outcome.
            progressDialog.dismiss();
            if (null != loc) {
                //解析定位结果
                if (loc.getErrorCode() == 0) {
                    // Longitude comes first, as one "lng,lat" string that is sent under the jw
                    // key.
                    position = loc.getLongitude() + "," + loc.getLatitude();
                    // Turns the 0-based item_p into the 1-based useDay, so item_p 0 sends useDay
                    // 1.
                    int day = item_p + 1;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderUUID", bcOrderDetail.getOrderUuid());
                            map.put("km", km.getText().toString());
                            map.put("useDay", day + "");
                            map.put("validateCode", yzm.getText().toString());
                            // proPay, the amount the driver paid on the day, is sent only when
                            // ending a day; a start request carries neither it nor "false".
                            if (isStart) {
                                map.put("isStart", "true");
                            } else {
                                map.put("isStart", "false");
                                map.put("proPay", cost.getText().toString());
                            }
                            map.put("jw", position);
                            HttpUtils.doPost("https://dc.example/dc/api/order/updateOrderFlow", map, true, new okhttp3.Callback() {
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
                                    b.putString("responseBody", response.body().string());
                                    msg.setData(b);
                                    // isStart is read again when the reply arrives, so it must
                                    // still hold the value set by the press that sent this
                                    // request.
                                    if (isStart) {
                                        msg.what = ST_XC;
                                    } else {
                                        msg.what = END_XC;
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    }).start();
                } else {
                    progressDialog.dismiss();
                    new MaterialDialog.Builder(BcFlowActivity.this)
                            .title("提示")
                            .content("请确认是否开启GPS并授予权限，以便系统获取您的位置...")
                            .negativeText("好的")
                            .show();
                }
            } else {
                Log.i("gcde", "定位失败，loc is null");
            }
        }
    };
    /**
     * Set once the order finishes on this screen; both exit paths check it to choose the result
     * code they return.
     */
    private boolean infinish = false;

    /**
     * bcOrderDetail must be read before requestXC, whose worker reads its UUID. The list reply
     * uses mRecyclerView, which is looked up right after on the UI thread, before any message can
     * be handled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_order_detail);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.common_white), true);
        back = (ImageView) findViewById(R.id.back_img);
        mTtsManager = TTSController.getInstance(getApplicationContext());
        mTtsManager.init();
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the launching intent either way; when the order finished here it also
                // carries "whichPos" and the INTENT_MYORDER2DETAIL result code.
                if (infinish) {
                    setResult(Constants.INTENT_MYORDER2DETAIL, getIntent());
                } else {
                    setResult(110, getIntent());
                }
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
        xcmx = findViewById(R.id.xcmx);
        tokf = (Button) findViewById(R.id.tokf);
        topa = (Button) findViewById(R.id.topas);
        sms = (Button) findViewById(R.id.sms);
        taocan = (TextView) findViewById(R.id.taocan);
        days = (TextView) findViewById(R.id.use_days);
        paName = (TextView) findViewById(R.id.paName);
        cancelReason = (TextView) findViewById(R.id.cancel);
        initLocation();
        bcOrderDetail = (BcOrderDetail) getIntent().getSerializableExtra("OrderEntity");
        requestXC();
        mRecyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);

        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        tokf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still has
                // to place the call.
                Uri data = Uri.parse("tel:" + "02100001111");
                intent.setData(data);
                startActivity(intent);
            }
        });
        topa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + bcOrderDetail.getPaMobile());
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
                Uri data = Uri.parse("smsto:" + bcOrderDetail.getPaMobile());
                intent.setData(data);
                // Only four product names have a template. Any other name leaves content empty,
                // and the replace calls below then change nothing.
                if (bcOrderDetail.getProductName().equals("接机"))
                    content = "您好！我是司机{name}师傅。您预定了{time}的用车，{flightNo}由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费等待您60分钟（以航班落地时间为准），超出60分钟如需等候将收取2元/分钟等候费，如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-00002222。祝您旅途愉快，谢谢![示例出行]";
                else if (bcOrderDetail.getProductName().equals("送机"))
                    content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取2元/分钟等候费，如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-00002222。祝您旅途愉快，谢谢！[示例出行]";
                else if (bcOrderDetail.getProductName().equals("接站"))
                    content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取2元/分钟等候费，如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-00002222。祝您旅途愉快，谢谢！[示例出行]";
                else if (bcOrderDetail.getProductName().equals("送站"))
                    content = "您好！我是司机{name}师傅。您预定了{time}的用车，由我为您服务。我的车牌{carNo},{color}{cartype}。我可以免费等待您30分钟（以订单用车时间为准），超出30分钟如需等候将收取2元/分钟等候费，如您有任何问题可随时联系我，我的电话是{mobile},如您的行程发生变化，请联系客服021-00002222。祝您旅途愉快，谢谢！[示例出行]";
                // Fills the template's placeholders from the driver profile held in
                // Constants.DRIVER_INFO; the plate is area plus number.
                content = content.replace("{name}", Constants.DRIVER_INFO.getDriverName());
                content = content.replace("{time}", bcOrderDetail.getUseTime());
                content = content.replace("{carNo}", Constants.DRIVER_INFO.getCarNoArea() + Constants.DRIVER_INFO.getCarNo());
                content = content.replace("{cartype}", Constants.DRIVER_INFO.getCarTypeName());
                content = content.replace("{mobile}", Constants.DRIVER_INFO.getDriverMobile());
                content = content.replace("{color}", Constants.DRIVER_INFO.getColorName());
                intent.putExtra("sms_body", content);
                startActivity(intent);
            }
        });
        tipsLayout = findViewById(R.id.tips_layout);
        flghtNoLayout = findViewById(R.id.flightNo_layout);
        cancelReason.setText(bcOrderDetail.getCancelReason());
        paName.setText(bcOrderDetail.getPaName());
        mTextView.setText("订单号：" + bcOrderDetail.getOrderCode());
        mUseTime.setText(bcOrderDetail.getUseTime());
        mCarType.setText(bcOrderDetail.getCarTypeName());
        mDepart.setText(bcOrderDetail.getDepart());
        mDepartDetail.setText(bcOrderDetail.getDepartDetail());
        // Shows whole days: "0.5" starts with "0" and shows "0.5天", "3.0" is cut at the dot to
        // "3天", and "2" has no dot and shows "2天".
        if (bcOrderDetail.getUseDays().startsWith("0") || !bcOrderDetail.getUseDays().contains(".")) {
            days.setText(bcOrderDetail.getUseDays() + "天");
        } else {
            days.setText(bcOrderDetail.getUseDays().substring(0, bcOrderDetail.getUseDays().indexOf(".")) + "天");
        }
        taocan.setText(bcOrderDetail.getPackageDescription());
        // Hides the tip row when the order has no note for the driver.
        if (TextUtils.isEmpty(bcOrderDetail.getTipDriver())) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            mtips.setText(bcOrderDetail.getTipDriver());
        }
        mPrice.setText("¥ " + bcOrderDetail.getPrice());
        mButton = (Button) findViewById(R.id.button4);

        // Clicks do nothing until finish_xc is set, even while the button is visible.
        mButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (finish_xc) {
                    finishXC();
                }
            }
        });

        // Runs last, because it needs mButton and the layouts looked up above.
        setToolbar();
    }

    /**
     * Shows a spinner that cannot be cancelled, then asks for the order's fee data; the
     * FINISH_ORDER case dismisses the spinner and chooses between the code and payment dialogs.
     */
    private void finishXC() {
        progressDialog = new MaterialDialog.Builder(BcFlowActivity.this)
                .title("提示")
                .content("获取数据中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderUUID", bcOrderDetail.getOrderUuid());
                HttpUtils.doPost("https://dc.example/dc/api/order/finshOrder", map, true, new okhttp3.Callback() {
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
                        b.putString("responseBody", response.body().string());
                        msg.setData(b);
                        msg.what = FINISH_ORDER;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();

    }

    /**
     * Applies the look for the order status. "2" hides the button until the last day ends, "3"
     * hides the passenger contacts and marks it completed, and "0" also hides the trip list and
     * shows the cancel reason. Any other status keeps the default colour.
     */
    private void setToolbar() {
        int color = R.color.yiqiang;
        if (bcOrderDetail.getStatus().equals("2")) {
            mButton.setText("结束订单");
            mButton.setVisibility(View.GONE);
        } else if (bcOrderDetail.getStatus().equals("3")) {
            paLayout.setVisibility(View.GONE);
            topa.setVisibility(View.GONE);
            sms.setVisibility(View.GONE);
            mButton.setText("已完成");
            mButton.setClickable(false);
            color = R.color.yiwancheng;
        } else if (bcOrderDetail.getStatus().equals("0")) {
            paLayout.setVisibility(View.GONE);
            topa.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            sms.setVisibility(View.GONE);
            xcmx.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            mButton.setText("已取消");
            mButton.setClickable(false);
            color = R.color.yiquxiao;
        }
        mButton.setBackgroundResource(color);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (infinish) {
                setResult(Constants.INTENT_MYORDER2DETAIL, getIntent());
            } else {
                setResult(4, getIntent());
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Loads the day records on a worker thread and routes the body to GET_XC, or to the
     * service-failure case when the call fails.
     */
    private void requestXC() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("orderUUID", bcOrderDetail.getOrderUuid());
                HttpUtils.doPost("https://dc.example/dc/api/order/routeDetail", map, true, new okhttp3.Callback() {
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
                        b.putString("responseBody", response.body().string());
                        msg.setData(b);
                        msg.what = GET_XC;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;

    /**
     * Builds the location client once in onCreate; startLocation later reuses it with the same
     * options and listener.
     */
    private void initLocation() {
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //获取默认option设置
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * The option is one-shot, so each call yields a single onLocationChanged callback; the option
     * is set again before every start.
     */
    private void startLocation() {
        // 设置定位参数
        locationClient.setLocationOption(locationOption);
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // High accuracy with GPS first, no address lookup, mock locations refused, and a single
        // fix per start.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setNeedAddress(false);//不返回逆地理地址信息
        mOption.setOnceLocation(true);//单次定位
        // This setter is static, so it changes the protocol for every location client in the
        // process, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议为HTTP
        mOption.setMockEnable(false);//不允许模拟位置
        return mOption;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Stops the payment poll whenever the screen is no longer visible.
        super.onStop();
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (scheduledExecutorService != null) {

            scheduledExecutorService.shutdown();

            hzDialog.dismiss();
        }
    }


    /**
     * Row taps are only logged.
     */
    private BcOrderAdapter.OnItemClickListener onItemClickListener = new BcOrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.i("as", position + "");
        }
    };
    private BcOrderAdapter.OnButtomClickListener onButtomClickListener = new BcOrderAdapter.OnButtomClickListener() {
        @Override
        public void onButtomClick(View view, int position) {
            // Positions are offset by one from listData, so position p opens day index p - 1 and
            // checks index p - 2 as the day before. Position 1 always opens day 0; position 3
            // opens index 2 only if index 1 has status "2".
            if (position == 1 || listData.get(position - 2).getStatus().equals("2")) {
                setksView(position - 1);
            } else {
                new MaterialDialog.Builder(BcFlowActivity.this)
                        .title("提示")
                        .content("请先完成前一天行程...")
                        .negativeText("好的")
                        .show();
            }
        }
    };
    /**
     * Holds the last fix as "lng,lat"; the int parameter of setksView shadows it inside that
     * method.
     */
    private String position = "";
    /**
     * 0-based index of the day whose start or end request is in flight; set only after the
     * dialog's inputs pass their checks.
     */
    int item_p;

    /**
     * Opens the start/end dialog for day index position. The form and the request depend on that
     * day's status: "0" starts it, "1" ends it and shows the cost field, and any other status
     * shows neither label.
     */
    private void setksView(final int position) {
        final int days = position + 1;
        mDialog = new MaterialDialog.Builder(BcFlowActivity.this)
                .customView(R.layout.dialog_ks, false)
                .show();
        km = (EditText) mDialog.getCustomView().findViewById(R.id.editText);
        yzm = (EditText) mDialog.getCustomView().findViewById(R.id.editText2);
        getYZM = (Button) mDialog.getCustomView().findViewById(R.id.button8);
        st = (Button) mDialog.getCustomView().findViewById(R.id.button7);
        dianfu = mDialog.findViewById(R.id.dianfu);
        if (listData.get(position).getStatus().equals("0")) {//准备
            dianfu.setVisibility(View.GONE);
            ((TextView) mDialog.getCustomView().findViewById(R.id.textView13)).setText("开始第" + days + "天行程");
            st.setText("开始行程");
        } else if (listData.get(position).getStatus().equals("1")) {//开始
            dianfu.setVisibility(View.VISIBLE);
            st.setText("结束行程");
            ((TextView) mDialog.getCustomView().findViewById(R.id.textView13)).setText("结束第" + days + "天行程");
        } else {
            dianfu.setVisibility(View.GONE);
        }
        cost = (EditText) mDialog.findViewById(R.id.cost);
        st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the odometer reading first and then the code; only when both are filled
                // does it go on to locate.
                if (km.getText().length() == 0) {
                    km.setError("请输入里程表数值！");
                    km.requestFocus();
                } else if (yzm.getText().length() == 0) {
                    yzm.setError("请输入验证码！");
                    yzm.requestFocus();
                } else {
                    // item_p and isStart are set before the fix is requested, because the listener
                    // reads both when the fix arrives.
                    item_p = position;
                    if (listData.get(position).getStatus().equals("0")) {
                        isStart = true;
                    } else if (listData.get(position).getStatus().equals("1")) {
                        isStart = false;
                    }
                    // The spinner shown next is dismissed by the location listener, so a fix that
                    // never arrives leaves it up.
                    startLocation();
                    progressDialog = new MaterialDialog.Builder(BcFlowActivity.this)
                            .title("提示")
                            .content("定位中，请稍候... \n打开GPS可加快定位")
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .show();
                }
            }
        });
        getYZM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code request sends the odometer reading too, so it is required here as well.
                if (km.getText().length() == 0) {
                    km.setError("请输入里程表数值！");
                    km.requestFocus();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("orderUUID", bcOrderDetail.getOrderUuid());
                            map.put("km", km.getText().toString());
                            map.put("useDay", days + "");
                            // Status is read on the worker thread and again when the reply comes,
                            // to pick GET_ST_YZM or GET_END_YZM.
                            if (listData.get(position).getStatus().equals("0")) {
                                map.put("isStart", "true");
                            } else if (listData.get(position).getStatus().equals("1")) {
                                map.put("isStart", "false");
                                map.put("proPay", cost.getText().toString());
                            }
                            HttpUtils.doPost("https://dc.example/dc/api/order/sendSms", map, true, new okhttp3.Callback() {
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
                                    b.putString("responseBody", response.body().string());
                                    msg.setData(b);
                                    if (listData.get(position).getStatus().equals("0")) {
                                        msg.what = GET_ST_YZM;
                                    } else {
                                        msg.what = GET_END_YZM;
                                    }
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    }).start();
                    // The countdown starts as soon as the request thread is launched, whatever the
                    // reply turns out to be.
                    yjmTime.start();
                }
            }
        });

    }

    /**
     * One timer shared by every day dialog: a 59-second lockout of the code button, ticking every
     * half second.
     */
    private CountDownTime yjmTime = new CountDownTime(59000, 500);

    class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getYZM.setClickable(false);
            // Shows the seconds left, rounded up: 58600 ms shows 59 and 500 ms shows 1.
            getYZM.setText("" + (millisUntilFinished / 1000 + 1));
        }

        @Override
        public void onFinish() {
            // Makes the getYZM button of the most recently opened dialog clickable again and
            // restores its label.
            getYZM.setClickable(true);
            getYZM.setText("获取验证码");
        }
    }
}
