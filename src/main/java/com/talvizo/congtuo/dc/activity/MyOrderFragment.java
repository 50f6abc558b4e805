/*
 * Shows the user's orders in two pull-to-refresh lists: one row per order (listData in
 * TodayOrderAdapter) when period is "1", and summary rows (countMyOrder in HistoryOrderAdapter)
 * for periods "2" and "3". Two radio groups and three checkboxes set the shared request fields
 * period, orderType, orderStatus and whichClick, clear the list on screen and call refresh, whose
 * listener resets reqPage and calls getOrderList. Each request runs on a new thread, and its
 * callback passes the raw response body to mHandler, which parses it with fastjson on the main
 * thread, fills the lists and totals and stops the spinners. Tapping a summary row moves its item
 * date into whichClick and switches the radio group. Tapping an order loads its detail and opens a
 * flow activity, whose result can remove that row.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.Adapter.HistoryOrderAdapter;
import com.talvizo.congtuo.dc.Adapter.TodayOrderAdapter;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.BcOrderDetail;
import com.talvizo.congtuo.dc.model.CountMyOrder;
import com.talvizo.congtuo.dc.model.JsjOrderDetail;
import com.talvizo.congtuo.dc.model.OrderList;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Its fields are shared by the view listeners, the background request threads and mHandler; the
 * request threads only read them when building the parameter map.
 */
public class MyOrderFragment extends Fragment {
    private XRecyclerView mRecyclerView;
    private HistoryOrderAdapter mHistoryOrderAdapter;
    private XRecyclerView mHistoryRecyclerView;
    private CheckBox cancel, rob, finish;
    private RadioGroup mRG, mRG2;
    private RadioButton everyday, everymonth, today, jsj, bc;
    private TextView navTip, totalMoney, totalOrder;

    private TodayOrderAdapter mTodayOrderAdapter;
    //数据源
    private ArrayList<OrderList> listData;
    /**
     * Summary rows for the history list; mHandler fills it only when period is not "1" and
     * whichClick is not ten characters long.
     */
    private ArrayList<CountMyOrder> countMyOrder;

