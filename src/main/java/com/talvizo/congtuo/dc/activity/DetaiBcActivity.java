/*
 * Shows one order passed in as a serialized BcOrderDetail under the "OrderEntity" extra and lets
 * the driver try to grab it. onCreate binds the views, hides the unused sections and wires the
 * buttons. The grab button asks for confirmation, shows a blocking progress dialog and posts the
 * order id from a worker thread. The network callbacks never touch views; they wrap the outcome in
 * a Message for mHandler, which dismisses progressDialog and shows the result on the main thread.
 * Each exit finishes with its own result code: 110 from the back image, 4 from the hardware back
 * key, and Constants.INTENT_HALL2DETAIL after a grab result.
 */
package com.talvizo.congtuo.dc.activity;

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
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.BcOrderDetail;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class DetaiBcActivity extends AppCompatActivity {

    private ImageView back;
    private TextView mUseTime;
    private TextView mCarType;
    private TextView mDepart;
    private TextView mDepartDetail;
    private TextView mtips;
    private View tipsLayout;
    private TextView mPrice;
    private TextView mTextView;
    private View paLayout;
    private Button mButton;
    private Button tokf;
    private Button topa;
    private Button sms;
    /**
     * Built only when a grab is confirmed, shared by the click handler and mHandler, and set to
     * null again in onDestroy.
     */
    private MaterialDialog progressDialog;
    private View xcmx;
    private TextView days;
    private TextView taocan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_order_detail);
        StatusBarCompat.setStatusBarColor(this, this.getResources().getColor(R.color.common_white), true);
        back = (ImageView) findViewById(R.id.back_img);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 110 tells the caller the screen was left with the back image, not
                // the hardware key (4) or after a grab (Constants.INTENT_HALL2DETAIL).
                setResult(110, getIntent());
                finish();
            }
        });
        mUseTime = (TextView) findViewById(R.id.use_time);
        mCarType = (TextView) findViewById(R.id.carType);
        mDepart = (TextView) findViewById(R.id.depart_add);
        mDepartDetail = (TextView) findViewById(R.id.depart_add_detail);
        mtips = (TextView) findViewById(R.id.tips);
        mPrice = (TextView) findViewById(R.id.price);
        mTextView = (TextView) findViewById(R.id.textView17);
        taocan = (TextView)findViewById(R.id.taocan);
        paLayout = findViewById(R.id.pa_layout);
        tokf = (Button) findViewById(R.id.tokf);
        topa = (Button) findViewById(R.id.topas);
        sms = (Button) findViewById(R.id.sms);
        tipsLayout = findViewById(R.id.tips_layout);
        xcmx = findViewById(R.id.xcmx);
        // The trip-breakdown section is never filled on this screen, so it stays hidden.
        xcmx.setVisibility(View.GONE);
        days = (TextView)findViewById(R.id.use_days);
        // Every later read of the order goes through this extra, so the screen needs it to be
        // present when it starts.
        final BcOrderDetail mBcOrderDetail = (BcOrderDetail) getIntent().getSerializableExtra("OrderEntity");
        // Only the call button stays visible in this bar; the other two actions are hidden.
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
        mTextView.setText("订单号：" + mBcOrderDetail.getOrderCode());
        mUseTime.setText(mBcOrderDetail.getUseTime());
        mCarType.setText(mBcOrderDetail.getCarTypeName());
        mDepart.setText(mBcOrderDetail.getDepart());
        mDepartDetail.setText(mBcOrderDetail.getDepartDetail());
        taocan.setText(mBcOrderDetail.getPackageDescription());
        // A whole-day value ending in a fraction is cut at the dot: "3.0" shows "3天". Values
        // starting with "0", such as "0.5", and values without a dot, such as "2", are shown as
        // given plus "天".
        if (!(mBcOrderDetail.getUseDays().startsWith("0"))&&mBcOrderDetail.getUseDays().contains(".")) {
            days.setText(mBcOrderDetail.getUseDays().substring(0, mBcOrderDetail.getUseDays().indexOf(".")) + "天");
        } else {
            days.setText(mBcOrderDetail.getUseDays() + "天");
        }
        // An empty or null driver tip hides the whole tips row instead of showing a blank label.
        if (TextUtils.isEmpty(mBcOrderDetail.getTipDriver())) {
            tipsLayout.setVisibility(View.GONE);
        } else {
            mtips.setText(mBcOrderDetail.getTipDriver());
        }
        mPrice.setText("¥ " + mBcOrderDetail.getPrice());
        mButton = (Button) findViewById(R.id.button4);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The dialog helper is initialised with the clicked view's context before the
                    // alert is built.
                    StyledDialog.init(v.getContext());
                    StyledDialog.buildMdAlert("提示", "确定要抢此单吗？", new MyDialogListener() {
                        @Override
                        public void onFirst() {
                            progressDialog = new MaterialDialog.Builder(DetaiBcActivity.this)
                                    .title("提示")
                                    .content("抢单中...")
                                    .progress(true, 0)
                                    .canceledOnTouchOutside(false)
                                    .cancelable(false)
                                    .show();
                            // The request is started off the main thread, and its callbacks report
                            // only through mHandler, so no view is touched from them.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("orderUUID", mBcOrderDetail.getOrderUuid());
                                    // The order type is sent as the fixed value "2" alongside the
                                    // order id.
                                    map.put("orderType", "2");
                                    Log.d("para",map.toString());
                                    HttpUtils.doPost("https://api.example/dc/api/order/robJsjOrder", map, true, new okhttp3.Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // Any I/O failure maps to the single FAIL code; the
                                            // exception itself is not passed on.
                                            Message msg = new Message();
                                            msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                            mHandler.sendMessage(msg);
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            Message msg = new Message();
                                            Bundle responseData = new Bundle();
                                            // The body is read to a string here so that only plain
                                            // text crosses to the main thread in the Bundle.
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
     * Built during field initialisation on the main thread, so handleMessage runs there and may
     * show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A result that arrives after the screen is gone is dropped, because no dialog can be
            // shown on it.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER:
                    progressDialog.dismiss();
                    String content = "";
                    // The reply is a JSON object whose boolean "ok" decides between the "too slow"
                    // and the success text.
                    JSONObject j = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (!j.getBoolean("ok")) {
                        content = "下手慢了...";
                    } else {
                        content = "抢单成功！！！";
                    }
                    // 弹出对话框
                    new MaterialDialog.Builder(DetaiBcActivity.this)
                            .title("提示")
                            .content(content)
                            .negativeText("继续抢单")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // This is the only button, so every way out of the result
                                    // dialog passes the "pos" extra back as "whichPos" and
                                    // finishes.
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
                    // Checked for null so the error dialog is shown even when no progress dialog
                    // is set.
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    new MaterialDialog.Builder(DetaiBcActivity.this)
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
        // The hardware back key is consumed here and finishes with result code 4, separate from
        // the back image's 110.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            setResult(4, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Releases view and dialog references held by the activity after the framework teardown.
        super.onDestroy();
        progressDialog = null;
        tipsLayout = null;
        paLayout = null;
    }
}
