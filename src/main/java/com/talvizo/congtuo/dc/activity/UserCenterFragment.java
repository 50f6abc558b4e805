/*
 * Shows the logged-in driver's profile and offers five buttons: dial a support number, edit which
 * product and car types the driver accepts, change the password, show a notice, and log out. Each
 * network action starts a Thread that calls HttpUtils.doPost; its OkHttp callbacks touch no views,
 * they copy the response body into a Message for mHandler, which does all UI work on its own
 * looper. Driver data come from the shared Constants.DRIVER_INFO, while the accepted product and
 * car type codes live in Constants.ps and Constants.cs as comma-joined strings. These strings are
 * read when the config dialog opens and rewritten after a successful save, so the config flow must
 * run in order: fetch reply, build configDialog, initConfigView, show.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.carbs.android.avatarimageview.library.AvatarImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.EncryptUtils;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.Driver;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserCenterFragment extends Fragment {
    /**
     * Password fields of the change-password dialog, looked up again on every positive click,
     * because the views exist only inside that dialog's custom layout.
     */
    private TextView oldPass;
    private TextView newPass;
    private TextView viPass;
    /**
     * Change-password dialog, kept in a field so the cancel button and the success callback in
     * mHandler can dismiss it.
     */
    private MaterialDialog dialog;
    /**
     * Non-cancelable spinner shown during logout; mHandler dismisses it on every message while it
     * is non-null, so a failed logout also clears it.
     */
    private MaterialDialog progressDialog;
    /**
     * Same object as Constants.DRIVER_INFO; its getPassword value is compared with the SHA-1 of
     * the typed old password.
     */
    private Driver driver;
    /**
     * Message codes for the config save and fetch replies, handled in mHandler next to the shared
     * Constants codes.
     */
    private static final int CONFIG_SET = 1223;
    private static final int CONFIG_GET = 1224;
    private View configView;
    /**
     * Static, so it outlives this fragment instance; initConfigView reads its custom view, so it
     * must be built before that call.
     */
    public static MaterialDialog configDialog;
    private Button tokf;
    /**
     * Save button of the config dialog; disabled while a save is pending and re-enabled on a
     * validation error, a network failure or a rejected save.
     */
    private Button btn;
    private CheckBox p_jj, p_sj, p_jhc, p_shc, p_jmt, p_smt;
    private CheckBox c_jj, c_ss, c_sw, c_hh, c_hhsw;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        StyledDialog.init(getContext());
        View view = inflater.inflate(R.layout.fragment_user_center, null);
        AvatarImageView aiv = (AvatarImageView) view.findViewById(R.id.item_avatar);
        driver = Constants.DRIVER_INFO;
        // The avatar shows the first character of the driver name and uses the full name as the
        // color seed; substring(0,1) requires a name of at least one character.
        aiv.setTextAndColorSeed(Constants.DRIVER_INFO.getDriverName().substring(0,1),Constants.DRIVER_INFO.getDriverName());
        Button tingdan = (Button) view.findViewById(R.id.tingdan);
        Button motifyPass = (Button) view.findViewById(R.id.modifypass);
        Button addUs = (Button) view.findViewById(R.id.addus);
        Button logout = (Button) view.findViewById(R.id.logout);
        TextView driverName = (TextView) view.findViewById(R.id.driver_name);
        TextView mobile = (TextView) view.findViewById(R.id.mobile);
        TextView carno = (TextView) view.findViewById(R.id.carno);
        TextView cartype = (TextView) view.findViewById(R.id.cartype);
        TextView company = (TextView) view.findViewById(R.id.company);
        tokf = (Button) view.findViewById(R.id.tokf);


        tokf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in and leaves it to the user
                // to place the call.
                intent.setAction(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + "02100000000");
                intent.setData(data);
                startActivity(intent);
            }
        });
        driverName.setText(Constants.DRIVER_INFO.getDriverName());
        mobile.setText(Constants.DRIVER_INFO.getDriverMobile());
        // Plate shown as area and number joined by a hyphen, e.g. area "A" and number "12345" give
        // "A-12345".
        carno.setText(Constants.DRIVER_INFO.getCarNoArea()+"-"+Constants.DRIVER_INFO.getCarNo());
        cartype.setText(Constants.DRIVER_INFO.getCarTypeName());
        company.setText(Constants.DRIVER_INFO.getCompanyName());

        tingdan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改产品及车辆类型
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String ,String> map = new HashMap<>();
                        HttpUtils.doPost("https://api.example/dc/api/getDriverConfig", map, true, new Callback() {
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
                                // The body is read to a String here on the callback thread, since
                                // mHandler only receives the Bundle, not the Response.
                                b.putString("responseBody", response.body().string());
                                msg.setData(b);
                                msg.what = CONFIG_GET;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                }).start();

            }
        });
        motifyPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoDismiss(false) keeps the dialog open when validation fails, which is why the
                // negative button has to call dismiss itself.
                dialog = new MaterialDialog.Builder(getContext())
                        .title("修改密码")
                        .customView(R.layout.modifypass_view, true)
                        .positiveText("确定")
                        .autoDismiss(false)
                        .negativeText(android.R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                oldPass = (TextView) materialDialog.findViewById(R.id.oldPass);
                                newPass = (TextView) materialDialog.findViewById(R.id.newPass);
                                viPass = (TextView) materialDialog.findViewById(R.id.viPass);
                                // Checks run in order and stop at the first failure: old password
                                // present, new password at least 6 characters, confirmation
                                // present, confirmation equals new, then SHA-1 of old equals the
                                // stored hash. A new password "12345" stops at the second check
                                // with the error on newPass.
                                if (oldPass.getText().length() == 0) {
                                    oldPass.setError("请输入原密码");
                                    oldPass.requestFocus();
                                } else if (newPass.getText().length() < 6) {
                                    newPass.setError("新密码至少要6位");
                                    newPass.requestFocus();
                                } else if (viPass.getText().length() == 0) {
                                    viPass.setError("请输入确认密码");
                                    viPass.requestFocus();
                                } else if (!viPass.getText().toString().equals(newPass.getText().toString())) {
                                    // On a mismatch the error goes on newPass, not viPass, and
                                    // focus moves there.
                                    newPass.setError("两次密码不一样");
                                    newPass.requestFocus();
                                } else if (!EncryptUtils.encryptSHA1ToString(oldPass.getText().toString()).equals(driver.getPassword())) {
                                    oldPass.setError("原密码不正确！");
                                    oldPass.requestFocus();
                                } else {
                                    //密码正确,开始修改密码啦~~~
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String ,String> map = new HashMap<>();
                                            // The request sends the stored hash as oldPass and the
                                            // SHA-1 of the new password, so the plain text never
                                            // goes into the map.
                                            map.put("oldPass",driver.getPassword());
                                            map.put("newPass",EncryptUtils.encryptSHA1ToString(newPass.getText().toString()));
                                            HttpUtils.doPost("https://api.example/dc/api/modifyPass", map, true, new Callback() {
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
                                                    // The reply goes to HANDLER_CODE_MODIFYPASS_SUCCESS,
                                                    // where the "ok" field decides between the failure
                                                    // dialog and the success dialog that sends the user
                                                    // to log in again.
                                                    msg.what = Constants.HANDLER_CODE_MODIFYPASS_SUCCESS;
                                                    mHandler.sendMessage(msg);
                                                }
                                            });
                                        }
                                    }).start();

                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                dialog.dismiss();
                            }
                        })
                        .build();
                dialog.show();

            }
        });

        addUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title("提示")
                        .content("功能开发中！！！")
                        .negativeText("我知道了")
                        .show();
            }
        });



        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first button ("确定") runs onFirst and starts logout; the second button does
                // nothing, and the alert closes.
                StyledDialog.buildMdAlert("提示", "确定要退出登录吗？", new MyDialogListener() {
                    @Override
                    public void onFirst() {
                        // Shown before the request starts and non-cancelable, so the user cannot
                        // act again until mHandler gets a reply and dismisses it.
                        progressDialog = new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("退出中...").progress(true, 0).canceledOnTouchOutside(false).cancelable(false)
                                .show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String ,String> map = new HashMap<>();
                                HttpUtils.doPost("https://api.example/dc/api/logout", map, true, new Callback() {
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
                                        // Logout reuses HANDLER_CODE_SERVICE_SUCCESS; in mHandler
                                        // that code means an "ok" reply ends at LoginActivity and
                                        // this activity finishes.
                                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS;
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        }).start();
                    }
                    @Override
                    public void onSecond() {

                    }
                }).setBtnSize(20).setBtnText("确定","取消").show();
            }
        });

        return view;
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages sent from OkHttp callback threads are handled there and the dialogs and views
     * change on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A reply can come after the fragment is detached; getContext and getActivity are then
            // null, so the message is dropped before any dialog is built.
            if (!isAdded()) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS:
                    // fastjson parses the body; getBoolean("ok") is unboxed in the if, so the
                    // reply must carry an "ok" field.
                    JSONObject in = JSON.parseObject(msg.getData().getString("responseBody"));
                    if(in.getBoolean("ok")){
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }else{
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("服务器可能正在维护,请过会儿再试...")
                                .negativeText("我知道了")
                                .show();
                    }

                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_DETAIL:
                    JSON.parseObject(msg.getData().getString("responseBody"));
                    progressDialog.dismiss();
                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER:
                    progressDialog.dismiss();
                    break;
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    // btn is null until the config dialog has been opened once; when it exists, a
                    // failed save re-enables it so the user can retry.
                    if(btn!=null){
                        btn.setEnabled(true);
                    }
                    new MaterialDialog.Builder(getContext())
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    break;

                case Constants.HANDLER_CODE_MODIFYPASS_SUCCESS:
                    JSONObject out = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (!out.getBoolean("ok")) {
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("修改失败,请过会儿再试...")
                                .negativeText("我知道了")
                                .show();
                    } else {
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("修改成功！")
                                .negativeText("我知道了")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        // Closes the change-password dialog, which stayed open
                                        // because of autoDismiss(false), then returns to
                                        // LoginActivity and finishes this activity so the user
                                        // logs in with the new password.
                                        UserCenterFragment.this.dialog.dismiss();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                })
                                .show();
                    }
                    break;

                case CONFIG_GET:
                    JSONObject ge = JSON.parseObject(msg.getData().getString("responseBody"));
                    if(ge.getBoolean("ok")){
                        // When "res" is missing, Constants.ps and Constants.cs keep their earlier
                        // values and the dialog is prefilled from those.
                        if(ge.getJSONObject("res")!=null){
                            Constants.ps = ge.getJSONObject("res").getString("productId");
                            Constants.cs = ge.getJSONObject("res").getString("carType");
                        }
                        // Built but not shown until initConfigView has bound and prefilled its
                        // checkboxes from the custom view.
                        configDialog = new MaterialDialog.Builder(getContext())
                                .autoDismiss(false)
                                .customView(R.layout.driver_config_dialog,false)
                                .build();
                        initConfigView();
                        configDialog.show();
                    }
                    break;
                case CONFIG_SET:
                    JSONObject set = JSON.parseObject(msg.getData().getString("responseBody"));
                    if(set.getBoolean("ok")){
                        // psb always holds at least one code here, because the save click only
                        // sends a request when a product box is checked. "1001,1003," is trimmed
                        // to "1001,1003". An empty csb becomes "".
                        Constants.ps = psb.substring(0,psb.length()-1);
                        Constants.cs = csb.length() == 0 ? "" : csb.substring(0,csb.length()-1);
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("设置成功！")
                                .negativeText("我知道了")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        // The config dialog closes only after a successful save;
                                        // btn stays disabled, and the next fetch builds a new
                                        // dialog.
                                        configDialog.dismiss();
                                    }
                                })
                                .show();
                    }else{
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("修改失败,请过会儿再试...")
                                .negativeText("我知道了")
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                        // After a rejected save the button is re-enabled only when
                                        // the user taps the notice, so no second save starts while
                                        // the notice is showing.
                                        btn.setEnabled(true);
                                    }
                                })
                                .show();
                    }
                    break;

            }
        }
    };

    /**
     * Code lists built at the last save tap. They are read by the worker thread for the request
     * and later by CONFIG_SET to update Constants, and keeping btn disabled stops a new tap from
     * replacing them in between.
     */
    private StringBuffer psb,csb;
    private void initConfigView(){
        configView = configDialog.getCustomView();
        btn = configView.findViewById(R.id.config_set);
        p_jj = configView.findViewById(R.id.p_jj);
        p_sj = configView.findViewById(R.id.p_sj);
        p_jhc = configView.findViewById(R.id.p_jhc);
        p_shc = configView.findViewById(R.id.p_shc);
        p_jmt = configView.findViewById(R.id.p_jmt);
        p_smt = configView.findViewById(R.id.p_smt);
        c_jj = configView.findViewById(R.id.c_jj);
        c_ss = configView.findViewById(R.id.c_ss);
        c_sw = configView.findViewById(R.id.c_sw);
        c_hh = configView.findViewById(R.id.c_hh);
        c_hhsw = configView.findViewById(R.id.c_hhsw);

        // Prefill uses String.contains on the comma-joined list, so "1010,1030" checks c_jj and
        // c_hh; each check is a substring test, not an exact item match.
        if(Constants.cs!=null) {
            if (Constants.cs.contains("1000")) {
                c_hhsw.setChecked(true);
            }
            if (Constants.cs.contains("1010")) {
                c_jj.setChecked(true);
            }
            if (Constants.cs.contains("1020")) {
                c_ss.setChecked(true);
            }
            if (Constants.cs.contains("1030")) {
                c_hh.setChecked(true);
            }
            if (Constants.cs.contains("1050")) {
                c_sw.setChecked(true);
            }
        }

        if(Constants.ps!=null) {
            if (Constants.ps.contains("1001")) {
                p_jj.setChecked(true);
            }
            if (Constants.ps.contains("1002")) {
                p_sj.setChecked(true);
            }
            if (Constants.ps.contains("1003")) {
                p_jhc.setChecked(true);
            }
            if (Constants.ps.contains("1004")) {
                p_shc.setChecked(true);
            }
            if (Constants.ps.contains("1005")) {
                p_jmt.setChecked(true);
            }
            if (Constants.ps.contains("1006")) {
                p_smt.setChecked(true);
            }
        }

        // The driver's own car type always ends checked and locked, even when the saved list
        // leaves it out. Some larger codes are hidden, e.g. "1020" locks c_ss and hides c_sw, c_hh
        // and c_hhsw, while c_jj stays visible. An unmatched id changes nothing.
        switch(Constants.DRIVER_INFO.getCarTypeId()){
            case "1000":
                c_hhsw.setChecked(true);
                c_hhsw.setClickable(false);
                break;
            case "1010":
                c_jj.setChecked(true);
                c_jj.setClickable(false);
                c_ss.setVisibility(View.GONE);
                c_sw.setVisibility(View.GONE);
                c_hh.setVisibility(View.GONE);
                c_hhsw.setVisibility(View.GONE);
                break;
            case "1020":
                c_ss.setChecked(true);
                c_ss.setClickable(false);
                c_sw.setVisibility(View.GONE);
                c_hh.setVisibility(View.GONE);
                c_hhsw.setVisibility(View.GONE);
                break;
            case "1030":
                c_hh.setChecked(true);
                c_hh.setClickable(false);
                c_hhsw.setVisibility(View.GONE);
                c_sw.setVisibility(View.GONE);
                break;
            case "1050":
                c_sw.setChecked(true);
                c_sw.setClickable(false);
                c_hhsw.setVisibility(View.GONE);
                c_hh.setVisibility(View.GONE);
                break;

        }

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block a second save while the request is pending; every path
                // that does not end in success turns it back on.
                btn.setEnabled(false);
                // Rebuilt on each tap in a fixed box order, each code followed by a comma; product
                // codes go up in order, car codes go 1010, 1020, 1050, 1030, 1000. Checking c_hh
                // and c_jj gives "1010,1030,".
                psb = new StringBuffer();
                if(p_jj.isChecked()){
                    psb.append("1001,");
                }
                if(p_sj.isChecked()){
                    psb.append("1002,");
                }
                if(p_jhc.isChecked()){
                    psb.append("1003,");
                }
                if(p_shc.isChecked()){
                    psb.append("1004,");
                }
                if(p_jmt.isChecked()){
                    psb.append("1005,");
                }
                if(p_smt.isChecked()){
                    psb.append("1006,");
                }
                csb = new StringBuffer();
                if(c_jj.isChecked()){
                    csb.append("1010,");
                }
                if(c_ss.isChecked()){
                    csb.append("1020,");
                }
                if(c_sw.isChecked()){
                    csb.append("1050,");
                }
                if(c_hh.isChecked()){
                    csb.append("1030,");
                }
                if(c_hhsw.isChecked()){
                    csb.append("1000,");
                }
                boolean iscan = true;
                // At least one product type is required; car types may all be off, which sends
                // carType as "".
                if(psb.length()==0){
                    new MaterialDialog.Builder(getContext())
                            .title("提示")
                            .content("请至少选择一个产品类型！")
                            .negativeText("我知道了")
                            .show();
                    iscan=false;
                    btn.setEnabled(true);
                }
                if(iscan){
                    //提交新的修改的信息
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String ,String> map = new HashMap<>();
                            // Drops the trailing comma; psb.length() is at least 5 here because
                            // the empty case never reaches this thread.
                            map.put("productId",psb.substring(0,psb.length()-1));
                            map.put("carType",csb.length() == 0 ? "" : csb.substring(0,csb.length()-1));
                            HttpUtils.doPost("https://api.example/dc/api/setDriverConfig", map, true, new Callback() {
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
                                    // The reply goes to CONFIG_SET, which reads the same psb and
                                    // csb to update Constants.ps and Constants.cs after an "ok"
                                    // reply.
                                    msg.what = CONFIG_SET;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    }).start();

                }

            }
        });
    }

}