    //网络请求参数
    private int reqPage = 1;
    /**
     * Sent unchanged by getOrderList. orderStatus is rebuilt by statusAssert on each checkbox
     * click. period chooses the list ("1" for mRecyclerView, "2" and "3" for
     * mHistoryRecyclerView). whichClick holds the chosen date string, or is empty when none is
     * chosen. orderType is set from mRG2.
     */
    private String orderStatus = "2", period = "1", whichClick = "", orderType = "1";
    /**
     * Created by the two detail loaders and dismissed by mHandler when their response or failure
     * arrives.
     */
    private MaterialDialog progressDialog;
    /**
     * Ten characters in this pattern (four-digit year, two-digit month and day, two slashes).
     * Length checks of 10 elsewhere rely on that size to mean a single day.
     */
    private String todayDate;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        todayDate = sdf.format(new Date());
        // By default the request asks for today, and the nav tip below shows the same string.
        whichClick = todayDate;
        View view = inflater.inflate(R.layout.fragment_my_order, null);
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.myorderrecyclerview);
        mHistoryRecyclerView = (XRecyclerView) view.findViewById(R.id.myHistoryrecyclerview);
        //设置RecyclerView 布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(view.getContext());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // 设置加载监听器
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reqPage = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                reqPage += 1;
                getOrderList();
            }
        });
        mHistoryRecyclerView.setLayoutManager(layoutManager1);
        mHistoryRecyclerView.setRefreshProgressStyle(22);
        mHistoryRecyclerView.setLoadingMoreProgressStyle(25);
        mHistoryRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        // 设置加载监听器
        mHistoryRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                reqPage = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                reqPage += 1;
                getOrderList();
            }
        });

        //加载数据
        listData = new ArrayList<>();
        // mHandler changes listData in place and then notifies the adapter, so the field is
        // cleared and refilled, never reassigned.
        mTodayOrderAdapter = new TodayOrderAdapter(listData);
        mTodayOrderAdapter.setOnItemClickListener(mOnItemClickListener);
        mRecyclerView.setAdapter(mTodayOrderAdapter);
        // First load: onRefresh requests page 1 with the default filters (period "1", today's
        // date).
        mRecyclerView.refresh();

        countMyOrder = new ArrayList<>();
        mHistoryOrderAdapter = new HistoryOrderAdapter(countMyOrder);
        mHistoryOrderAdapter.setOnItemClickListener(mHistoryOnItemClickListener);
        mHistoryRecyclerView.setAdapter(mHistoryOrderAdapter);
        // Hidden until mRG picks the daily or monthly period.
        mHistoryRecyclerView.setVisibility(View.GONE);

        totalMoney = (TextView) view.findViewById(R.id.total_money);
        totalOrder = (TextView) view.findViewById(R.id.total_order);

        cancel = (CheckBox) view.findViewById(R.id.cancel_checkbox);
        rob = (CheckBox) view.findViewById(R.id.rob_checkbox);
        finish = (CheckBox) view.findViewById(R.id.finish_checkbox);
        mRG = (RadioGroup) view.findViewById(R.id.radioGroup);
        mRG2 = (RadioGroup) view.findViewById(R.id.radioGroup2);
        everyday = (RadioButton) view.findViewById(R.id.radio_everyday);
        everymonth = (RadioButton) view.findViewById(R.id.radio_everymonth);
        jsj = (RadioButton) view.findViewById(R.id.jsj);
        bc = (RadioButton) view.findViewById(R.id.bc);
        today = (RadioButton) view.findViewById(R.id.radio_today);
        navTip = (TextView) view.findViewById(R.id.nav_tip);
        navTip.setText(todayDate);

        // A period change clears both lists and both views first, so rows from the previous period
        // never stay under the new one. Then it shows the matching list and refreshes it.
        mRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                listData.clear();
                countMyOrder.clear();
                mHistoryRecyclerView.removeAllViews();
                mRecyclerView.removeAllViews();
                if (checkedId == everyday.getId()) {
                    period = "2";
                    mRecyclerView.setVisibility(View.GONE);
                    mHistoryRecyclerView.setVisibility(View.VISIBLE);
                    // A seven-character whichClick is set by a history row tap and is kept here,
                    // so the daily summary loads for it. Any other value, such as today's
                    // ten-character date, is cleared.
                    if (whichClick.length() != 7) {
                        navTip.setText("");
                    whichClick = "";
                    }
                    mHistoryRecyclerView.refresh();
                } else if (checkedId == everymonth.getId()) {
                    // The monthly summary always drops any chosen date.
                    period = "3";
                    mRecyclerView.setVisibility(View.GONE);
                    mHistoryRecyclerView.setVisibility(View.VISIBLE);
                    mHistoryRecyclerView.refresh();
                    navTip.setText("");
                    whichClick = "";
                } else if (checkedId == today.getId()) {
                    period = "1";
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mHistoryRecyclerView.setVisibility(View.GONE);
                    mRecyclerView.refresh();
                    // An empty whichClick means no date is chosen, so it falls back to today.
                    // Otherwise the date picked from a history row is kept and shown.
                    if (whichClick.isEmpty()) {
                        navTip.setText(todayDate);
                        whichClick = todayDate;
                    } else {
                        navTip.setText(whichClick);
                    }
                }
            }
        });
        mRG2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only these two buttons change orderType, and the bc button sets "2", which is
                // also what getBcOrderDetail sends.
                if (checkedId == bc.getId()) {
                    orderType = "2";
                } else if (checkedId == jsj.getId()) {
                    orderType = "1";
                }
                // The per-order list is reloaded when period is "1" or whichClick is a
                // ten-character single day. Otherwise the summary list is reloaded with the new
                // type.
                if (period.equals("1") || whichClick.length() == 10) {
                    listData.clear();
                    mRecyclerView.removeAllViews();
                    mRecyclerView.refresh();
                } else {
                    countMyOrder.clear();
                    mHistoryRecyclerView.removeAllViews();
                    mHistoryRecyclerView.refresh();
                }
            }
        });
        // Each of the three checkboxes rebuilds orderStatus from all their states, then reloads
        // with the same list choice as the mRG2 listener.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusAssert();
                if (period.equals("1") || whichClick.length() == 10) {
                listData.clear();
                mRecyclerView.removeAllViews();
                mRecyclerView.refresh();
            } else {
                countMyOrder.clear();
                mHistoryRecyclerView.removeAllViews();
                mHistoryRecyclerView.refresh();
            }

            }
        });
        rob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusAssert();
                if (period.equals("1") || whichClick.length() == 10) {
                listData.clear();
                mRecyclerView.removeAllViews();
                mRecyclerView.refresh();
            } else {
                countMyOrder.clear();
                mHistoryRecyclerView.removeAllViews();
                mHistoryRecyclerView.refresh();
            }
            }
        });
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusAssert();
                if (period.equals("1") || whichClick.length() == 10) {
                listData.clear();
                mRecyclerView.removeAllViews();
                mRecyclerView.refresh();
            } else {
                countMyOrder.clear();
                mHistoryRecyclerView.removeAllViews();
                mHistoryRecyclerView.refresh();
            }
            }
        });

        return view;
    }

    /**
     * Joins the codes of the checked boxes in a fixed order, rob "2", finish "3", cancel "0",
     * separated by commas.
     */
    private void statusAssert() {
        orderStatus = "";
        if (rob.isChecked()) orderStatus = orderStatus + "2";
        // The else belongs to the inner if, so a comma is added only after an earlier code. All
        // three checked gives "2,3,0", finish and cancel give "3,0", cancel alone gives "0", and
        // none gives an empty string.
        if (finish.isChecked()) if (orderStatus.length() == 0) orderStatus = orderStatus + "3";
        else orderStatus = orderStatus + ",3";
        if (cancel.isChecked()) if (orderStatus.length() == 0) orderStatus = orderStatus + "0";
        else orderStatus = orderStatus + ",0";
    }

    //自定义Handler处理消息队列
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Callbacks can arrive after the fragment is detached; this guard keeps the code below
            // from using its views and getContext() then.
            if (!isAdded()) {
                return;
            }
            // The message code says which request answered: the list, a failure of any request, or
            // one of the two detail loads.
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS:
                    // The body is JSON with a boolean "ok", an array "res" and an object "total"
                    // that may be absent.
                    JSONObject jo = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (jo.getBoolean("ok")) {
                        //表示数据加载完毕,包括totalSum为空,本页数据为空,所有都为空则隐藏到底菊花
                        if (jo.getJSONArray("res").isEmpty() && jo.getJSONObject("total") == null) {
                            // Empty res and no total: on page 1 both lists are cleared and the
                            // pull spinners stop. On any page, load more is turned off for both
                            // lists.
                            if (reqPage == 1) {
                                listData.clear();
                                countMyOrder.clear();
                                mRecyclerView.refreshComplete();
                                mHistoryRecyclerView.refreshComplete();
                            }
                            mRecyclerView.setNoMore(true);
                            mHistoryRecyclerView.setNoMore(true);
                            //本页数据为空,可能最后一页数据刚好全部加载完
                        } else if (jo.getJSONArray("res").isEmpty() && jo.getJSONObject("total") != null) {
                            // Empty res but a total: the previous page was the last one, yet the
                            // totals still update from "total".
                            if (reqPage == 1) {
                                listData.clear();
                                mRecyclerView.refreshComplete();
                                mHistoryRecyclerView.refreshComplete();
                            }
                            // "total" is parsed as a CountMyOrder, and its money value is shown
                            // after a currency sign.
                            totalMoney.setText("¥ " + JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("total"), CountMyOrder.class).getTotalMoney());
                            totalOrder.setText(JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("total"), CountMyOrder.class).getTotalNum());
                            mRecyclerView.setNoMore(true);
                            mHistoryRecyclerView.setNoMore(true);
                        } else {
                            // First page with rows: both lists are emptied and the totals set.
                            // Then the rows go to one list, chosen by period and whichClick.
                            if (reqPage == 1) {
                            listData.clear();
                                countMyOrder.clear();
                            totalMoney.setText("¥ " + JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("total"), CountMyOrder.class).getTotalMoney());
                            totalOrder.setText(JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("total"), CountMyOrder.class).getTotalNum());
                                if (period.equals("1")) {
                                    listData.clear();
                                    listData.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), OrderList.class));
                                    mRecyclerView.refreshComplete();
                                } else {
                                    // For periods "2" and "3", a whichClick that is not ten
                                    // characters gives summary rows (CountMyOrder). A
                                    // ten-character day gives single orders (OrderList) in
                                    // listData.
                                    if (whichClick.length() != 10) {
                                        countMyOrder.clear();
                                        countMyOrder.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), CountMyOrder.class));
                                        mHistoryRecyclerView.refreshComplete();
                                    } else {
                                        listData.clear();
                                        listData.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), OrderList.class));
                                        mRecyclerView.refreshComplete();
                                    }
                                }
                            } else {
                                // Later pages are appended to the list chosen by period alone, and
                                // only the load-more spinner of that list is stopped.
                                if (period.equals("1")) {
                                    listData.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), OrderList.class));
                                    mRecyclerView.loadMoreComplete();
                                } else {
                                    countMyOrder.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), CountMyOrder.class));
                                    mHistoryRecyclerView.loadMoreComplete();
                                }
                            }
                        }
                        // Only the adapter tied to the current period is told about the change.
                        if (period.equals("1")) mTodayOrderAdapter.notifyDataSetChanged(); else mHistoryOrderAdapter.notifyDataSetChanged();
                    } else if (reqPage == 1) {
                        mRecyclerView.refreshComplete();
                        mHistoryRecyclerView.refreshComplete();
                    } else {
                        mRecyclerView.loadMoreComplete();
                        mHistoryRecyclerView.loadMoreComplete();
                    }
                    break;
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    // progressDialog is null until the first detail request, so a list failure
                    // before then only shows the notice.
                    if (progressDialog != null) progressDialog.dismiss();
                    new MaterialDialog.Builder(getContext())
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    // List failures send no obj, while detail failures carry the uuid. So a detail
                    // failure only closes the dialog and shows the notice, and it leaves the list
                    // spinners alone.
                    if (msg.obj == null) {//订单列表请求失败
                        if (reqPage == 1) {
                            mRecyclerView.refreshComplete();
                            mHistoryRecyclerView.refreshComplete();
                        }
                        mRecyclerView.setNoMore(true);
                        mHistoryRecyclerView.setNoMore(true);
                    }
                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_DETAIL:
                    JSONObject jo1 = JSON.parseObject(msg.getData().getString("responseBody"));
                    // This code is sent only by getOrderDetail, which creates the dialog before
                    // starting its thread, so the dialog exists here.
                    progressDialog.dismiss();
                    if (jo1.getBoolean("ok")) {
                        Intent intent = new Intent(getActivity(), OrderFlowActivity.class);
                        // pos is the adapter position of the tapped row. The flow activity sends
                        // it back as whichPos, and onActivityResult removes that row.
                        intent.putExtra("pos", (Integer) msg.obj);
                        intent.putExtra("OrderEntity", JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), JsjOrderDetail.class));
                        startActivityForResult(intent, 1425);
                    } else
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("您的状态异常请联系客服...")
                                .negativeText("我知道了")
                                .show();
                    break;
                // Same as the jsj detail case, but the body is parsed as a BcOrderDetail and
                // BcFlowActivity is opened.
                case Constants.HANDLER_CODE_SERVICE__BC_SUCCESS_DETAIL:
                    progressDialog.dismiss();
                    if (JSON.parseObject(msg.getData().getString("responseBody")).getBoolean("ok")) {
                        Intent intent = new Intent(getActivity(), BcFlowActivity.class);
                        intent.putExtra("pos", (Integer) msg.obj);
                        intent.putExtra("OrderEntity", JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), BcOrderDetail.class));
                        startActivityForResult(intent, 1426);
                    } else {
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("您的状态异常请联系客服...")
                                .negativeText("我知道了")
                                .show();
                    }
                    break;
            }
        }
    };

    /**
     * Posts the current filters on a new thread and hands the result to mHandler. It is called
     * only from the two refresh and load-more listeners.
     */
    private void getOrderList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Values are read when the thread runs, so a filter changed just before a refresh
                // is included.
                Map<String, String> map = new HashMap<>(); //请求参数
                map.put("reqPage", reqPage + "");
                map.put("orderStatus", orderStatus);
                map.put("period", period);
                map.put("whichClick", whichClick);
                map.put("orderType", orderType);
                Log.d("para", map.toString());
                HttpUtils.doPost("https://api.example/api/order/getMyOrder", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 在这里处理请求失败的后续操作（注意：这里的代码非UI线程）
                        Message msg = new Message();
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        // obj stays null, which tells mHandler this failure came from the list
                        // request.
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // The body is read in full on the OkHttp callback thread, and only its
                        // string is passed to the main thread.
                        bundle.putString("responseBody", response.body().string());
                        msg.setData(bundle);
                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS;
                        // 在这里处理解析返回结果的后续操作（注意：这里的代码非UI线程）
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * 跳转订单具体页面
     */
    private void getOrderDetail(final String uuid, final int position) {
        // The blocking dialog stops further taps until mHandler dismisses it on success or
        // failure.
        progressDialog = new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("载入中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>(); //请求参数
                map.put("uuid", uuid);
                Log.d("para", map.toString());
                HttpUtils.doPost("https://api.example/api/order/getJsjOrderDetail", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 在这里处理请求失败的后续操作（注意：这里的代码非UI线程）
                        Message msg = new Message();
                        // A non-null obj marks this as a detail failure, so mHandler leaves the
                        // list spinners untouched.
                        msg.obj = uuid;
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseBody", response.body().string());
                        msg.setData(bundle);
                        // Autoboxed to Integer; mHandler casts it back for the "pos" extra.
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS_DETAIL;
                        // 在这里处理解析返回结果的后续操作（注意：这里的代码非UI线程）
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * 跳转订单具体页面
     */
    private void getBcOrderDetail(final String uuid, final int position) {
        progressDialog = new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("载入中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>(); //请求参数
                map.put("uuid", uuid);
                // Fixed to "2", the same value mRG2 sets for the bc type.
                map.put("orderType", "2");
                Log.d("para", map.toString());
                HttpUtils.doPost("https://api.example/api/order/getBcOrderDetail", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // 在这里处理请求失败的后续操作（注意：这里的代码非UI线程）
                        Message msg = new Message();
                        msg.obj = uuid;
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseBody", response.body().string());
                        msg.setData(bundle);
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE__BC_SUCCESS_DETAIL;
                        // 在这里处理解析返回结果的后续操作（注意：这里的代码非UI线程）
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    private TodayOrderAdapter.OnItemClickListener mOnItemClickListener = new TodayOrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            // position counts from one against listData, hence index position - 1. Order type "2"
            // loads the bc detail, and null or any other type loads the jsj detail.
            if (listData.get(position - 1).getOrderType() != null && listData.get(position - 1).getOrderType().equals("2")) {
                getBcOrderDetail(listData.get(position - 1).getOrderUuid(), position);
            } else {
                getOrderDetail(listData.get(position - 1).getOrderUuid(), position);
            }
        }
    };
    /**
     * Tapping a summary row makes its date the filter and lets the radio group reload with it.
     */
    private HistoryOrderAdapter.OnItemClickListener mHistoryOnItemClickListener = new HistoryOrderAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            //点击了历史订单.将参数拿回
            navTip.setText(countMyOrder.get(position - 1).getItemDate());
            // Together with navTip above, this keeps the shown label and the request filter the
            // same.
            whichClick = countMyOrder.get(position - 1).getItemDate();
            // A seven-character date keeps the summary view and checks the daily button; mRG then
            // sets period "2", keeps this whichClick and refreshes. Any other length checks today,
            // which sets period "1" and shows whichClick as the nav tip. RadioButton.setChecked
            // calls the group listener only when the checked button actually changes.
            if (whichClick.length() == 7) {
                mRecyclerView.setVisibility(View.GONE);
                mHistoryRecyclerView.setVisibility(View.VISIBLE);
                mHistoryRecyclerView.removeAllViews();
                everyday.setChecked(true);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mHistoryRecyclerView.setVisibility(View.GONE);
                today.setChecked(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        Log.i("onDestroyView", "onDestroyView");
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        Log.i("onDestroy", "onDestroy");
        super.onDestroy();
    }

    //接收订单处理页面反馈数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The detail screen returns this code with whichPos, the pos extra it was given. The
        // adapter is told that position was removed, and listData drops index whichPos - 1.
        if (resultCode == Constants.INTENT_MYORDER2DETAIL) {
            mRecyclerView.getAdapter().notifyItemRemoved((int) data.getSerializableExtra("whichPos"));
            listData.remove(((int) data.getSerializableExtra("whichPos")) - 1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
