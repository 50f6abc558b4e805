/*
 * Drives the order hall of MainActivity against the test server. Each test starts the app as a
 * driver and waits for the first page of open orders. It then pulls, scrolls to the end, taps rob
 * buttons or rows, and checks both the rows shown and the order records the server keeps. Rows are
 * read by adapter position, with the first order at position 1. Detail screens are built as
 * separate activities from the intent the hall started, and their results are handed back by hand
 * so the hall's reaction can be checked. Canned answers and a held main looper test failures and
 * answers that arrive after a screen is gone.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.activity.DetaiBcActivity;
import com.talvizo.congtuo.dc.activity.DetaiOrderHallActivity;
import com.talvizo.congtuo.dc.activity.LoginActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrderHallTest extends AppTestBase {

    @Test
    public void hallShowsOpenOrdersPageByPageRefreshesAndStopsAtTheEnd() {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        View first = row(list, 1);
        // The first order, h01, is a pickup priced at 180. Charter row 5 shows its days in the
        // termini view and hides imageView5.
        assertEquals("¥ 180", text(first, R.id.hall_price_view));
        assertEquals(server.order("h01").getString("useTime"), text(first, R.id.hall_useTime_view));
        assertEquals("接机", text(first, R.id.hall_orderType_view));
        View charter = row(list, 5);
        assertEquals("包车", text(charter, R.id.hall_orderType_view));
        assertEquals("包车天数：2.0天", text(charter, R.id.hall_termini_view));
        assertEquals(View.GONE, charter.findViewById(R.id.imageView5).getVisibility());

        // Scrolling to the end loads the next page, giving 13 orders in all; the last one is
        // priced 2400.
        toEnd(list);
        waitFor(() -> rows(list) == 13);
        assertEquals("¥ 2400", text(row(list, 13), R.id.hall_price_view));

        // Once h01 is taken on the server, a refresh reloads the first page without it. h02, at
        // 220, moves to the top and the count is back to 10.
        server.order("h01").put("status", "2");
        pull(list);
        waitFor(() -> rows(list) == 10);
        assertEquals("¥ 220", text(row(list, 1), R.id.hall_price_view));

        // A one-element array lets the anonymous observer count onChanged calls. A load that is
        // answered but adds no rows is still counted, which a row count alone could not show.
        int[] answers = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onChanged() {
                answers[0]++;
            }
        });
        // With h01 gone, 12 orders remain. The first load at the end adds only 2 and the second
        // adds none, yet both notify the adapter.
        toEnd(list);
        waitFor(() -> answers[0] == 1);
        assertEquals(12, rows(list));
        toEnd(list);
        waitFor(() -> answers[0] == 2);
        assertEquals(12, rows(list));
        // Without a token a load opens the login screen at once: none opening means nothing more is asked for.
        Constants.TOKEN_KEY = null;
        // Clears recorded starts so that a login start caused by this last load would be the one
        // seen.
        shadowOf(main).clearNextStartedActivities();
        toEnd(list);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void messagesStudyPageAndLostTokenAskToLogInAgain() {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // button shows the feature-in-development dialog. button3 opens a dialog whose WebView
        // loads the study page from the server's URL.
        click(main.findViewById(R.id.button));
        waitForDialog("功能开发中！！！");
        click(main.findViewById(R.id.button3));
        assertTrue(latestDialog().isShowing());
        WebView web = latestDialog().findViewById(R.id.webview);
        assertEquals(server.getUrl() + "/dc/static/knowledgeclass/index.html", shadowOf(web).getLastLoadedUrl());

        // An empty token, unlike the null one in the hall test, makes the pull end in the relogin
        // dialog rather than an immediate login start. That dialog's negative button opens
        // LoginActivity and finishes the main screen.
        Constants.TOKEN_KEY = "";
        pull(list);
        click(waitForDialog("用户状态异常请重新登录..."), DialogAction.NEGATIVE);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void robbingFromTheHallGivesTheOrderToTheDriverAndDropsTheRow() {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // Row 5 is the charter hb1, and the confirmation quotes its use time.
        click(row(list, 5).findViewById(R.id.button2));
        assertEquals("确定要抢用车时间为:\n" + server.order("hb1").getString("useTime") + "\n的订单吗？",
                shadowOf((AlertDialog) latestDialog()).getMessage().toString());
        confirm();
        waitForDialog("抢单成功！！！");
        // The row is removed in place, so the next order, priced 150, moves up to position 5. The
        // server marks hb1 taken (status 2) by this driver.
        assertEquals(9, rows(list));
        assertEquals("¥ 150", text(row(list, 5), R.id.hall_price_view));
        assertEquals("2", server.order("hb1").getString("status"));
        assertEquals(DRIVER, server.order("hb1").getString("driver"));
    }

    @Test
    public void abnormalDriverKeepsTheRowAndATakenOrderIsDropped() {
        // The server refuses this driver number as abnormal. The dialog says so, the row and its
        // 180 price stay, and h01 remains open with status 1.
        MainActivity c = startMain("13800000003");
        XRecyclerView cList = hall(c, 10);
        click(row(cList, 1).findViewById(R.id.button2));
        confirm();
        waitForDialog("您的状态异常请联系客服...");
        assertEquals(10, rows(cList));
        assertEquals("¥ 180", text(row(cList, 1), R.id.hall_price_view));
        assertEquals("1", server.order("h01").getString("status"));

        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // h02 is taken on the server behind the list's back, so the rob comes too late. The row is
        // dropped and the 120 order moves up to position 2.
        server.order("h02").put("status", "2");
        click(row(list, 2).findViewById(R.id.button2));
        confirm();
        waitForDialog("下手慢了...");
        assertEquals(9, rows(list));
        assertEquals("¥ 120", text(row(list, 2), R.id.hall_price_view));
    }

    @Test
    public void rowsOpenTheirDetailsWhereARobDropsTheRowAndBackKeepsIt() {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // A pickup row opens DetaiOrderHallActivity with the intent the hall started. Its flight
        // line joins the flight number and the planned arrival.
        click(row(list, 1));
        Intent open = started(main);
        DetaiOrderHallActivity jsj = Robolectric.buildActivity(DetaiOrderHallActivity.class, open).setup().get();
        assertEquals(View.GONE, jsj.findViewById(R.id.pa_layout).getVisibility());
        assertEquals("MU5101(计划15:40到达)", ((TextView) jsj.findViewById(R.id.flightNo)).getText().toString());
        // The hardware back key finishes with result 4 and the back image with 110; neither
        // changes the list.
        jsj.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(4, back(main, open, jsj));
        assertEquals(10, rows(list));

        click(row(list, 1));
        open = started(main);
        jsj = Robolectric.buildActivity(DetaiOrderHallActivity.class, open).setup().get();
        click(jsj.findViewById(R.id.back_img));
        assertEquals(110, back(main, open, jsj));
        assertEquals(10, rows(list));

        // A charter row opens DetaiBcActivity instead. Robbing there and closing the success
        // dialog gives result 1110, on which the hall drops the row and the 150 order moves to
        // position 5.
        click(row(list, 5));
        open = started(main);
        DetaiBcActivity bc = Robolectric.buildActivity(DetaiBcActivity.class, open).setup().get();
        assertEquals(View.GONE, bc.findViewById(R.id.pa_layout).getVisibility());
        assertEquals("2天", ((TextView) bc.findViewById(R.id.use_days)).getText().toString());
        click(bc.findViewById(R.id.button4));
        confirm();
        click(waitForDialog("抢单成功！！！"), DialogAction.NEGATIVE);
        assertEquals(1110, back(main, open, bc));
        assertEquals(9, rows(list));
        assertEquals("¥ 150", text(row(list, 5), R.id.hall_price_view));
        assertEquals(DRIVER, server.order("hb1").getString("driver"));
    }

    @Test
    public void refreshDropsTakenOrdersAndEveryFailedAnswerSettlesTheList() throws Exception {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // Marking all sixteen ids taken leaves the refresh with no rows.
        for (String uuid : "h01 h02 h03 h04 h05 h06 h07 h08 h09 h10 hb1 hb2 hb3 x01 x02 x03".split(" ")) {
            server.order(uuid).put("status", "2");
        }
        pull(list);
        waitFor(() -> rows(list) == 0);

        // An HTML 502 answer is reported as server maintenance.
        answerEverything(502, "<html><body>502 Bad Gateway</body></html>");
        pull(list);
        waitForDialog("服务器可能正在维护,请过会儿再试...");

        // The answer comes after the driver has gone to another tab.
        pull(list);
        main.findViewById(R.id.user_center).performClick();
        // executePendingTransactions applies the tab change now rather than on a later looper
        // pass, so it is in place while the second answer is awaited.
        main.getSupportFragmentManager().executePendingTransactions();
        afterAnswer(() -> answered.get() == 2);

        answerEverything(200, "{\"ok\":false,\"returnCode\":2001}");
        // Returning to the hall builds a new list view, hence the fresh lookup. Its first load is
        // the third answered request, here failing with code 2001.
        click(main.findViewById(R.id.order_hall));
        XRecyclerView again = main.findViewById(R.id.recyclerview);
        waitFor(() -> answered.get() == 3);
        // The pull is repeated on every poll until a fourth request is answered. This shows that
        // after the failed answer the list accepts a new refresh.
        waitFor(() -> {
            pull(again);
            return answered.get() == 4;
        });
    }

    @Test
    public void detailScreensShowFailedRobsAndIgnoreAnswersAfterClosing() throws Exception {
        MainActivity main = startMain(DRIVER);
        XRecyclerView list = hall(main, 10);
        // Both detail screens, a pickup then the charter, are kept as controllers so they can be
        // closed by hand later.
        click(row(list, 1));
        ActivityController<DetaiOrderHallActivity> jsj =
                Robolectric.buildActivity(DetaiOrderHallActivity.class, started(main)).setup();
        click(row(list, 5));
        ActivityController<DetaiBcActivity> bc = Robolectric.buildActivity(DetaiBcActivity.class, started(main)).setup();

        // A body whose res is null, and then an empty body, each make a rob show the maintenance
        // dialog.
        answerEverything(200, "{\"res\":null}");
        click(jsj.get().findViewById(R.id.button4));
        confirm();
        click(waitForDialog("服务器可能正在维护,请过会儿再试..."), DialogAction.NEGATIVE);
        answerEverything(200, "");
        click(bc.get().findViewById(R.id.button4));
        confirm();
        click(waitForDialog("服务器可能正在维护,请过会儿再试..."), DialogAction.NEGATIVE);

        // With dc.server pointed at the server, the next robs reach it, as the driver checks on
        // h01 and hb1 show.
        System.setProperty("dc.server", server.getUrl());
        click(jsj.get().findViewById(R.id.button4));
        startRob();
        // The screen is destroyed while its rob's answer is still queued. afterAnswer then checks
        // that the server recorded the rob once that answer reaches a closed screen.
        jsj.pause().stop().destroy();
        afterAnswer(() -> DRIVER.equals(server.order("h01").getString("driver")));
        click(bc.get().findViewById(R.id.button4));
        startRob();
        bc.pause().stop().destroy();
        afterAnswer(() -> DRIVER.equals(server.order("hb1").getString("driver")));
    }

    /**
     * Waits until the hall has put its list in place and that list shows the expected number of
     * orders, then returns the list.
     */
    private static XRecyclerView hall(MainActivity main, int rows) {
        waitFor(() -> main.findViewById(R.id.recyclerview) != null
                && rows(main.findViewById(R.id.recyclerview)) == rows);
        return main.findViewById(R.id.recyclerview);
    }

    private static int rows(XRecyclerView list) {
        // The tests count one adapter item that is not an order, so 10 orders give a count of 11.
        return list.getAdapter().getItemCount() - 1;
    }

    private static View row(XRecyclerView list, int position) {
        // The list is laid out first because findViewHolderForAdapterPosition gives null for a
        // position with no bound holder.
        layOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void toEnd(XRecyclerView list) {
        layOut(list);
        // Reporting an idle scroll state after layout runs the list's end-of-list check, which is
        // what starts a further load in these tests.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Confirms the rob and lets only that run, so its answer waits in the queue. */
    private static void startRob() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).runOneTask();
    }

    private static void confirm() {
        click(((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static Intent started(MainActivity main) {
        // Polls until the hall has recorded an activity start, then takes it, so the next call
        // sees only later starts.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Hands the detail screen's result back to the hall; returns the result code. */
    private static int back(MainActivity main, Intent open, Activity detail) {
        // The detail screen must have finished itself before its result is read.
        assertTrue(detail.isFinishing());
        int code = shadowOf(detail).getResultCode();
        // The detail was built apart from main, so receiveResult delivers its result with the
        // opening intent, as if that start had returned.
        shadowOf(main).receiveResult(open, code, shadowOf(detail).getResultIntent());
        return code;
    }
}
