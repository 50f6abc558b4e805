/*
 * Checks the user-centre tab against the test server: the driver's profile and service call, the
 * password change dialog with its checks, the order preferences dialog, and logout. Each test
 * opens the tab through openMe, which keeps the MainActivity in main for the other helpers. After
 * each action the server's state is read back through server.driver. Logout is checked by calling
 * the API directly with the old token.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.congtuo.dc.activity.LoginActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.utils.Constants;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;

public class UserCenterTest extends AppTestBase {
    /**
     * The password value the server holds for DRIVER at the start. Tests where a change is
     * rejected check that it is still this value.
     */
    private static final String OLD_SHA1 = "7C4A8D09CA3762AF61E59520943DC26494F8941B";
    /**
     * Set by openMe; every instance helper reads views from it, so openMe must run first.
     */
    private MainActivity main;

    @Test
    public void profileShowsTheDriverAndCallsService() {
        openMe();
        assertEquals("张伟", text(R.id.driver_name));
        assertEquals(DRIVER, text(R.id.mobile));
        assertEquals("沪A-D1234", text(R.id.carno));
        assertEquals("舒适型", text(R.id.cartype));
        assertEquals("示例汽车服务有限公司", text(R.id.company));
        // tokf starts a dial, not a call, to the service number. addus shows the
        // feature-in-development dialog.
        click(main.findViewById(R.id.tokf));
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02100000000", dial.getDataString());
        click(main.findViewById(R.id.addus));
        waitForDialog("功能开发中！！！");
    }

    @Test
    public void changedPasswordIsKeptAndLeadsToLoginAgain() {
        openMe();
        MaterialDialog pass = passwordDialog();
        submit(pass, PASSWORD, "654321", "654321");
        MaterialDialog done = waitForDialog("修改成功！");
        // For the new password the server keeps a 40-digit hex value, not the typed text. The
        // later login with 654321 shows that it matches.
        assertEquals("DD98BE5BB10EB910B73DA8C563C544212E79C563", server.driver(DRIVER).getString("password"));
        click(done, DialogAction.NEGATIVE);
        // Closing the success dialog also closes the password dialog, finishes the main screen and
        // opens login.
        assertFalse(pass.isShowing());
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), logIn(DRIVER, "654321").getComponent().getClassName());
    }

    @Test
    public void badPasswordEntriesAreFlaggedAndNothingIsSent() {
        openMe();
        MaterialDialog pass = passwordDialog();
        // The checks run in this order: missing old password, new one under 6 characters, missing
        // confirmation, and a mismatch flagged on newPass, not viPass. Last comes an old password
        // that is not the driver's.
        submit(pass, "", "654321", "654321");
        assertEquals("请输入原密码", error(pass, R.id.oldPass));
        submit(pass, PASSWORD, "65432", "65432");
        assertEquals("新密码至少要6位", error(pass, R.id.newPass));
        submit(pass, PASSWORD, "654321", "");
        assertEquals("请输入确认密码", error(pass, R.id.viPass));
        submit(pass, PASSWORD, "654321", "654322");
        assertEquals("两次密码不一样", error(pass, R.id.newPass));
        submit(pass, "111111", "654321", "654321");
        assertEquals("原密码不正确！", error(pass, R.id.oldPass));
        // After all five tries no other dialog has opened, the dialog stays up, and the stored
        // password is unchanged.
        assertSame(pass, latestDialog());
        assertTrue(pass.isShowing());
        assertEquals(OLD_SHA1, server.driver(DRIVER).getString("password"));
    }

    @Test
    public void orderPreferencesComeFromAndGoToTheServer() throws Exception {
        openMe();
        View config = configDialog();
        // The box order fixes the string checked() builds: six product boxes, then two car type
        // boxes.
        int[] boxes = {R.id.p_jj, R.id.p_sj, R.id.p_jhc, R.id.p_shc, R.id.p_jmt, R.id.p_smt, R.id.c_jj, R.id.c_ss};
        // At first p_jj, p_sj, p_jhc and c_ss are ticked. c_ss cannot be clicked, and the other
        // three car boxes are hidden.
        assertEquals("11100001", checked(config, boxes));
        CheckBox own = config.findViewById(R.id.c_ss);
        assertFalse(own.isClickable());
        for (int id : new int[] {R.id.c_sw, R.id.c_hh, R.id.c_hhsw}) {
            assertEquals(View.GONE, config.findViewById(id).getVisibility());
        }
        // Each click toggles a box, so p_jhc goes off and p_shc, p_smt and c_jj go on.
        for (int id : new int[] {R.id.p_jhc, R.id.p_shc, R.id.p_smt, R.id.c_jj}) {
            click(config.findViewById(id));
        }
        click(config.findViewById(R.id.config_set));
        click(waitForDialog("设置成功！"), DialogAction.NEGATIVE);
        // The ticked product boxes are the 1st, 2nd, 4th and 6th, sent as 1001,1002,1004,1006. The
        // two ticked car boxes are sent as 1010,1020. Reopening then shows 11010111.
        assertEquals("1001,1002,1004,1006", server.driver(DRIVER).getString("productId"));
        assertEquals("1010,1020", server.driver(DRIVER).getString("carType"));

        config = configDialog();
        assertEquals("11010111", checked(config, boxes));
        // Unticking the four remaining products leaves none. That is refused with a dialog, the
        // server keeps its old list, and the set button stays enabled.
        for (int id : new int[] {R.id.p_jj, R.id.p_sj, R.id.p_shc, R.id.p_smt}) {
            click(config.findViewById(id));
        }
        click(config.findViewById(R.id.config_set));
        waitForDialog("请至少选择一个产品类型！");
        assertTrue(config.findViewById(R.id.config_set).isEnabled());
        assertEquals("1001,1002,1004,1006", server.driver(DRIVER).getString("productId"));

        Constants.DRIVER_INFO.setCarTypeId("1040"); // a car type that no box stands for
        config = configDialog();
        // With a car type no box stands for, c_ss can be clicked too. Clearing both car boxes
        // sends an empty car type list.
        click(config.findViewById(R.id.c_jj));
        click(config.findViewById(R.id.c_ss));
        click(config.findViewById(R.id.config_set));
        waitForDialog("设置成功！");
        assertEquals("", server.driver(DRIVER).getString("carType"));

        // The answer comes after the driver has gone to another tab.
        answerEverything(502, "<html><body>502 Bad Gateway</body></html>");
        // tingdan asks for the preferences, then my_order switches tab before the failing answer
        // is awaited as the second one.
        main.findViewById(R.id.tingdan).performClick();
        main.findViewById(R.id.my_order).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        afterAnswer(() -> answered.get() == 2);
    }

    @Test
    public void logoutDropsTheTokenAndOpensLogin() throws Exception {
        openMe();
        // The token works before logout and gets returnCode 911 after, so logout ends it on the
        // server and not only in the app.
        String token = Constants.TOKEN_KEY;
        assertTrue(call(token).getBooleanValue("ok"));
        click(main.findViewById(R.id.logout));
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main screen finishes only after the positive button's work, so the test polls for
        // it.
        waitFor(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(911, call(token).getIntValue("returnCode"));
    }

    private void openMe() {
        main = startMain(DRIVER);
        click(main.findViewById(R.id.user_center));
    }

    private MaterialDialog passwordDialog() {
        click(main.findViewById(R.id.modifypass));
        return (MaterialDialog) latestDialog();
    }

    private static void submit(MaterialDialog pass, String old, String neu, String confirm) {
        // Fills all three fields and clears their errors first, so an error read afterwards comes
        // from this submission only.
        String[] texts = {old, neu, confirm};
        int[] ids = {R.id.oldPass, R.id.newPass, R.id.viPass};
        for (int i = 0; i < 3; i++) {
            TextView field = (TextView) pass.findViewById(ids[i]);
            field.setText(texts[i]);
            field.setError(null);
        }
        click(pass, DialogAction.POSITIVE);
    }

    private static String error(MaterialDialog pass, int id) {
        CharSequence error = ((TextView) pass.findViewById(id)).getError();
        // Gives null when the field shows no error.
        return error == null ? null : error.toString();
    }

    /** Taps 听单设置 and returns the preferences dialog's view once it shows. */
    private View configDialog() {
        click(main.findViewById(R.id.tingdan));
        // Waits for a showing dialog whose preferences view, holding config_set, is in place, not
        // just for any dialog.
        waitFor(() -> latestDialog() instanceof MaterialDialog && latestDialog().isShowing()
                && ((MaterialDialog) latestDialog()).getCustomView() != null
                && ((MaterialDialog) latestDialog()).getCustomView().findViewById(R.id.config_set) != null);
        return ((MaterialDialog) latestDialog()).getCustomView();
    }

    private static String checked(View config, int[] ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // One character per box, in the order of ids: 1 for ticked, 0 for not.
            s.append(((CheckBox) config.findViewById(id)).isChecked() ? '1' : '0');
        }
        return s.toString();
    }

    private JSONObject call(String token) throws Exception {
        // Posts the token as a form field straight to getDriverConfig with a new client, bypassing
        // the app, and parses the body as JSON.
        return JSON.parseObject(new OkHttpClient().newCall(new Request.Builder().url(server.getUrl() + "/dc/api/getDriverConfig")
                .post(new FormBody.Builder().add("token", token).build()).build()).execute().body().string());
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
