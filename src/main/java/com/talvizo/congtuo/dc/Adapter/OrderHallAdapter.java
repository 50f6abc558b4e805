/*
 * Lists OrderList orders in item_order_hall rows, showing price, use time, car type, departure,
 * product name, and either a destination or a number of charter days. A row whose orderType is "1"
 * shows the termini value as a destination with an image. Every other orderType treats termini as
 * a day count. Each row has a body and a button; ViewHolder.onClick tells them apart by id and
 * forwards each to its own optional listener. datas must be set through the list constructor
 * before the list is shown.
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

public class OrderHallAdapter extends RecyclerView.Adapter<OrderHallAdapter.ViewHolder> {

    private static final String LOG_TAG = "OrderHallAdapter";

    public ArrayList<OrderList> datas = null;

    private OnItemClickListener mOnItemClickListener;
    private OnButtomClickListener mOnButtomClickListener;

    private Context mContext;

    public OrderHallAdapter(Context context) {
        mContext = context;
    }

    public OrderHallAdapter(ArrayList<OrderList> data) {
        this.datas = data;
    }

    @Override
    public OrderHallAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_order_hall, viewGroup, false);
        OrderHallAdapter.ViewHolder vh = new OrderHallAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(OrderHallAdapter.ViewHolder viewHolder, int position) {
        viewHolder.mPriceView.setText("¥ "+datas.get(position).getPrice());
        viewHolder.mUseTimeView.setText(datas.get(position).getUseTime());
        viewHolder.mCarTypeView.setText(datas.get(position).getCarTypeName());
        viewHolder.mDepartView.setText(datas.get(position).getDepart());
        // getOrderType() must be non-null because equals is called on it. Both branches reset the
        // image visibility and text size so a recycled holder does not keep the other layout. For
        // a non-"1" order, a termini of "3" shows "包车天数：3天" at 16dp.
        if (datas.get(position).getOrderType().equals("1")){
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.mTerminiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            viewHolder.mTerminiView.setText(datas.get(position).getTermini());
        }else {
            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.mTerminiView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            viewHolder.mTerminiView.setText("包车天数："+datas.get(position).getTermini()+"天");
        }
        // The product name goes into the view named for the order type.
        viewHolder.mOrderTypeView.setText(datas.get(position).getProductName());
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
            // The button and the row body both use this holder's onClick.
            mButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row body has no id and so reaches the item listener. The button has the id
            // button2, so tapping it never triggers the item listener.
            if (mOnItemClickListener != null && v.getId() == View.NO_ID) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
            if (mOnButtomClickListener != null && v.getId() == R.id.button2) {
                // mButton is the same view as v here, so the listener receives the tapped button
                // and the row's adapter position.
                mOnButtomClickListener.onButtomClick(mButton, getAdapterPosition());
            }
        }
    }

    // 提供点击监听的设置方法，方便给RecyclerView添加点击监听
    public void setOnButtomClickListener(OnButtomClickListener onButtomClickListener) {
        // Each setter stores one listener and replaces any earlier one. While a listener is null,
        // that kind of tap is ignored.
        this.mOnButtomClickListener = onButtomClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    // 提供OnItemClickListener接口，用于自定义列表项点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnButtomClickListener {
        void onButtomClick(View view, int position);
    }
}
