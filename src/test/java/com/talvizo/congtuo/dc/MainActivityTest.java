/*
 * Robolectric tests for the driver's main screen, covering tab switching, refused location
 * permissions and the link to app settings, GPS reports tied to the order in progress, and push
 * messages that open order and notice dialogs. orderPush builds push extras from the test server's
 * record of an order, and push delivers them as a broadcast, then idles the main looper so the
 * receiver and its dialog have run before any assertion. The tests read the shared static dialogs
 * MainActivity.tipOrderDialog and MainActivity.commonDialog after each push. The last test checks
 * that the media player, location requests and receivers stay consistent across pause, stop and
 * destroy.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.activity.MyOrderFragment;
import com.talvizo.congtuo.dc.activity.OrderHallFragment;
import com.talvizo.congtuo.dc.activity.UserCenterFragment;

import cn.jpush.android.api.JPushInterface;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

public class MainActivityTest extends AppTestBase {

    /**
     * The Robolectric application; its shadow denies permissions, and the same object sends the
     * push broadcasts and opens the preferences and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsSwitchAndRefusedPermissionsLeadToSettings() {
        Intent toMain = logIn(DRIVER, PASSWORD);
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Permissions are denied before setup so that the activity's startup check fails and
        // records a request, which the next line reads back.
        shadowOf(app).denyPermissions(location);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Both location permissions are expected in a single request, in this order.
        assertArrayEquals(location, asked.requestedPermissions);

        assertTrue(tab(main) instanceof OrderHallFragment);
        click(main.findViewById(R.id.my_order));
        assertTrue(tab(main) instanceof MyOrderFragment);
        click(main.findViewById(R.id.user_center));
        assertTrue(tab(main) instanceof UserCenterFragment);
        click(main.findViewById(R.id.order_hall));
        assertTrue(tab(main) instanceof OrderHallFragment);

        int denied = PackageManager.PERMISSION_DENIED;
        // The refusal reuses the request code and permission array the activity asked with, so its
        // own handler takes the denied path and shows the settings dialog.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {denied, denied});
        click(waitForDialog("当前应用缺少必要的权限，请点击设置→权限管理，依次检查获取位置、读写手机存储、获取手机状态等权限是否授予！"),
                DialogAction.POSITIVE);
        // The positive button of that dialog must open this package's application details page,
        // identified by the "package:" URI.
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void locationFixIsReportedWithTheOrderInProgressAndIntervalFollowsIt() {
        // Writes "a2" under the same preferences file and key that OrderFlowTest.kept reads, so
        // the activity starts as if order a2 were in progress.
        app.getSharedPreferences("dc.jsjFlow", Context.MODE_PRIVATE).edit().putString("indouuid", "a2").commit();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        startMain(DRIVER);
        // While an order is in progress, GPS is requested every 60000 ms.
        assertEquals(60000, interval(lm));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.194);
        fix.setLongitude(121.328);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(8f);
        shadowOf(lm).simulateLocation(fix);
        // The track array is fetched once and then polled, so the wait can only succeed if the
        // server appends to this same JSONArray instance.
        JSONArray track = server.order("a2").getJSONArray("track");
        waitFor(() -> track.size() == 1);
        // Positions are stored longitude first: latitude 31.194 and longitude 121.328 become
        // "121.328,31.194".
        assertEquals("121.328,31.194", server.driver(DRIVER).getString("position"));
        assertEquals("121.328,31.194", track.getJSONObject(0).getString("position"));

        // With no order in progress the interval is 180000 ms, and it returns to 60000 ms once the
        // next order starts; interval() idles the looper first so the re-registration has run.
        MainActivity.startDefaultOption(); // the order ended
        assertEquals(180000, interval(lm));
        MainActivity.startIndoOption(); // the next one started
        assertEquals(60000, interval(lm));
    }

    @Test
    public void newOrderPushCountsDownThenRobsTheOrder() {
        MainActivity main = startMain(DRIVER);
        JSONObject order = server.order("h01");
        // The test expects type 10 to open the new-order dialog with a rob button; the order
        // fields come from the server record through orderPush.
        push(orderPush(10, "h01"));
        MaterialDialog tip = MainActivity.tipOrderDialog;
        assertTrue(tip.isShowing());
        View v = tip.getCustomView();
        assertEquals("订单号：" + order.getString("orderCode"), text(v, R.id.dialog_seven_tag));
        assertEquals(order.getString("useTime"), text(v, R.id.use_time));
        // The car type shown comes from the server's carTypeName field, which orderPush copies
        // into the push under the key carType.
        assertEquals("舒适型", text(v, R.id.carType));
        assertEquals("虹桥机场T2", text(v, R.id.depart_add));
        assertEquals("人民广场", text(v, R.id.termini_add));
        assertEquals("¥ 180", text(v, R.id.price));
        // Time and distance are the fixed forecast "45" and distance "23" that orderPush adds.
        assertEquals("预计时间：45分钟", text(v, R.id.min));
        assertEquals("预计里程：23公里", text(v, R.id.km));
        assertEquals("MU5101", text(v, R.id.flightNo));
        // The order sound must be playing and must be loaded from the new-order raw resource.
        assertTrue(main.getMedia().isPlaying() && R.raw.new_order == shadowOf(main.getMedia()).getSourceResId());

        Button rob = v.findViewById(R.id.button5);
        // After one second the rob button shows a countdown digit and cannot be tapped; after six
        // seconds in total it shows its normal label and can be tapped.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(rob.getText().toString().matches("[1-5]"));
        assertFalse(rob.isClickable());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("抢单", rob.getText().toString());
        assertTrue(rob.isClickable());
        click(rob);
        // A successful rob closes the tip dialog and leaves the server record with status "2" and
        // this driver set.
        waitForDialog("抢单成功！！！");
        assertFalse(tip.isShowing());
        assertEquals("2", order.getString("status"));
        assertEquals(DRIVER, order.getString("driver"));
    }

    @Test
    public void orderNoticesShowTheirDialogsOnlyWhileMainIsInFront() {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn(DRIVER, PASSWORD)).setup();
        MainActivity main = controller.get();
        // Types 11, 12 and 13 are pushed for the paired uuids, and each is expected to play the
        // matching sound. Only the first one shows the cancel row with its reason. Each dialog is
        // closed through its acknowledge button before the next push.
        String[] uuids = {"a0", "a2", "a2"};
        int[] sounds = {R.raw.cancel_order, R.raw.ass_order, R.raw.update_order};
        for (int i = 0; i < 3; i++) {
            push(orderPush(11 + i, uuids[i]));
            View t = MainActivity.tipOrderDialog.getCustomView();
            assertTrue(MainActivity.tipOrderDialog.isShowing());
            assertEquals("订单号：" + server.order(uuids[i]).getString("orderCode"), text(t, R.id.dialog_seven_tag));
            assertTrue(main.getMedia().isPlaying() && sounds[i] == shadowOf(main.getMedia()).getSourceResId());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, t.findViewById(R.id.cancel_layout).getVisibility());
            if (i == 0) assertEquals("乘客行程取消", text(t, R.id.cancel));
            assertEquals("收到", text(t, R.id.button5));
            click(t.findViewById(R.id.button5));
            assertFalse(MainActivity.tipOrderDialog.isShowing());
        }

        // Type 21 is a general notice shown in commonDialog; its detail button opens the link as
        // an ACTION_VIEW intent.
        JSONObject notice = new JSONObject();
        notice.put("pushType", 21);
        notice.put("title", "系统通知");
        notice.put("content", "路段施工");
        notice.put("push_time", "2024-05-01 10:00");
        notice.put("detail", "https://example.com/n1");
        push(notice);
        MaterialDialog dialog = MainActivity.commonDialog;
        View v = dialog.getCustomView();
        assertTrue(dialog.isShowing());
        assertEquals("系统通知", dialog.getTitleView().getText().toString());
        assertEquals("路段施工", text(v, R.id.push_content));
        assertEquals("2024-05-01 10:00", text(v, R.id.push_time));
        click(v.findViewById(R.id.detail));
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/n1", link.getDataString());
        click(dialog, DialogAction.POSITIVE);
        assertFalse(dialog.isShowing());

        // After pause, a new-order push shows no dialog, and the player still holds the sound from
        // the loop's last push, so no new sound was loaded.
        controller.pause();
        push(orderPush(10, "h02"));
        assertFalse(MainActivity.tipOrderDialog.isShowing());
        assertEquals(R.raw.update_order, shadowOf(main.getMedia()).getSourceResId());
    }

    @Test
    public void robByAnAbnormalDriverSaysToContactService() {
        // Uses another driver account that the server treats as abnormal; the rob must be refused
        // and the order's status must stay "1".
        startMain("13800000003");
        push(orderPush(10, "h02"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        click(MainActivity.tipOrderDialog.getCustomView().findViewById(R.id.button5));
        waitForDialog("您的状态异常请联系客服...");
        assertEquals("1", server.order("h02").getString("status"));
    }

    @Test
    public void pushesFreeTheirSoundAndAnswersAfterLeavingOrClosingAreSafe() throws Exception {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, logIn(DRIVER, PASSWORD)).setup();
        MainActivity main = controller.get();
        push(orderPush(11, "a0"));
        MediaPlayer first = main.getMedia();
        push(orderPush(12, "a2"));
        // The second push ends the first player, so each new push releases the previous sound
        // instead of leaking it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Every request now gets a 502 HTML page; the rob must show the maintenance message and
        // close the tip dialog.
        answerEverything(502, "<html><body>502 Bad Gateway</body></html>");
        click(robbable(orderPush(10, "h01")));
        waitForDialog("服务器可能正在维护,请过会儿再试...");
        assertFalse(MainActivity.tipOrderDialog.isShowing());

        // The driver leaves the app before the answer comes.
        System.setProperty("dc.server", server.getUrl());
        robbable(orderPush(10, "h02")).performClick();
        // The tap is followed at once by pause and stop, so the server answers while the activity
        // is stopped; afterAnswer then checks that the rob was still recorded.
        controller.pause().stop();
        afterAnswer(() -> DRIVER.equals(server.order("h02").getString("driver")));

        controller.destroy();
        // Destroying the activity must remove its GPS request.
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // A local broadcast sent after destroy must not be handled: the static dialog still shows
        // order h02's code, not the code of the a2 message just sent.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION)
                .putExtra(MainActivity.KEY_EXTRAS, orderPush(13, "a2").toJSONString()));
        shadowOf(getMainLooper()).idle();
        assertEquals("订单号：" + server.order("h02").getString("orderCode"),
                text(MainActivity.tipOrderDialog.getCustomView(), R.id.dialog_seven_tag));
    }

    /** Shows a new order's push and lets its countdown run out; returns its rob button. */
    private View robbable(JSONObject push) {
        // Six seconds is enough for the countdown checked in
        // newOrderPushCountsDownThenRobsTheOrder to finish, so the returned button can be tapped.
        push(push);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        return MainActivity.tipOrderDialog.getCustomView().findViewById(R.id.button5);
    }

    private static Object tab(MainActivity main) {
        // The current tab is whichever fragment sits in the content container.
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static long interval(LocationManager lm) {
        shadowOf(getMainLooper()).idle();
        // Reads only the first GPS request; this assumes the activity keeps a single request
        // registered.
        return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The push extras for an order as the server keeps it. */
    private JSONObject orderPush(int type, String uuid) {
        // The push is built from the server's current record, so tests that edit a record
        // beforehand see the edits in the dialog.
        JSONObject o = server.order(uuid);
        JSONObject ex = new JSONObject();
        ex.put("pushType", type);
        ex.put("uuid", uuid);
        // Words are read in pairs, push key then server field, e.g. departAdd takes the value of
        // depart and cancel takes the value of cancelReason.
        String[] keys = ("orderCode orderCode useTime useTime carType carTypeName departAdd depart terminiAdd termini "
                + "price price flightNo flightNo tipDriver tipDriver cancel cancelReason").split(" ");
        for (int i = 0; i < keys.length; i += 2) {
            ex.put(keys[i], o.getString(keys[i + 1]));
        }
        ex.put("forecast", "45");
        ex.put("distance", "23");
        return ex;
    }

    /** Delivers a custom message as the push service does. */
    private void push(JSONObject extras) {
        // The broadcast is limited to the app's own package and carries an empty message; the
        // order data travels only in the extras JSON.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "")
                .putExtra(JPushInterface.EXTRA_EXTRA, extras.toJSONString()));
        // Idling runs the receiver and whatever it posts, so the dialog is already showing when
        // push returns.
        shadowOf(getMainLooper()).idle();
    }
}
