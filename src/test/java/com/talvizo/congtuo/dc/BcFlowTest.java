/*
 * Drives the charter flow screen end to end against a local test server. A fixed GPS fix is set
 * first. Each test then logs in, opens My orders on the charter tab, taps a row and builds
 * BcFlowActivity from the Intent that tap starts. The tests run the day start and end dialogs with
 * the SMS code the server records, and the finish by QR payment, cash or passenger code. After
 * each step they check both the screen and the server's copy of the order.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.activity.BcFlowActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.model.BcOrderDetail;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-13: a charter's days, its finish and payment on BcFlowActivity. */
public class BcFlowTest extends AppTestBase {
    /**
     * Shared by every open call in one test, so a second open goes back to the same list without
     * logging in again.
     */
    private MainActivity main;

    @Before
    public void gpsAtPeoplesSquare() {
        // A fresh fix with 5 m accuracy and the current time, so the app sees a recent, precise
        // GPS position from the start.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    /** My orders, 包车: today's charters are b0 (08:00), bz (07:00), bx (06:30), rows 1-3. */
    private BcFlowActivity open(int row, String uuid) {
        if (main == null) {
            main = startMain(DRIVER);
            click(main.findViewById(R.id.my_order));
            // Before the charter tab is chosen, the list holds the default tab's three rows;
            // waiting for them makes sure that first load is done before the tab switches.
            waitFor(() -> ((XRecyclerView) main.findViewById(R.id.myorderrecyclerview)).getAdapter().getItemCount() == 3);
            click(main.findViewById(R.id.bc));
        }
        XRecyclerView list = main.findViewById(R.id.myorderrecyclerview);
        // XRecyclerView puts its refresh header at position 0, so three charters give a count of
        // 4, with the charters in rows 1 to 3.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        click(row(list, row));
        // Peeking leaves the Intent in place; getNextStartedActivity below then takes it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Confirms that the tapped row is the expected order before any step acts on it.
        assertEquals(uuid, ((BcOrderDetail) intent.getSerializableExtra("OrderEntity")).getOrderUuid());
        BcFlowActivity flow = Robolectric.buildActivity(BcFlowActivity.class, intent).setup().get();
        // The day list gets its adapter after start-up, so rows are looked up only once the
        // adapter exists.
        waitFor(() -> ((XRecyclerView) flow.findViewById(R.id.recyclerview)).getAdapter() != null);
        return flow;
    }

    private static View row(XRecyclerView list, int n) {
        // A RecyclerView that has never been laid out has no view holders, and the lookup would
        // return null; 4000 px is tall enough for every row used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(n).itemView;
    }

    private static String text(BcFlowActivity flow, int day, int id) {
        return ((TextView) row(flow.findViewById(R.id.recyclerview), day).findViewById(id)).getText().toString();
    }

    /** Taps the day's button, enters the odometer (and advance payment), has the code sent and enters it. */
    private MaterialDialog day(BcFlowActivity flow, int day, String km, String cost) {
        click(row(flow.findViewById(R.id.recyclerview), day).findViewById(R.id.button6));
        MaterialDialog ks = (MaterialDialog) latestDialog();
        ((EditText) ks.findViewById(R.id.editText)).setText(km);
        // Only ending a day passes a cost; a start leaves the advance-payment field empty.
        if (cost != null) {
            ((EditText) ks.findViewById(R.id.cost)).setText(cost);
        }
        click(ks.findViewById(R.id.button8));
        // The code is read only after this message appears, when the test server has recorded it.
        waitForDialog("验证码已成功发送给乘客，请向其索要并填入..");
        ((EditText) ks.findViewById(R.id.editText2)).setText(server.lastSmsCode("b0"));
        return ks;
    }

    private static MaterialDialog finishDialog(BcFlowActivity flow) {
        click(flow.findViewById(R.id.button4));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(R.id.zj) != null);
        return (MaterialDialog) latestDialog();
    }

    @Test
    public void driverStartsAndEndsACharterDayWithThePassengersCode() {
        BcFlowActivity flow = open(1, "b0");
        assertEquals("第1天行程", text(flow, 1, R.id.tongji_period));
        assertEquals("未开始", text(flow, 1, R.id.tongji_price));
        assertEquals("第2天行程", text(flow, 2, R.id.tongji_period));
        assertEquals("未开始", text(flow, 2, R.id.tongji_price));

        // Starts day 1 at 1000 km with no advance payment.
        click(day(flow, 1, "1000", null).findViewById(R.id.button7));
        waitForDialog("验证成功，请开始服务！~");
        assertEquals("进行中", text(flow, 1, R.id.tongji_price));
        // day1 is read again after the day ends, so these checks rely on the test server changing
        // this same object in place.
        JSONObject day1 = server.order("b0").getJSONArray("days").getJSONObject(0);
        assertEquals("1000", day1.getString("stKm"));
        assertNotNull(day1.getString("stTime"));

        // Ending repeats the dialog with 1050 on the odometer and 35 paid in advance, which the
        // row then shows as ¥ 35.
        MaterialDialog end = day(flow, 1, "1050", "35");
        click(end.findViewById(R.id.button7));
        waitFor(() -> !end.isShowing());
        assertEquals("已结束", text(flow, 1, R.id.tongji_price));
        assertEquals("¥ 35", text(flow, 1, R.id.coste));
        assertEquals("1050", day1.getString("endKm"));
        assertEquals("35", day1.getString("proPay"));
        // Day 2 of b0 is still to run, so the finish button stays gone.
        assertEquals(View.GONE, flow.findViewById(R.id.button4).getVisibility());
    }

