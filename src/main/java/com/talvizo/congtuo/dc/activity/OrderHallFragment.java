/*
 * Shows a paged, pull-to-refresh list of hall orders and lets the user open an order's details or
 * grab the order, with a web page dialog and a notice button beside the list. Each server call
 * runs on a new thread through HttpUtils.doPost, and its callback posts a Message to mHandler,
 * which updates listData, the list view and the dialogs on the handler's thread. reqPage is shared
 * by the loading listener, the list request and the handler, and it decides whether a reply
 * replaces the list or extends it. Detail and grab requests share progressDialog and carry the
 * tapped adapter position in msg.obj. Detail screens are started for a result, and
 * onActivityResult may remove the reported row.
 */
package com.talvizo.congtuo.dc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hss01248.dialog.StyledDialog;
import com.hss01248.dialog.interfaces.MyDialogListener;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.talvizo.congtuo.dc.Adapter.OrderHallAdapter;
import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.BcOrderDetail;
import com.talvizo.congtuo.dc.model.JsjOrderDetail;
import com.talvizo.congtuo.dc.model.OrderList;
import com.talvizo.congtuo.dc.utils.Constants;
import com.talvizo.congtuo.dc.utils.HttpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class OrderHallFragment extends Fragment {
    private static final String TAG = "OrderHallFragment";
    private XRecyclerView mRecyclerView;
    private OrderHallAdapter mAdapter;
    private ArrayList<OrderList> listData;
    /**
     * Page number sent with the next list request: 1 means a refresh that replaces the list, and
     * higher values are appended pages.
     */
    private int reqPage = 1;
    /**
     * Spinner for the latest detail or grab request, dismissed by the handler when the reply
     * arrives; it stays null until one of those requests starts.
     */
    private MaterialDialog progressDialog;
    /**
     * Dialog that holds wv, built once in onCreateView and shown again on each click of the study
     * button.
     */
    private MaterialDialog web;
    private WebView wv;
    private Button message;
    private Button studio;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's own root becomes the fragment's view.
        View view = inflater.inflate(R.layout.fragment_order_hall, null);
        message = view.findViewById(R.id.button);
        studio = view.findViewById(R.id.button3);
        //点击通知显示
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(getContext())
                        .title("提示")
                        .content("功能开发中！！！")
                        .negativeText("我知道了")
                        .show();
            }
        });

        //点击学习显示
        studio.setOnClickListener(new View.OnClickListener() {
            // The listener uses wv and web, which are assigned further down; this works because a
            // click can only happen after onCreateView has returned.
            @Override
            public void onClick(View v) {
                // Clears wv before each load, so the same dialog can be reused for every click.
                wv.removeAllViews();
                wv.loadUrl(HttpUtils.toServer("http://203.0.113.10:8080/dc/static/knowledgeclass/index.html"));
                web.show();
            }
        });
        web = new MaterialDialog.Builder(getContext()).customView(R.layout.web, false).build();
        wv=(WebView) web.findViewById(R.id.webview);
        wv.getSettings().setJavaScriptEnabled(true); //启用js
        mRecyclerView = view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setRefreshProgressStyle(22);
        mRecyclerView.setLoadingMoreProgressStyle(25);
        mRecyclerView.setArrowImageView(R.drawable.ic_pulltorefresh_arrow);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the handler clear and refill listData rather than
                // append to it.
                reqPage = 1;
                getOrderList();
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the request, so the handler sees the new value
                // and appends the reply.
                reqPage++;
                getOrderList();
            }
        });
        // The handler changes listData and then notifies mAdapter, which was built with this list,
        // so both must stay in step.
        listData = new ArrayList<>();
        mAdapter = new OrderHallAdapter(listData);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
        mAdapter.setOnButtomClickListener(mOnButtomClickListener);
        mRecyclerView.setAdapter(mAdapter);
        // Starts the first load through the refresh path, so reqPage is 1 and the list is filled
        // from empty.
        mRecyclerView.refresh();

        return view;
    }

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that builds the
     * fragment, and all parsing and UI work below runs there rather than on the network threads.
     * msg.what selects the request type, and msg.obj carries the tapped adapter position for
     * detail and grab replies.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Replies can arrive after the fragment is detached; they are dropped then, because
            // getContext, getActivity and the dialogs would not work.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case Constants.HANDLER_CODE_SERVICE_SUCCESS:
                    JSONObject jo = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (jo.getBoolean("ok")) {
                        // On page 1 an empty res clears the list, so a refresh with no orders
                        // shows an empty list. On a later page it marks the end of the data, so no
                        // more pages are asked for.
                        if (jo.getJSONArray("res").isEmpty()) {
                            if (reqPage == 1) {
                                listData.clear();
                                mRecyclerView.refreshComplete();
                            } else {
                                mRecyclerView.setNoMore(true);
                            }
                        } else {
                            // Example: a refresh returning 10 orders replaces listData with those
                            // 10; a pull-up then sets reqPage to 2, and 10 more are appended to
                            // make 20.
                            if (reqPage == 1) {
                                listData.clear();
                                // res is read again from the raw body as a string and turned into
                                // OrderList items.
                                listData.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), OrderList.class));
                                mRecyclerView.refreshComplete();
                            } else {
                                listData.addAll(JSON.parseArray(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), OrderList.class));
                                mRecyclerView.loadMoreComplete();
                            }
                        }
                        // Runs after both the empty and the non-empty branch, so the view always
                        // matches listData once ok is true.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // When ok is false, the spinner for the current load type is stopped, so
                        // the list does not stay busy.
                        if (reqPage == 1) {
                            mRecyclerView.refreshComplete();
                        } else {
                            mRecyclerView.loadMoreComplete();
                        }
                        // When returnCode is 911, the dialog can be closed neither by tapping
                        // outside nor by itself, so the only way out is the button. That button
                        // opens LoginActivity and finishes the host activity. The same pattern
                        // repeats in the cases below.
                        if (jo.getInteger("returnCode") != null && jo.getInteger("returnCode") == 911) {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .autoDismiss(false)
                                    .cancelable(false)
                                    .content("用户状态异常请重新登录...")
                                    .negativeText("重新登录")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        }
                    }
                    break;
                // All four requests report failure here. The list request sends no msg.obj, while
                // detail and grab requests send the position; that difference is what the check
                // below uses.
                case Constants.HANDLER_CODE_SERVICE_FAIL:
                    // The null check is needed because a list failure can come before any detail
                    // or grab request has made a dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    new MaterialDialog.Builder(getContext())
                            .title("提示")
                            .content("服务器可能正在维护,请过会儿再试...")
                            .negativeText("我知道了")
                            .show();
                    // For a failed list load, the refresh spinner stops on page 1, and on any page
                    // the list is marked as having no more data.
                    if (msg.obj == null) {//订单列表请求失败
                        if (reqPage == 1) {
                            mRecyclerView.refreshComplete();
                        }
                        mRecyclerView.setNoMore(true);
                    }
                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_DETAIL:
                    //jsj订单详情获得
                    progressDialog.dismiss();
                    JSONObject rb = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (rb.getBoolean("ok")) {
                        Intent intent = new Intent(getActivity(), DetaiOrderHallActivity.class);
                        // The adapter position travels from the click through msg.obj, so the
                        // detail screen can report which row it belongs to.
                        intent.putExtra("pos", (int) msg.obj);
                        // The res object is parsed into a JsjOrderDetail and passed to
                        // DetaiOrderHallActivity, which is started for a result.
                        intent.putExtra("OrderEntity", JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), JsjOrderDetail.class));
                        startActivityForResult(intent, Constants.INTENT_HALL2DETAIL);
                    } else {
                        if (rb.getInteger("returnCode") != null && rb.getInteger("returnCode") == 911) {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .autoDismiss(false)
                                    .cancelable(false)
                                    .content("用户状态异常请重新登录...")
                                    .negativeText("重新登录")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        } else {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .content("您的状态异常请联系客服...")
                                    .negativeText("我知道了")
                                    .show();
                        }
                    }
                    break;
                case Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER:
                    //抢单结果
                    progressDialog.dismiss();
                    JSONObject ro = JSON.parseObject(msg.getData().getString("responseBody"));
                    // A successful grab removes the row from the view at its adapter position and
                    // from listData one index lower. Example: the third order has adapter position
                    // 3 and listData index 2.
                    if (ro.getBoolean("ok")) {
                        new MaterialDialog.Builder(getContext())
                                .title("提示")
                                .content("抢单成功！！！")
                                .negativeText("继续抢单")
                                .show();
                        mRecyclerView.getAdapter().notifyItemRemoved((int) msg.obj);
                        listData.remove((int) msg.obj - 1);
                    } else {
                        if (ro.getInteger("returnCode") != null && ro.getInteger("returnCode") == 911) {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .autoDismiss(false)
                                    .cancelable(false)
                                    .content("用户状态异常请重新登录...")
                                    .negativeText("重新登录")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        } else if (ro.getInteger("returnCode") != null && ro.getInteger("returnCode") == 2001) {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .content("您的状态异常请联系客服...")
                                    .negativeText("我知道了")
                                    .show();
                        } else {
                            // Any other refusal also removes the row, the same way a successful
                            // grab does.
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .content("下手慢了...")
                                    .negativeText("继续抢单")
                                    .show();
                            mRecyclerView.getAdapter().notifyItemRemoved((int) msg.obj);
                            listData.remove((int) msg.obj - 1);
                        }
                    }
                    break;
                // Mirrors the detail case above but parses a BcOrderDetail and opens
                // DetaiBcActivity with the same request code.
                case Constants.HANDLER_CODE_SERVICE__BC_SUCCESS_DETAIL:
                    //Bc订单详情获得
                    progressDialog.dismiss();
                    JSONObject bb = JSON.parseObject(msg.getData().getString("responseBody"));
                    if (bb.getBoolean("ok")) {
                        Intent intent = new Intent(getActivity(), DetaiBcActivity.class);
                        intent.putExtra("pos", (int) msg.obj);
                        intent.putExtra("OrderEntity", JSON.parseObject(JSON.parseObject(msg.getData().getString("responseBody")).getString("res"), BcOrderDetail.class));
                        startActivityForResult(intent, Constants.INTENT_HALL2DETAIL);
                    } else {
                        if (bb.getInteger("returnCode") != null && bb.getInteger("returnCode") == 911) {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .autoDismiss(false)
                                    .cancelable(false)
                                    .content("用户状态异常请重新登录...")
                                    .negativeText("重新登录")
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                                            startActivity(intent);
                                            getActivity().finish();
                                        }
                                    })
                                    .show();
                        } else {
                            new MaterialDialog.Builder(getContext())
                                    .title("提示")
                                    .content("您的状态异常请联系客服...")
                                    .negativeText("我知道了")
                                    .show();
                        }
                    }
                    break;
            }
        }
    };

    //获取订单列表
    private void getOrderList() {
        // Without a token no request is made; the user is sent to LoginActivity and the host
        // activity is finished.
        if (Constants.TOKEN_KEY != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Map<String, String> map = new HashMap<>();
                    // reqPage is read when the thread runs, not when the load was triggered.
                    map.put("reqPage", reqPage + "");
                    HttpUtils.doPost("https://orders.example/dc/api/order/getHallOrder", map, true, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // No msg.obj is set, which is how the handler tells a failed list load
                            // from a failed detail or grab request.
                            Message msg = new Message();
                            msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                            mHandler.sendMessage(msg);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            Message msg = new Message();
                            Bundle b = new Bundle();
                            // The body is read on the callback thread and handed over as a string
                            // in the Bundle, so all parsing and UI changes happen in the handler.
                            b.putString("responseBody", response.body().string());
                            msg.setData(b);
                            msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS;
                            mHandler.sendMessage(msg);
                        }
                    });
                }
            }).start();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    //获取jsj订单详情
    private void getOrderDetail(String uuid, String orderType, int position) {
        // Stores a non-cancellable spinner in the shared progressDialog, so the handler can
        // dismiss it whichever reply comes back.
        progressDialog = new MaterialDialog.Builder(getContext())
                .title("提示")
                .content("载入中...")
                .progress(true, 0)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
        // The position is captured by the callbacks and returned in msg.obj for both success and
        // failure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> map = new HashMap<>();
                map.put("uuid", uuid);
                Log.d("para", map.toString());
                HttpUtils.doPost("https://orders.example/dc/api/order/getJsjOrderDetail", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = new Message();
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("responseBody", response.body().string());
                        msg.setData(b);
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS_DETAIL;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    //获取Bc订单详情
    private void getBcOrderDetail(String uuid, String orderType, int position) {
        // Same flow as getOrderDetail, but against the Bc detail endpoint and with a different
        // handler code on success.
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
                Map<String, String> map = new HashMap<>();
                map.put("uuid", uuid);
                Log.d("para", map.toString());
                HttpUtils.doPost("https://orders.example/dc/api/order/getBcOrderDetail", map, true, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Message msg = new Message();
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        Message msg = new Message();
                        Bundle b = new Bundle();
                        b.putString("responseBody", response.body().string());
                        msg.setData(b);
                        msg.obj = position;
                        msg.what = Constants.HANDLER_CODE_SERVICE__BC_SUCCESS_DETAIL;
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }).start();
    }

    /**
     * Adapter positions are one higher than listData indexes, so every lookup here subtracts one.
     */
    private OrderHallAdapter.OnItemClickListener mOnItemClickListener = new OrderHallAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Log.d(TAG, position + "");
            // An orderType of "2" selects the Bc detail request; every other type uses the Jsj
            // detail request.
            if (listData.get(position - 1).getOrderType().equals("2")) {
                getBcOrderDetail(listData.get(position - 1).getOrderUuid(), listData.get(position - 1).getOrderType(), position);
            } else {
                getOrderDetail(listData.get(position - 1).getOrderUuid(), listData.get(position - 1).getOrderType(), position);
            }

        }
    };
    /**
     * Asks for confirmation before a grab, showing the order's use time in the question.
     */
    private OrderHallAdapter.OnButtomClickListener mOnButtomClickListener = new OrderHallAdapter.OnButtomClickListener() {
        @Override
        public void onButtomClick(View view, int position) {
            // StyledDialog is initialised with the current context on each click, before its alert
            // is built.
            StyledDialog.init(getContext());
            StyledDialog.buildMdAlert("提示", "确定要抢用车时间为:\n" + listData.get(position - 1).getUseTime() + "\n的订单吗？", new MyDialogListener() {
                @Override
                public void onFirst() {
                    // Runs only when the user confirms; the spinner goes into progressDialog so
                    // the grab reply can dismiss it.
                    progressDialog = new MaterialDialog.Builder(getContext())
                            .title("提示")
                            .content("抢单中...")
                            .progress(true, 0)
                            .canceledOnTouchOutside(false)
                            .cancelable(false)
                            .show();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> map = new HashMap<>();
                            // listData is read on the background thread at the time it runs, using
                            // the position captured from the click.
                            map.put("orderUUID", listData.get(position - 1).getOrderUuid());
                            // orderType is sent only for type "2" orders; for any other type the
                            // key is left out.
                            if (listData.get(position - 1).getOrderType().equals("2")) {
                                map.put("orderType", "2");
                            }
                            HttpUtils.doPost("https://orders.example/dc/api/order/robJsjOrder", map, true, new okhttp3.Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    Message msg = new Message();
                                    msg.obj = position;
                                    msg.what = Constants.HANDLER_CODE_SERVICE_FAIL;
                                    mHandler.sendMessage(msg);
                                }

                                // The reply carries the position, so the handler removes the right
                                // row on success or on a refusal that ends the order.
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    Message msg = new Message();
                                    Bundle b = new Bundle();
                                    b.putString("responseBody", response.body().string());
                                    msg.setData(b);
                                    msg.obj = position;
                                    msg.what = Constants.HANDLER_CODE_SERVICE_SUCCESS_ROBJSJORDER;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onSecond() {

                }
            }).setBtnSize(20).setBtnText("我确定", "再看看").show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than 4 or 110 removes the row named by whichPos. Example: whichPos
        // 5 removes adapter position 5 from the view and listData index 4.
        if (resultCode != 4 && resultCode != 110) {
            mRecyclerView.getAdapter().notifyItemRemoved((int) data.getSerializableExtra("whichPos"));
            listData.remove((int) data.getSerializableExtra("whichPos") - 1);
        }
        // The superclass is called after the list update, whatever the result code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
