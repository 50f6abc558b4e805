/*
 * Hosts the main screen: three bottom-navigation fragments, an AMap location client that reports
 * the device position to a server, and dialogs driven by JPush messages that arrive as local
 * broadcasts. A push flows from MessageReceiver into setButtonEvent, which fills the order dialog,
 * plays a sound and, for new orders, lets the user send a robJsjOrder request. That request's
 * OkHttp callback passes the reply to mHandler on the main thread. Much state is static (location
 * client, dialogs, buttons, player, countdown), so the static helpers and the timer work only
 * after onCreate has built it.
 */
package com.talvizo.congtuo.dc.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.githang.statusbar.StatusBarCompat;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String TAG = MainActivity.class.getSimpleName();
    private static AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Set true in onResume and false in onPause, so other code can tell whether this activity is
     * in the foreground.
     */
    public static boolean isForeground = false;
    /**
     * A local broadcast must carry this action for MessageReceiver to act on it; KEY_MESSAGE and
     * KEY_EXTRAS name the intent extras it reads, and the extras hold a JSON object.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.talvizo.congtuo.dc.TIPS";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";


    /**
     * Requested together in checkPermissions; any that are still missing are asked for again on
     * each onResume while isNeedCheck is true.
     */
    protected String[] needPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE

    };

    /**
     * Matched in onRequestPermissionsResult, so only this activity's own request can lead to the
     * missing-permission dialog.
     */
    private static final int PERMISSON_REQUESTCODE = 0;
    /**
     * Cleared after a denied request, so onResume stops asking again and the settings dialog does
     * not keep coming back.
     */
    private boolean isNeedCheck = true;

    private View tipView;
    /**
     * Static because the static CountDownTime class writes to commBtn; both buttons are looked up
     * in initTipDialog.
     */
    private static Button closeBtn;
    private static Button commBtn;
    private TextView dialogTag;
    private TextView useTime;
    private TextView carType;
    private TextView departAdd;
    private TextView terminiAdd;
    private TextView flightNo;
    private TextView tips;
    private TextView price;
    private TextView cancel;
    private TextView km;
    private TextView min;
    private View flghtNoLayout;
    private View tipsLayout;
    private View cancelLayout;
    private View yuji;
    private String st;
    private String ts;
    /**
     * Built once in onCreate and reused for every order push; initTipDialog caches its child
     * views.
     */
    public static MaterialDialog tipOrderDialog;
    private static MaterialDialog progressDialog;
    /**
     * Notice dialog for JPUSH_TYPE_TIPS_ORTHER pushes; its positive button only dismisses it.
     */
    public static MaterialDialog commonDialog;
    private TextView push_time;
    private TextView push_content;
    private TextView detail;

    /**
     * Shared player for push sounds; each order push releases the previous instance before it
     * creates a new one from a raw resource.
     */
    private static MediaPlayer media ;
    /**
     * 5000 ms countdown ticking every 500 ms, started when a new-order dialog opens so that
     * commBtn stays disabled for about five seconds.
     */
    private static CountDownTime mTime = new CountDownTime(5000, 500);
    private MessageReceiver mMessageReceiver;

    /**
     * Creates the player on first use, so setButtonEvent can call release on it even before any
     * sound has played.
     */
    public MediaPlayer getMedia() {
        if (media == null) {
            media = new MediaPlayer();
        }
        return media;
    }

    /**
     * Created along with the activity on the main thread, so messages sent from OkHttp callback
     * threads are handled here, where dialogs and fragments can be touched. Both cases close the
     * open dialogs, show a result message and go back to the order hall.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    tipOrderDialog.dismiss();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    new MaterialDialog.Builder(MainActivity.this)
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    switch2Hall();
                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER:
                    progressDialog.dismiss();
                    tipOrderDialog.dismiss();
                    // The body string was read on the callback thread and passed in the Bundle. ok
                    // false with returnCode 2001 shows the account-state message, any other
                    // failure shows the too-slow message, and ok true shows the success message.
                    JSONObject ro = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (!ro.getBoolean("ok")) {
                        if (ro.getInteger("returnCode") != null && ro.getInteger("returnCode") == 2001) {
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("提示")
                                    .content("您的状态异常请联系客服...")
                                    .negativeText("我知道了")
                                    .show();
                        } else {
                            new MaterialDialog.Builder(MainActivity.this)
                                    .title("提示")
                                    .content("下手慢了...")
                                    .negativeText("继续抢单")
                                    .show();
                        }
                    } else {
                        new MaterialDialog.Builder(MainActivity.this)
                                .title("提示")
                                .content("抢单成功！！！")
                                .negativeText("继续抢单")
                                .show();
                    }
                    switch2Hall();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the JPush SDK with the application context, before the super call and before
        // the layout is set.
        JPushInterface.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Outside touches do not close this dialog and its buttons do not dismiss it on their own;
        // the click listeners below call dismiss explicitly.
        tipOrderDialog = new MaterialDialog.Builder(this)
                .autoDismiss(false)
                .canceledOnTouchOutside(false)
                .backgroundColorRes(R.color.translucent_background)
                .customView(R.layout.dialog, false)
                .build();
        commonDialog = new MaterialDialog.Builder(this).customView(R.layout.common_tz, true)
                .autoDismiss(false).cancelable(false).positiveText("收到")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).build();
        // The notice views are looked up once here; setButtonEvent writes each push's content into
        // them before showing the dialog.
        push_time = (TextView) commonDialog.findViewById(R.id.push_time);
        push_content = (TextView) commonDialog.findViewById(R.id.push_content);
        detail = (TextView) commonDialog.findViewById(R.id.detail);
        // Underlines the detail text so it reads as a link; setButtonEvent attaches its click
        // action.
        detail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        detail.getPaint().setAntiAlias(true);
        // initTipDialog reads tipOrderDialog's custom view, so it has to run after that dialog is
        // built above.
        registerMessageReceiver();
        initTipDialog();
        // A non-empty stored indouuid selects the one-minute reporting option instead of the
        // three-minute default. Each position report also sends it as orderUuid.
        Constants.INDO_ORDER_UUID = getSharedPreferences("dc.jsjFlow", MODE_PRIVATE)
                .getString("indouuid", "");
        if (Constants.INDO_ORDER_UUID.isEmpty()) {
            locationOption = getDefaultOption();
        } else {
            locationOption = getOptionInDo();
        }
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.common_white), true);
        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Shows the order hall first. initLocation then creates the static client with the
        // locationOption chosen above, and it must run before startLocation, which uses that
        // client.
        switch2Hall();
        initLocation();
        startLocation();


    }

    /**
     * Each menu id puts a fresh fragment into R.id.content; returning true marks the item as
     * selected, and an unknown id returns false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.order_hall:
                    switch2Hall();
                    return true;
                case R.id.my_order:
                    switch2MyOrder();
                    return true;
                case R.id.user_center:
                    switch2Me();
                    return true;
            }
            return false;
        }

    };

    /**
     * Uses commitAllowingStateLoss because mHandler also calls this after network replies, which
     * can arrive after the activity state is saved, when commit would throw.
     */
    public void switch2Hall() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new OrderHallFragment()).commitAllowingStateLoss();
    }

    /**
     * Called in this class only from menu taps while the activity is showing, so a plain commit is
     * used.
     */
    public void switch2MyOrder() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new MyOrderFragment()).commit();
    }

    public void switch2Me() {
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new UserCenterFragment()).commit();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // While isNeedCheck stays true, every resume checks again, so coming back from the app
        // settings page picks up newly granted permissions.
        if (isNeedCheck) {
            checkPermissions(needPermissions);
        }
    }

    private void checkPermissions(String... permissions) {
        // Only the permissions that findDeniedPermissions returns are requested, and an empty list
        // makes no request. The answer arrives in onRequestPermissionsResult under
        // PERMISSON_REQUESTCODE.
        List<String> needRequestPermissonList = findDeniedPermissions(permissions);
        if (null != needRequestPermissonList
                && needRequestPermissonList.size() > 0) {
            android.support.v13.app.ActivityCompat.requestPermissions(this,
                    needRequestPermissonList.toArray(
                            new String[needRequestPermissonList.size()]),
                    PERMISSON_REQUESTCODE);
        }
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> findDeniedPermissions(String[] permissions) {
        // A permission is added to the list when it is not granted, or when
        // shouldShowRequestPermissionRationale returns true for it.
        List<String> needRequestPermissonList = new ArrayList<String>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    perm) != PackageManager.PERMISSION_GRANTED
                    || android.support.v13.app.ActivityCompat.shouldShowRequestPermissionRationale(
                    this, perm)) {
                needRequestPermissonList.add(perm);
            }
        }
        return needRequestPermissonList;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean verifyPermissions(int[] grantResults) {
        // One result that is not granted fails the whole set; an empty results array, as with an
        // interrupted request, counts as all granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // On denial it shows the settings dialog and turns off further checks; if every permission
        // was granted, nothing happens here.
        if (requestCode == PERMISSON_REQUESTCODE) {
            if (!verifyPermissions(grantResults)) {
                showMissingPermissionDialog();
                isNeedCheck = false;
            }
        }
    }

    /**
     * 显示提示信息
     */
    private void showMissingPermissionDialog() {
        // Not cancelable, so the user has to choose: the negative button finishes the activity,
        // and the positive button opens this app's system settings page.
        new MaterialDialog.Builder(this).title("提示")
                .content("当前应用缺少必要的权限，请点击设置→权限管理，依次检查获取位置、读写手机存储、获取手机状态等权限是否授予！")
                .cancelable(false).negativeText("取消")
                .positiveText("设置").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                finish();
            }
        }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                startAppSettings();
            }
        }).show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings() {
        // The package: URI points the settings screen at the details page for this app's own
        // package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the local receiver and calls onDestroy on the static location client built
        // in initLocation.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        mLocationClient.onDestroy();
        super.onDestroy();
    }


    private void initLocation() {
        // Kept in a static field so that the static startIndoOption and startDefaultOption can
        // change its option later.
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationOption(locationOption);
        mLocationClient.setLocationListener(locationListener);
    }

    private void startLocation() {
        mLocationClient.startLocation();
    }

    /**
     * Static switches between the two reporting intervals; both need initLocation to have run
     * first, or mLocationClient is still null.
     */
    public static void startIndoOption() {
        mLocationClient.setLocationOption(getOptionInDo());
    }

    public static void startDefaultOption() {
        mLocationClient.setLocationOption(getDefaultOption());
    }


    /**
     * 180000 ms, which is three minutes between fixes, used when no indouuid is stored.
     */
    private static AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setInterval(180000);//设置定位间隔
        mOption.setNeedAddress(false);//不返回逆地理地址信息
        mOption.setMockEnable(false);//不允许模拟位置
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * Same settings as getDefaultOption except the interval of 60000 ms, which is one minute,
     * chosen when indouuid is set.
     */
    private static AMapLocationClientOption getOptionInDo() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(true);//设置gps优先
        mOption.setInterval(60000);//设置定位间隔
        mOption.setNeedAddress(false);//不返回逆地理地址信息
        mOption.setMockEnable(false);//不允许模拟位置
        mOption.setLocationCacheEnable(true);
        return mOption;
    }

    /**
     * On a fix with error code 0 and a non-null TOKEN_KEY, it posts the position from a new
     * thread. On any other code it logs the error code, info and detail, and after a successful
     * fix it logs an empty string.
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {

                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (location.getErrorCode() == 0) {
                    if (Constants.TOKEN_KEY != null) {
                        new Thread(new Runnable() {
                            public void run() {
                                Map<String, String> map = new HashMap<>();
                                // position is longitude then latitude joined by a comma, e.g.
                                // 116.4,39.9; orderUuid is added only while INDO_ORDER_UUID is
                                // non-empty.
                                map.put("position", location.getLongitude() + "," +
                                        location.getLatitude());
                                map.put("speed", String.valueOf(location.getSpeed()));
                                map.put("locationTime", String.valueOf(location.getTime()));
                                map.put("angle", String.valueOf(location.getBearing()));
                                if (!Constants.INDO_ORDER_UUID.isEmpty())
                                    map.put("orderUuid", Constants.INDO_ORDER_UUID);
                                map.put("accuracy", String.valueOf(location.getAccuracy()));
                                Log.d("para", map.toString());
                                // Failures are ignored and each response is closed to free its
                                // connection, so a lost report is not retried.
                                HttpUtils.doPost("https://api.example/dc/api/reportPosition", map, true, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        response.close();
                                    }
                                });
                            }
                        }).start();
                    }
                } else {
                    //定位失败
                    sb.append("定位失败" + "\n");
                    sb.append("错误码:" + location.getErrorCode() + "\n");
                    sb.append("错误信息:" + location.getErrorInfo() + "\n");
                    sb.append("错误描述:" + location.getLocationDetail() + "\n");
                }
                String result = sb.toString();

                Log.i("gcde", result);
            } else {
                Log.i("gcde", "定位失败，loc is null");
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of finishing, so the activity, its receiver and
        // the location client stay alive.
        moveTaskToBack(true);
    }

    // 这里直接用广播对dialog进行操作

    public void registerMessageReceiver() {
        // Registered with LocalBroadcastManager, so only broadcasts sent through that manager
        // inside this app's process reach the receiver.
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Parses KEY_EXTRAS as JSON and passes a non-null result to setButtonEvent; any exception on
     * the way, such as malformed JSON, is logged instead of being thrown.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    JSONObject ex = JSONObject.parseObject(intent.getStringExtra(KEY_EXTRAS));
                    Log.i("sda", message + "============" + extras);
                    if (ex != null) {
                        setButtonEvent(ex);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "push not shown", e);
            }
        }


    }

    private void initTipDialog() {
        // Needs tipOrderDialog to be built already; it caches every child view of the dialog
        // layout that setView fills. The close button stops the current sound and dismisses the
        // dialog.
        tipView = tipOrderDialog.getCustomView();
        closeBtn = (Button) tipView.findViewById(R.id.dialogseven_delete);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                media.stop();
                tipOrderDialog.dismiss();
            }
        });
        commBtn = (Button) tipView.findViewById(R.id.button5);
        dialogTag = (TextView) tipView.findViewById(R.id.dialog_seven_tag);
        useTime = (TextView) tipView.findViewById(R.id.use_time);
        carType = (TextView) tipView.findViewById(R.id.carType);
        departAdd = (TextView) tipView.findViewById(R.id.depart_add);
        terminiAdd = (TextView) tipView.findViewById(R.id.termini_add);
        flightNo = (TextView) tipView.findViewById(R.id.flightNo);
        flghtNoLayout = tipView.findViewById(R.id.flightNo_layout);
        tips = (TextView) tipView.findViewById(R.id.tips);
        tipsLayout = tipView.findViewById(R.id.tips_layout);
        price = (TextView) tipView.findViewById(R.id.price);
        cancelLayout = tipView.findViewById(R.id.cancel_layout);
        cancel = (TextView) tipView.findViewById(R.id.cancel);
        km = (TextView) tipView.findViewById(R.id.km);
        min = (TextView) tipView.findViewById(R.id.min);
        yuji = tipView.findViewById(R.id.yuji);
    }

    /**
     * Fills the order dialog from push fields. The yuji row shows only when both forecast and
     * distance are non-empty, while min and km are each written when their own value is present.
     * For example, forecast 12 with an empty distance sets the min text but keeps the row hidden.
     * The flight number, tip and cancel rows appear only with non-empty values.
     */
    private void setView(final JSONObject ex) {
        dialogTag.setText("订单号：" + ex.getString("orderCode"));
        useTime.setText(ex.getString("useTime"));
        carType.setText(ex.getString("carType"));
        departAdd.setText(ex.getString("departAdd"));
        terminiAdd.setText(ex.getString("terminiAdd"));
        price.setText("¥ " + ex.getString("price"));
        if (ex.getString("forecast") == null || ex.getString("forecast").length() == 0
                || ex.getString("distance") == null || ex.getString("distance").length() == 0) {
            yuji.setVisibility(View.GONE);
        } else {
            yuji.setVisibility(View.VISIBLE);
        }
        if (ex.getString("forecast") != null && ex.getString("forecast").length() > 0) {
            min.setText("预计时间：" + ex.getString("forecast") + "分钟");
        }
        if (ex.getString("distance") != null && ex.getString("distance").length() > 0) {
            km.setText("预计里程：" + ex.getString("distance") + "公里");
        }
        if (ex.getString("flightNo") != null && ex.getString("flightNo").length() > 0) {
            flghtNoLayout.setVisibility(View.VISIBLE);
            flightNo.setText(ex.getString("flightNo"));
        } else {
            flghtNoLayout.setVisibility(View.GONE);
        }
        if (ex.getString("tipDriver") != null && ex.getString("tipDriver").length() > 0) {
            tipsLayout.setVisibility(View.VISIBLE);
            tips.setText(ex.getString("tipDriver"));
        } else {
            tipsLayout.setVisibility(View.GONE);
        }
        if (ex.getString("cancel") != null && ex.getString("cancel").length() > 0) {
            cancelLayout.setVisibility(View.VISIBLE);
            cancel.setText(ex.getString("cancel"));
        } else {
            cancelLayout.setVisibility(View.GONE);
        }
        // Default listener that only dismisses; the new-order case in setButtonEvent replaces it
        // with the robJsjOrder request.
        commBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOrderDialog.dismiss();
            }
        });

    }

    /**
     * Every push type except JPUSH_TYPE_TIPS_ORTHER first refreshes the order dialog, makes sure
     * media exists, labels commBtn and stops any sound still playing. Each order case then plays
     * its own sound and shows the dialog. A pushType with no matching case only gets that refresh.
     */
    private void setButtonEvent(final JSONObject ex) {
        if (!ex.getInteger("pushType").equals(Constants.JPUSH_TYPE_TIPS_ORTHER)) {
            setView(ex);
            getMedia();
            commBtn.setText("收到");
            if (media.isPlaying()) {
                media.stop();
            }
        }
        switch (ex.getInteger("pushType")) {
            case Constants.JPUSH_TYPE_TIPS_ORTHER:
                // Rebuilds the notice dialog from its builder to take the push title. A non-null
                // detail makes the underlined text open that string as a URI with ACTION_VIEW;
                // otherwise the text is made invisible but keeps its space.
                commonDialog = commonDialog.getBuilder().title(ex.getString("title")).build();
                push_content.setText(ex.getString("content"));
                push_time.setText(ex.getString("push_time"));
                if (ex.getString("detail") != null) {
                    detail.setVisibility(View.VISIBLE);
                    detail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(ex.getString("detail"));
                            intent.setData(content_url);
                            startActivity(intent);
                        }
                    });
                } else {
                    detail.setVisibility(View.INVISIBLE);
                }
                commonDialog.show();
                break;
            case Constants.JPUSH_TYPE_ORDER_NEW:
                // Releasing before reassigning frees the previous player; the getMedia call above
                // means it is not null here.
                media.release();
                media = MediaPlayer.create(this, R.raw.new_order);
                media.start();
                tipOrderDialog.show();
                // Replaces the dismiss listener: a tap disables the button, shows a progress
                // dialog that cannot be cancelled, and posts the order uuid from a background
                // thread. Both callbacks forward the result to mHandler, which closes the dialogs.
                commBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        commBtn.setClickable(false);
                        progressDialog = new MaterialDialog.Builder(MainActivity.this)
                                .title("提示").content("抢单中...")
                                .progress(true, 0)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> map = new HashMap<>();
                                map.put("orderUUID", ex.getString("uuid"));
                                HttpUtils.doPost("https://api.example/dc/api/order/robJsjOrder", map, true, new Callback() {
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
                                        // The body is read here, off the main thread, and passed
                                        // on as a String, since an OkHttp response body can be
                                        // consumed only once.
                                        b.putString("responseBody", response.body().string());
                                        msg.setData(b);
                                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        }).start();
                    }

                });
                // Started right after the dialog opens, so the button stays disabled until
                // onFinish, even though the tap listener is already attached.
                mTime.start();
                break;
            // The cancel, reassignment and update cases only play their sound and show the dialog;
            // commBtn keeps the dismiss listener that setView set.
            case Constants.JPUSH_TYPE_ORDER_CANCEL:
                media.release();
                media = MediaPlayer.create(this, R.raw.cancel_order);
                media.start();
                tipOrderDialog.show();
                break;
            case Constants.JPUSH_TYPE_ORDER_REASS:
                media.release();
                media = MediaPlayer.create(this, R.raw.ass_order);
                media.start();
                tipOrderDialog.show();
                break;
            case Constants.JPUSH_TYPE_ORDER_UPDATE:
                media.release();
                media = MediaPlayer.create(this, R.raw.update_order);
                media.start();
                tipOrderDialog.show();
                break;

        }

    }

    /**
     * Static timer that drives the static commBtn. Each tick disables the button and shows the
     * whole seconds left, rounded up: 4500 ms gives 4500/1000+1 = 5, and 500 ms gives 1. onFinish
     * enables the button again and restores its label.
     */
    static class CountDownTime extends CountDownTimer {

        public CountDownTime(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            commBtn.setClickable(false);
            commBtn.setText((millisUntilFinished / 1000 + 1) + "");
        }

        @Override
        public void onFinish() {
            commBtn.setClickable(true);
            commBtn.setText("抢单");
        }

    }

}