    @Test
    public void dayStartsOnlyInOrderWithTheRightCodeAndReading() {
        BcFlowActivity flow = open(1, "b0");
        // Day 2 is tapped before day 1 has run, and the tap is refused.
        click(row(flow.findViewById(R.id.recyclerview), 2).findViewById(R.id.button6));
        waitForDialog("请先完成前一天行程...");

        MaterialDialog ks = day(flow, 1, "1000", null);
        EditText code = (EditText) ks.findViewById(R.id.editText2);
        String sent = code.getText().toString();
        // Picks a code that differs from the sent one whatever it was: a sent 0000 gives 0001, and
        // anything else gives 0000.
        code.setText(sent.equals("0000") ? "0001" : "0000");
        click(ks.findViewById(R.id.button7));
        waitForDialog("验证码错误！");

        // The right code goes back in, but the reading moves from 1000, typed before sending, to
        // 1001, and that is refused too.
        code.setText(sent);
        ((EditText) ks.findViewById(R.id.editText)).setText("1001");
        click(ks.findViewById(R.id.button7));
        waitForDialog("里程表数值有变！请和乘客确认里程！");
        assertEquals("未开始", text(flow, 1, R.id.tongji_price));
        assertTrue(server.order("b0").getJSONArray("days").isEmpty());
    }

    @Test
    public void lastDayEndedShowsTheBillAndThePaidQrCodeFinishesTheOrder() {
        server.order("bx").put("useDays", "1"); // written without ".0"
        // With one use day, bx's only day is also its last, so the finish button is shown.
        BcFlowActivity flow = open(3, "bx");
        Button button = flow.findViewById(R.id.button4);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("结束订单", button.getText().toString());
        MaterialDialog bill = finishDialog(flow);
        assertEquals("行程汇总", bill.getTitleView().getText().toString());
        // The bill adds 90 for 30 extra km, 100 for 90 extra minutes and 60 paid in advance: 90 +
        // 100 + 60 = 250.
        assertEquals("第1天超出30公里,费用:90元,超时90分钟,费用:100元,垫付费用:60元;\n",
                ((TextView) bill.findViewById(R.id.hzText)).getText().toString());
        assertEquals("总计：¥ 250", ((TextView) bill.findViewById(R.id.zj)).getText().toString());
        assertNotNull(((ImageView) bill.findViewById(R.id.imageView)).getDrawable());
        // Showing the bill leaves the order at status 2; only the payment below moves it to 3.
        assertEquals("2", server.order("bx").getString("status"));

        // Payment is marked on the server alone; the screen notices it without any tap, so the
        // test only waits.
        server.markPaid("bx");
        waitFor(() -> "已完成".equals(button.getText().toString()));
        assertEquals("订单完成！", ShadowToast.getTextOfLatestToast());
        assertFalse(bill.isShowing());
        assertEquals("3", server.order("bx").getString("status"));
    }

    @Test
    public void cashOrThePassengersCodeFinishesTheCharter() {
        BcFlowActivity bx = open(3, "bx");
        // Positive on the bill asks about cash, and positive again confirms the cash was received.
        click(finishDialog(bx), DialogAction.POSITIVE);
        click(waitForDialog("确定收到现金并结束订单吗！？"), DialogAction.POSITIVE);
        waitFor(() -> "已完成".equals(((Button) bx.findViewById(R.id.button4)).getText().toString()));
        assertEquals("3", server.order("bx").getString("status"));

        // Reuses main, which is back on the charter list, to open the second order.
        BcFlowActivity bz = open(2, "bz");
        MaterialDialog end = finishDialog(bz);
        assertEquals("结束订单", end.getTitleView().getText().toString());
        // bz's finish dialog has no summary section and asks for the passenger's code instead.
        assertEquals(View.GONE, end.findViewById(R.id.huizong).getVisibility());
        click(end.findViewById(R.id.button8));
        waitFor(() -> "验证码发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code as above: the failure dialog is dismissed, the end dialog stays open and
        // the order stays at 2.
        String sent = server.lastSmsCode("bz");
        ((EditText) end.findViewById(R.id.editText2)).setText(sent.equals("0000") ? "0001" : "0000");
        click(end, DialogAction.POSITIVE);
        click(waitForDialog("结束失败请重试"), DialogAction.POSITIVE);
        assertTrue(end.isShowing());
        assertEquals("2", server.order("bz").getString("status"));
        ((EditText) end.findViewById(R.id.editText2)).setText(sent);
        // The code that was sent now finishes the order.
        click(end, DialogAction.POSITIVE);
        waitFor(() -> "已完成".equals(((Button) bz.findViewById(R.id.button4)).getText().toString()));
        assertEquals("订单完成！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", server.order("bz").getString("status"));
    }
}
