/*
 * Checks the login screen against the local test server. It covers that the launcher opens the
 * screen and that a good login starts MainActivity and stores the driver and token. It also covers
 * how field errors and server answer codes show, and that both an unreachable server and an error
 * page lead to the maintenance dialog. Each test starts from the base class's cleared token and
 * driver.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.talvizo.congtuo.dc.activity.LoginActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void launcherOpensTheLoginScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved from the manifest, so this shows that LoginActivity is the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals("手机号", ((EditText) login.findViewById(R.id.mobile)).getHint().toString());
    }

    @Test
    public void loginKeepsTokenAndDriverAndOpensMain() {
        Intent next = logIn(DRIVER, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("张伟", Constants.DRIVER_INFO.getDriverName());
        // The stored password equals the server's own field, not the typed 123456.
        assertEquals(server.driver(DRIVER).getString("password"), Constants.DRIVER_INFO.getPassword());
        // The token is also written to the dc.user preferences and must match the one held in
        // Constants.
        assertEquals(Constants.TOKEN_KEY, RuntimeEnvironment.getApplication()
                .getSharedPreferences("dc.user", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void emptyFieldsAreFlaggedAndNothingIsSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.account_login_in_button));
        assertEquals("请输入正确的手机号", ((EditText) login.findViewById(R.id.mobile)).getError().toString());
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.password)).getError().toString());
        // No dialog appears at all, not even the maintenance one that a failed request brings.
        assertNull(latestDialog());
    }

    @Test
    public void serverAnswerCodesShowOnTheFieldsOrInADialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.mobile);
        EditText password = login.findViewById(R.id.password);

        // An unknown number is answered with the same message the empty-field check gives.
        mobile.setText("13900000000");
        password.setText(PASSWORD);
        click(login.findViewById(R.id.account_login_in_button));
        waitFor(() -> mobile.getError() != null);
        assertEquals("请输入正确的手机号", mobile.getError().toString());

        mobile.setText(DRIVER);
        password.setText("654321");
        click(login.findViewById(R.id.account_login_in_button));
        waitFor(() -> password.getError() != null);
        assertEquals("密码错误", password.getError().toString());

        // A second account that exists but is not approved gets a dialog and no new screen.
        mobile.setText("13800000002");
        password.setText(PASSWORD);
        click(login.findViewById(R.id.account_login_in_button));
        waitForDialog("帐号未审核或审核未通过...");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void noServerOrAnErrorPageShowsTheMaintenanceDialog() throws Exception {
        // With no server listening, the request fails outright.
        server.stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.mobile)).setText(DRIVER);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        click(login.findViewById(R.id.account_login_in_button));
        // Closed here, so the next wait can only pass on a newly shown dialog.
        click(waitForDialog("服务器可能正在维护,请过会儿再试..."), DialogAction.NEGATIVE);

        // An HTML 503 is no JSON answer, so HttpUtils turns it into a failure that brings the same
        // dialog.
        answerEverything(503, "<html><body>503 Service Unavailable</body></html>");
        click(login.findViewById(R.id.account_login_in_button));
        waitForDialog("服务器可能正在维护,请过会儿再试...");
        // Exactly one request reached that server, so the second tap sent it once.
        assertEquals(1, answered.get());
    }
}
