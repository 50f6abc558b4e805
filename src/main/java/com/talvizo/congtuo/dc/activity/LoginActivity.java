/*
 * Shows a login form, checks that the mobile number and password are not empty, then posts the
 * credentials and device details to a login endpoint from a background thread. The HTTP callback
 * never touches views; it packs the outcome into a Message for mHandler, which runs the UI
 * reactions on the main thread. A failed login marks a form field or shows a dialog, depending on
 * the server's return code. A successful login stores the token and driver JSON in
 * SharedPreferences and in static Constants fields, opens MainActivity and finishes this screen.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.Utils;
import com.githang.statusbar.StatusBarCompat;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.Driver;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends AppCompatActivity {

    private EditText mMobileView;
    private EditText mPasswordView;
    private CheckBox mCheckBox;
    /**
     * Built in attemptLogin just before login starts; both handler message kinds dismiss it, so it
     * must exist before any message arrives.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 初始化推送
        JPushInterface.init(getApplicationContext());
        // Push is initialized before anything else because login later asks JPush for the
        // registration ID sent to the server.
        super.onCreate(savedInstanceState);
        // 初始化工具类
        Utils.init(getApplication());
        setContentView(R.layout.activity_login);
        // 设置状态栏颜色
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.common_white), true);
        // Set up the login form.
        mMobileView = (EditText) findViewById(R.id.mobile);
        mPasswordView = (EditText) findViewById(R.id.password);
        // Views are bound here, and attemptLogin reads them on each click.
        mCheckBox = (CheckBox) findViewById(R.id.is_remember_me);

        Button mLoginButton = (Button) findViewById(R.id.account_login_in_button);
        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

    }

    /**
     * Validates the login form and starts the login request.
     * If fields are missing, the errors are presented and no
     * login attempt is made.
     */
    private void attemptLogin() {

        // Reset errors.
        mMobileView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String mobile = mMobileView.getText().toString();
        String password = mPasswordView.getText().toString();
        String isRememberMe = String.valueOf(mCheckBox.isChecked());

        // Password is checked before mobile, so when both are empty both fields show errors and
        // focus ends on the mobile field.
        boolean cancel = false;
        View focusView = null;

        // Check that a password was entered.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check that a mobile number was entered.
        if (TextUtils.isEmpty(mobile)) {
            mMobileView.setError(getString(R.string.error_invalid_mobile));
            focusView = mMobileView;
            cancel = true;
        }

        if (cancel) {
            // focusView is non-null here, because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {
            // 显示登录中
            progressDialog = new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("登录中...")
                    .progress(true, 0)
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
            login(mobile, password, isRememberMe);
        }
    }

    /**
     * Builds the request off the main thread; results come back only through mHandler messages,
     * never by touching views directly.
     */
    private void login(final String mobile, final String password, final String isRememberMe) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("mobile", mobile);
                // The password is sent as a SHA-1 hex string, and isRememberMe arrives as the text
                // "true" or "false".
                map.put("password", EncryptUtils.encryptSHA1ToString(password));
                map.put("rid", JPushInterface.getRegistrationID(LoginActivity.this));
                map.put("sdk", String.valueOf(DeviceUtils.getSDKVersionCode()));
                map.put("model", DeviceUtils.getModel());
                map.put("imel", "k");
                map.put("version", String.valueOf(Constants.APP_VERSION));
                map.put("isRememberMe", isRememberMe);
                // 日志中不输出密码
                Map<String, String> logMap = new HashMap<>(map);
                logMap.remove("password");
                Log.d("para",logMap.toString());
                // 发送请求
                HttpUtils.doPost("https://login-server.example/dc/api/login", map, false, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d("requestUrl","Fail");
                        // A network failure becomes HANDLER_CODE_SERVICE_FAIL with no data.
                        Message msg = new Message();
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        // The body is read into a String here because only the Bundle reaches the
                        // handler. Any response that arrives, whatever its HTTP status, is sent as
                        // SERVICE_SUCCESS and judged later by its JSON "ok" flag.
                        b.putString("responseBody",response.body().string());
                        msg.setData(b);
                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper and can
     * update views and dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS:
                    JSONObject jo = JSON.parseObject(msg.getData().getString("responseBody"));
                    // 错误码提示
                    if (!jo.getBoolean("ok")) {
                        progressDialog.dismiss();
                        if (jo.getInteger("returnCode") == 1001) {
                            mMobileView.setError(getString(R.string.error_invalid_mobile));
                            mMobileView.requestFocus();
                            LoginActivity.this.getWindow().setSoftInputMode(512);
                        } else if (jo.getInteger("returnCode") == 1002) {
                            mPasswordView.setError(getString(R.string.error_invalid_password));
                            mPasswordView.requestFocus();
                        } else if (jo.getInteger("returnCode") == 1003) {
                            mPasswordView.setError(getString(R.string.error_incorrect_password));
                            mPasswordView.requestFocus();
                        } else if (jo.getInteger("returnCode") == 1004) {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title("提示")
                                    .content("帐号未审核或审核未通过...")
                                    .negativeText("我知道了")
                                    .show();
                        } else if (jo.getInteger("returnCode") == 1099) {
                            new MaterialDialog.Builder(LoginActivity.this)
                                    .title("提示")
                                    .content("未知错误请联系客服...")
                                    .negativeText("我知道了")
                                    .show();
                        }
                        // Returning here skips the token storage and navigation below.
                        return;
                    }
                    progressDialog.dismiss();

                    // 将token存入到本地
                    SharedPreferences sp = getSharedPreferences("dc.user", MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("token", jo.getString("res"));
                    edit.putString("dc.driver", jo.getString("total"));
                    edit.commit();

                    // Static fields give the rest of the app the driver and token without
                    // rereading preferences.
                    Constants.DRIVER_INFO = JSON.parseObject(jo.getString("total"),Driver.class);
                    Constants.TOKEN_KEY = jo.getString("res");
                    //启动主页面
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    // 结束登录
                    LoginActivity.this.finish();
                    break;
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    // The progress dialog is replaced by a maintenance notice; the form stays
                    // filled so the user can retry.
                    progressDialog.dismiss();
                    new MaterialDialog.Builder(LoginActivity.this)
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                default:
                    break;
            }
        }
    };
}
