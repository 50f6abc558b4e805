/*
 * Shows today's OrderList orders in the same item_order_hall rows as the order hall. Here the
 * button acts as a status badge: its text and background colour come from the order status, and it
 * gets no click listener. Rows with a null orderType show termini as a destination. Other rows
 * show it as a charter day count with any decimal part cut off. Only taps on the row body are
 * passed on, to one optional item listener.
 */
package com.talvizo.congtuo.dc.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.OrderList;

import java.util.ArrayList;

public class TodayOrderAdapter extends RecyclerView.Adapter<TodayOrderAdapter.ViewHolder> {

    private static final String LOG_TAG = "TodayOrderAdapter";

    public ArrayList<OrderList> datas = null;

    private Context mContext;

    public TodayOrderAdapter(Context context) {
        mContext = context;
    }

    public TodayOrderAdapter(ArrayList<OrderList> data) {
        this.datas = data;
    }

    @Override
    public TodayOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_hall, viewGroup, false);
        TodayOrderAdapter.ViewHolder vh = new TodayOrderAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(TodayOrderAdapter.ViewHolder viewHolder, int position) {
        viewHolder.mPriceView.setText("¥ "+datas.get(position).getPrice());
        viewHolder.mUseTimeView.setText(datas.get(position).getUseTime());
        viewHolder.mCarTypeView.setText(datas.get(position).getCarTypeName());
        viewHolder.mDepartView.setText(datas.get(position).getDepart());
        // This setText is always replaced by one of the branches below, which set termini again
        // with their own formatting.
        viewHolder.mTerminiView.setText(datas.get(position).getTermini());
        viewHolder.mOrderTypeView.setText(datas.get(position).getProductName());
        // A null orderType gets the destination layout: image shown and termini at 14dp.
        if (datas.get(position).getOrderType()==null){
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.mTerminiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            viewHolder.mTerminiView.setText(datas.get(position).getTermini());
        }else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.mTerminiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            // termini must be non-null here. A value that starts with "0" or has no "." is shown
            // as it is, so "0.5" stays "0.5". Otherwise the text before the first "." is kept, so
            // "3.0" shows "包车天数：3天".
            if (datas.get(position).getTermini().startsWith("0") || !datas.get(position).getTermini().contains(".")) {
                viewHolder.mTerminiView.setText("包车天数："+datas.get(position).getTermini()+"天");
            }else {
                viewHolder.mTerminiView.setText("包车天数："+datas.get(position).getTermini()
                        .substring(0,datas.get(position).getTermini().indexOf("."))+"天");
            }
        }
        // Status "0" gives 已取消 on yiquxiao, and "3" gives 已完成 on yiwancheng. Status "2" keeps the
        // default yiqiang colour with 待完成. Any other status gives empty text on yiqiang.
        // getStatus() must be non-null.
        String title = "";
        int colorid = R.color.yiqiang;
        if (datas.get(position).getStatus().equals("0")){
            title = "已取消";
            colorid = R.color.yiquxiao;
        }else if (datas.get(position).getStatus().equals("2")){
            title = "待完成";
        }else if (datas.get(position).getStatus().equals("3")){
            title = "已完成";
            colorid = R.color.yiwancheng;
        }
        viewHolder.mButton.setText(title);
        // TextView.setWidth takes pixels, so the badge is 601 px wide whatever the screen density.
        viewHolder.mButton.setWidth(601);
        // A colour resource id is accepted here and drawn as a solid fill behind the badge text.
        viewHolder.mButton.setBackgroundResource(colorid);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mPriceView;
        public TextView mUseTimeView;
        public TextView mCarTypeView;
        public TextView mOrderTypeView;
        public TextView mDepartView;
        public TextView mTerminiView;
        public Button mButton;
        public ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            mPriceView = (TextView) view.findViewById(R.id.hall_price_view);
            mUseTimeView = (TextView) view.findViewById(R.id.hall_useTime_view);
            mCarTypeView = (TextView) view.findViewById(R.id.hall_carType_view);
            mOrderTypeView = (TextView) view.findViewById(R.id.hall_orderType_view);
            mDepartView = (TextView) view.findViewById(R.id.hall_depart_view);
            mTerminiView = (TextView) view.findViewById(R.id.hall_termini_view);
            mButton = (Button) view.findViewById(R.id.button2);
            imageView = (ImageView) view.findViewById(R.id.imageView5);
            // Only the row root is listened to, so tapping the badge does not go through onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Forwards only when the clicked root has no id (View.NO_ID). The position is the
            // row's current adapter position.
            if (mOnItemClickListener != null && v.getId() == View.NO_ID) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // 提供setOnItemClickListener方法，方便给RecyclerView添加点击监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Null until setOnItemClickListener is called, and while it is null taps are ignored.
     */
    private OnItemClickListener mOnItemClickListener;

    // 提供OnItemClickListener接口，用于自定义列表项点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
