/*
 * Tests the my-orders tab of the main screen: the day list's type and status filters, the month
 * and day statistics lists, taps that open the flow screens, and pull-to-refresh with empty or
 * failed answers. openMyOrders must run first, because it sets main, which every helper reads.
 * state renders a list as "totals[rows]" text. shows compares that text, waiting until the header
 * reports that loading is done. row forces a layout so that view holders exist for the positions
 * asked.
 */
package com.talvizo.congtuo.dc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvizo.congtuo.dc.activity.BcFlowActivity;
import com.talvizo.congtuo.dc.activity.MainActivity;
import com.talvizo.congtuo.dc.activity.OrderFlowActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyOrderTest extends AppTestBase {
    /**
     * Both lists use position 0 as a header, and order or statistics rows start at 1.
     */
    private static final int TODAY = R.id.myorderrecyclerview, HISTORY = R.id.myHistoryrecyclerview;
    private MainActivity main;

    @Test
    public void todayFiltersThenMonthDayAndOrderLeadToTheFlowScreens() {
        openMyOrders();
        // By default only airport orders that are still pending are listed; the totals add up the
        // rows, 170 + 160 = 330.
        shows(TODAY, "¥ 330 / 2", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成");
        click(main.findViewById(R.id.bc));
        // The bc filter switches to charter orders, each row showing its number of days.
        shows(TODAY, "¥ 3000 / 3", "¥ 1600 包车天数：2天 待完成", "¥ 500 包车天数：0.5天 待完成", "¥ 900 包车天数：1天 待完成");
        click(main.findViewById(R.id.jsj));
        shows(TODAY, "¥ 330 / 2", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成");
        click(main.findViewById(R.id.finish_checkbox));
        // Ticking the finished box adds the finished order: 330 + 130 = 460 over 3 orders.
        shows(TODAY, "¥ 460 / 3", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成", "¥ 130 中山公园 已完成");

        click(main.findViewById(R.id.radio_everymonth));
        TreeMap<String, int[]> months = new TreeMap<>(Comparator.reverseOrder());
        // Each entry is {day offset from today, money, order count}. Entries that fall in the same
        // month are summed, and the reverse comparator puts the newest month first. Grouping by
        // the real date keeps the expected rows right even when today's and yesterday's orders
        // fall in different months.
        for (int[] d : new int[][] {{0, 460, 3}, {-1, 180, 1}, {-2, 200, 1}, {-40, 360, 2}, {-75, 100, 1}}) {
            int[] m = months.computeIfAbsent(date(d[0], "yyyy/MM"), k -> new int[2]);
            m[0] += d[1];
            m[1] += d[2];
        }
        List<String> monthRows = new ArrayList<>();
        months.forEach((k, m) -> monthRows.add("¥ " + m[0] + " " + k + " " + m[1] + " 单"));
        // The grand total is 460 + 180 + 200 + 360 + 100 = 1300 over 3 + 1 + 1 + 2 + 1 = 8 orders.
        shows(HISTORY, "¥ 1300 / 8", monthRows.toArray(new String[0]));

        // One is added because row 0 is the header, while indexOf counts from the first month row.
        click(row(HISTORY, monthRows.indexOf("¥ 100 " + date(-75, "yyyy/MM") + " 1 单") + 1));
        shows(HISTORY, "¥ 100 / 1", "¥ 100 " + date(-75, "yyyy/MM/dd") + " 1 单");
        // Tapping a day row switches to the day list for that date and shows the date in the
        // navigation tip.
        click(row(HISTORY, 1));
        shows(TODAY, "¥ 100 / 1", "¥ 100 中山公园 已完成");
        assertEquals(date(-75, "yyyy/MM/dd"), text(R.id.nav_tip));
        flowScreen(OrderFlowActivity.class, "p7");

        click(main.findViewById(R.id.bc));
        shows(TODAY, "¥ 1700 / 1", "¥ 1700 包车天数：2天 已完成");
        assertEquals("2天", ((TextView) flowScreen(BcFlowActivity.class, "p8").findViewById(R.id.use_days)).getText());
    }

    @Test
    public void statusBoxesPickTheStatusesSentAndRowsShowColouredBadges() {
        openMyOrders();
        shows(TODAY, "¥ 330 / 2", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成");
        click(main.findViewById(R.id.rob_checkbox));
        // With the pending box cleared too, the list must end up empty; totals are left unchecked.
        shows(TODAY, null);
        click(main.findViewById(R.id.cancel_checkbox));
        shows(TODAY, "¥ 210 / 1", "¥ 210 浦东机场T2 已取消");
        click(main.findViewById(R.id.finish_checkbox));
        // 210 + 130 = 340 over 2 orders; adding pending again gives 170 + 160 + 210 + 130 = 670
        // over 4.
        shows(TODAY, "¥ 340 / 2", "¥ 210 浦东机场T2 已取消", "¥ 130 中山公园 已完成");
        click(main.findViewById(R.id.rob_checkbox));
        shows(TODAY, "¥ 670 / 4", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成", "¥ 210 浦东机场T2 已取消",
                "¥ 130 中山公园 已完成");
        // The expected badge colour for each row follows its status: two pending rows, then the
        // cancelled row, then the finished row.
        int[] colours = {R.color.yiqiang, R.color.yiqiang, R.color.yiquxiao, R.color.yiwancheng};
        for (int i = 0; i < 4; i++) {
            assertEquals(ContextCompat.getColor(main, colours[i]),
                    ((ColorDrawable) row(TODAY, i + 1).findViewById(R.id.button2).getBackground()).getColor());
        }
    }

    @Test
    public void refreshDropsOrdersNoLongerListedAndFailedAnswersSettleTheList() throws Exception {
        openMyOrders();
        shows(TODAY, "¥ 330 / 2", "¥ 170 虹桥机场T2 待完成", "¥ 160 七宝古镇 待完成");
        // Once both pending orders have status "0" on the server, a refresh must drop them from
        // the list.
        server.order("a2").put("status", "0");
        server.order("a2s").put("status", "0");
        pull(main.findViewById(TODAY));
        shows(TODAY, null);

        // The answer comes after the driver has gone to another tab.
        answerEverything(502, "<html><body>502 Bad Gateway</body></html>");
        // The refresh is still waiting for its answer when the driver switches tabs, so the list
        // must take the 502 answer without its fragment in front.
        pull(main.findViewById(TODAY));
        main.findViewById(R.id.user_center).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        afterAnswer(() -> answered.get() == 1);

        answerEverything(200, "{\"ok\":false,\"returnCode\":911}");
        // Returning to the tab triggers a second request. The third is pulled again on each check,
        // because the wait succeeds only when a third answer has been counted.
        click(main.findViewById(R.id.my_order));
        RecyclerView again = main.findViewById(TODAY);
        waitFor(() -> answered.get() == 2);
        waitFor(() -> {
            pull(again);
            return answered.get() == 3;
        });
    }

    private void openMyOrders() {
        main = startMain(DRIVER);
        click(main.findViewById(R.id.my_order));
    }

    /**
     * Waits until the list has its answer (the header no longer reads 正在刷新...) and shows these rows, the
     * totals reading "¥ money / count" (null: totals not checked).
     */
    private void shows(int listId, String totals, String... rows) {
        // Built in the same form as state, e.g. "¥ 330 / 2[¥ 170 虹桥机场T2 待完成, ¥ 160 七宝古镇 待完成]";
        // with null totals and no rows it is just "[]".
        String want = (totals == null ? "" : totals) + Arrays.asList(rows);
        try {
            // Child 1 of the header row holds the refresh status text, which must read 下拉刷新 before
            // the rows are compared.
            waitFor(() -> "下拉刷新".equals(text(((ViewGroup) row(listId, 0)).getChildAt(1)))
                    && state(listId, totals != null).equals(want));
        } catch (AssertionError e) {
            // On timeout the comparison is repeated as assertEquals, so the failure shows the
            // expected and actual text.
            assertEquals(want, state(listId, totals != null));
        }
    }

    private String state(int listId, boolean totals) {
        RecyclerView list = main.findViewById(listId);
        List<String> rows = new ArrayList<>();
        // A hidden list counts as having no rows, and position 0 is skipped as the header.
        for (int i = 1; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getItemCount(); i++) {
            View v = row(listId, i);
            rows.add(listId == TODAY ? text(v, R.id.hall_price_view) + " " + text(v, R.id.hall_termini_view) + " "
                    + text(v, R.id.button2) : text(v, R.id.tongji_price) + " " + text(v, R.id.tongji_period) + " "
                    + text(v, R.id.tongji_num));
        }
        return (totals ? text(R.id.total_money) + " / " + text(R.id.total_order) : "") + rows;
    }

    private View row(int listId, int position) {
        RecyclerView list = main.findViewById(listId);
        // An exact 1080 by 6000 layout makes the list bind enough rows;
        // findViewHolderForAdapterPosition returns null for positions that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the only row of the day list and opens the flow screen it starts, showing the order's code. */
    private android.app.Activity flowScreen(Class<? extends android.app.Activity> screen, String uuid) {
        click(row(TODAY, 1));
        // The flow screen is started after the tap, possibly after a request, so the intent is
        // waited for before it is taken.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        android.app.Activity flow = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals("订单号：" + server.order(uuid).getString("orderCode"), text(flow, R.id.textView17));
        return flow;
    }

    private String text(int id) {
        return text(main, id);
    }

    private static String text(android.app.Activity a, int id) {
        // The text is trimmed so that padding spaces in the layout do not break comparisons.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    private static String text(View v, int id) {
        return text(v.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString().trim();
    }

    private static String date(int days, String pattern) {
        // Dates are relative to the real current day, so expected rows follow whichever day the
        // test runs on.
        return LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern(pattern));
    }
}
