/*
 * Tests OrderFlowActivity opened from the day list of the my-orders tab. It covers the step button
 * advancing the order with GPS fixes, refusals when far from the place, another order in progress,
 * GPS off or a failing server, and the dial, SMS and flight lookup actions. open starts main
 * lazily and reuses it, lays out the list, clears earlier started intents and builds the flow
 * screen from the intent the row tap produces. step simulates a fix at a place, taps the step
 * button and confirms. The GPS provider is enabled before each test, and the order kept as in
 * progress is read both from Constants and from preferences.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.activity.OrderFlowActivity;
import com.talvizo.congtuo.dc.model.JsjOrderDetail;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.TTSController;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-11: an airport order's progress, contacts and flight lookup on OrderFlowActivity. */
public class OrderFlowTest extends AppTestBase {
    // a2 goes 虹桥机场T2 -> 七宝古镇; a2s 人民广场 -> 虹桥机场T2. My orders lists a2s (13:30) then a2 (10:00).
    private static final double[] SHA = {31.1940, 121.3280}, QB = {31.1580, 121.3530}, RMG = {31.2304, 121.4737};
    /**
     * Created by the first open call in a test and reused, so several flow screens come from the
     * same list.
     */
    private MainActivity main;
    private LocationManager lm;

    @Before
    public void gpsOn() {
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Row 2 is a2 and row 1 is a2s, because row 0 is the list header.
     */
    private OrderFlowActivity open(int row, String uuid) {
        if (main == null) {
            main = startMain(DRIVER);
            click(main.findViewById(R.id.my_order));
        }
        XRecyclerView list = main.findViewById(R.id.myorderrecyclerview);
        // Three items are the header plus the two listed orders.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        while (shadowOf(main).getNextStartedActivity() != null) ;
        click(list.findViewHolderForAdapterPosition(row).itemView);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries the order as a serialized JsjOrderDetail; its uuid must be the one
        // asked for.
        assertEquals(uuid, ((JsjOrderDetail) intent.getSerializableExtra("OrderEntity")).getOrderUuid());
        return Robolectric.buildActivity(OrderFlowActivity.class, intent).setup().get();
    }

    /** Taps the flow button and confirms 是的 with the device at the place. */
    private Button step(OrderFlowActivity flow, double[] at) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at[0]);
        fix.setLongitude(at[1]);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        // The fix is posted before the tap so that the activity's distance check sees the device
        // at that place.
        shadowOf(lm).simulateLocation(fix);
        Button button = flow.findViewById(R.id.button4);
        click(button);
        // The step is confirmed with the positive button of the newest dialog.
        click((MaterialDialog) latestDialog(), DialogAction.POSITIVE);
        return button;
    }

    private void stepTo(OrderFlowActivity flow, double[] at, String label, String timeStatus) {
        Button button = step(flow, at);
        waitFor(() -> label.equals(button.getText().toString()));
        // Only order a2's timeStatus is read, so stepTo fits a2 alone.
        assertEquals(timeStatus, server.order("a2").getString("timeStatus"));
    }

    private void assertNavigatedTo(String geo, String place) {
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        // The geo URI starts with latitude then longitude at the precision of the stored address.
        assertTrue(navi.getDataString(), navi.getDataString().startsWith("geo:" + geo));
        // The speech engine is a private field named "tts", read by reflection so that its last
        // spoken text can be checked.
        TextToSpeech tts = ReflectionHelpers.getField(TTSController.getInstance(main), "tts");
        assertEquals("开始导航，前往" + place, shadowOf(tts).getLastSpokenText());
    }

    private String kept() {
        return main.getSharedPreferences("dc.jsjFlow", Context.MODE_PRIVATE).getString("indouuid", null);
    }

    @Test
    public void driverServesTheAirportOrderStepByStep() {
        OrderFlowActivity flow = open(2, "a2");
        assertEquals("去接乘客", ((Button) flow.findViewById(R.id.button4)).getText().toString());
        // The first step is taken at RMG, far from the pickup place, and is accepted, moving
        // timeStatus to "1". It navigates to the pickup place and marks a2 as in progress in both
        // Constants and preferences.
        stepTo(flow, RMG, "到达上车地点", "1");
        assertNavigatedTo("31.194,121.328", "虹桥机场T2");
        assertEquals("a2", Constants.INDO_ORDER_UUID);
        assertEquals("a2", kept());
        stepTo(flow, SHA, "开始服务", "2");
        stepTo(flow, SHA, "结束服务", "3");
        assertNavigatedTo("31.158,121.353", "七宝古镇");
        // Finishing at the destination sets status "3" and clears the in-progress marker to an
        // empty string in both places.
        stepTo(flow, QB, "已完成", "4");
        assertEquals("3", server.order("a2").getString("status"));
        assertEquals("", Constants.INDO_ORDER_UUID);
        assertEquals("", kept());
    }

    @Test
    public void stepsFarFromPickupOrDestinationAreRefused() {
        // With a2 already at timeStatus "1", the next step must happen near the pickup place, and
        // with a2s at "3" it must happen near a2s's destination; RMG is far from both.
        server.order("a2").put("timeStatus", "1");
        server.order("a2s").put("timeStatus", "3");
        OrderFlowActivity pickup = open(2, "a2");
        step(pickup, RMG);
        MaterialDialog warning = waitForDialog("系统检测到您不在订单出发地址附近，请行驶到出发地址附近，按订单流程服务！");
        assertEquals("警告！", warning.getTitleView().getText().toString());
        click(warning, DialogAction.NEGATIVE);
        assertEquals("1", server.order("a2").getString("timeStatus"));

        OrderFlowActivity end = open(1, "a2s");
        step(end, RMG);
        waitForDialog("系统检测到您不在订单目的地址附近，请行驶到目的地址附近，按订单流程服务！");
        assertEquals("3", server.order("a2s").getString("timeStatus"));
        // No step was accepted, so no order was ever kept as in progress.
        assertNull(kept());
    }

    @Test
    public void secondOrderInProgressNoGpsOrAnErrorPageIsRefused() throws Exception {
        stepTo(open(2, "a2"), SHA, "到达上车地点", "1");
        OrderFlowActivity second = open(1, "a2s");
        // While a2 is in progress, a step on a2s is refused and its timeStatus stays "0".
        Button button = step(second, RMG);
        waitForDialog("您有正在进行的订单，请先结束该订单...");
        assertEquals("0", server.order("a2s").getString("timeStatus"));

        // With GPS off, the confirmed step shows the GPS dialog; cancelling it leaves the label
        // and the kept order unchanged.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(button);
        click((MaterialDialog) latestDialog(), DialogAction.POSITIVE);
        click(waitForDialog("请确认是否开启GPS并授予权限，以便系统获取您的位置..."), DialogAction.NEGATIVE);
        assertEquals("去接乘客", button.getText().toString());
        assertEquals("a2", kept());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With every request answered by a 502 page, the step fails with the maintenance message
        // and the button keeps its label.
        answerEverything(502, "<html><body>502 Bad Gateway</body></html>");
        step(second, RMG);
        waitForDialog("服务器可能正在维护,请过会儿再试...");
        assertEquals("去接乘客", button.getText().toString());
    }

    @Test
    public void driverCallsServiceAndPassengerAndTextsThePassenger() {
        OrderFlowActivity flow = open(2, "a2");
        // Both contact buttons open the dialer without calling, and the SMS button opens a send-to
        // intent with the message built from the order and the driver's data.
        click(flow.findViewById(R.id.tokf));
        Intent call = shadowOf(flow).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:02155550100", call.getDataString());
        click(flow.findViewById(R.id.topas));
        assertEquals("tel:13900000021", shadowOf(flow).getNextStartedActivity().getDataString());
        click(flow.findViewById(R.id.sms));
        Intent sms = shadowOf(flow).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000021", sms.getDataString());
        assertEquals("您好！我是司机张伟师傅。您预定了" + server.order("a2").getString("useTime")
                + "的用车，航班号：MU5120，由我为您服务。我的车牌沪AD1234,黑色舒适型。我可以免费等待您60分钟（以航班落地时间为准），"
                + "超出60分钟如需等候将收取30元超时费，如您有任何问题可随时联系我，我的电话是13800000001,如您的行程发生变化，"
                + "请联系客服021-55550199。祝您旅途愉快，谢谢![示例出行]", sms.getStringExtra("sms_body"));

        // Without a flight number, the SMS skips the flight clause and goes straight from the use
        // time to the service sentence.
        server.order("a2s").remove("flightNo"); // a drive from town, with no flight
        OrderFlowActivity noFlight = open(1, "a2s");
        click(noFlight.findViewById(R.id.sms));
        sms = shadowOf(noFlight).getNextStartedActivity();
        assertEquals("smsto:13900000022", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("您好！我是司机张伟师傅。您预定了"
                + server.order("a2s").getString("useTime") + "的用车，由我为您服务。"));
    }

    /** Keeps every URL a WebView loads (the plain shadow keeps only the last). */
    @Implements(WebView.class)
    public static class LoggingWebView extends ShadowWebView {
        final List<String> urls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Calling super keeps getLastLoadedUrl working as in the plain shadow.
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = LoggingWebView.class)
    public void flightLookupOpensTheFlightPageWithTheNumberFilledIn() {
        OrderFlowActivity flow = open(2, "a2");
        View search = flow.findViewById(R.id.search_flight);
        assertEquals(View.VISIBLE, search.getVisibility());
        click(search);
        MaterialDialog page = (MaterialDialog) latestDialog();
        assertTrue(page.isShowing());
        WebView web = (WebView) page.findViewById(R.id.flight_web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.variflight.com/h5"));
        // Finishing the page makes the client load JavaScript; the second-last URL fills the fnum
        // field with the flight number, and the last one calls starup.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        List<String> urls = ((LoggingWebView) Shadow.extract(web)).urls;
        assertTrue(urls.toString(), urls.get(urls.size() - 2).contains("document.getElementById(\"fnum\").value=\"MU5120\""));
        assertEquals("javascript:starup();", shadowOf(web).getLastLoadedUrl());
    }
}
