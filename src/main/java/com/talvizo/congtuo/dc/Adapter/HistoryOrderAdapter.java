/*
 * Shows a list of CountMyOrder summaries in item_tongji_order rows, each with an amount, a date
 * and an order count. Taps on a row are passed to one optional item listener. The Context
 * constructor leaves datas null, so the list must be assigned before the RecyclerView asks for
 * items.
 */
package com.talvizo.congtuo.dc.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.CountMyOrder;

import java.util.ArrayList;

public class HistoryOrderAdapter extends RecyclerView.Adapter<HistoryOrderAdapter.ViewHolder> {

    private static final String LOG_TAG = "HistoryOrderAdapter";

    public ArrayList<CountMyOrder> datas = null;

    private Context mContext;

    public HistoryOrderAdapter(Context context) {
        mContext = context;
    }

    public HistoryOrderAdapter(ArrayList<CountMyOrder> data) {
        this.datas = data;
    }

    @Override
    public HistoryOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tongji_order, viewGroup, false);
        HistoryOrderAdapter.ViewHolder vh = new HistoryOrderAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(HistoryOrderAdapter.ViewHolder viewHolder, int position) {
        // The row has no branches, so every field is overwritten on each bind. A count of 12 shows
        // "12 单 ", and an amount of 80 shows "¥ 80".
        viewHolder.mPriceView.setText("¥ "+datas.get(position).getItemMoney());
        viewHolder.mTimeView.setText(datas.get(position).getItemDate());
        viewHolder.mNumView.setText(datas.get(position).getItemNum()+" 单 ");
    }

    @Override
    public int getItemCount() {
        // datas must be non-null here, or the RecyclerView fails as soon as it measures.
        return datas.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mPriceView;
        public TextView mTimeView;
        public TextView mNumView;

        public ViewHolder(View view) {
            super(view);
            mPriceView = (TextView) view.findViewById(R.id.tongji_price);
            mTimeView = (TextView) view.findViewById(R.id.tongji_period);
            mNumView = (TextView) view.findViewById(R.id.tongji_num);
            // Only the row's root view gets a listener, so it is the only view that reaches
            // onClick.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener is called only when the root view has no id (View.NO_ID). If the layout
            // gives the root an id, taps are dropped.
            if (mOnItemClickListener != null && v.getId() == View.NO_ID) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    // 提供setOnItemClickListener方法，方便给RecyclerView添加点击监听
    public void setOnItemClickListener(HistoryOrderAdapter.OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Declared after its setter, which Java allows. It stays null until setOnItemClickListener is
     * called.
     */
    private HistoryOrderAdapter.OnItemClickListener mOnItemClickListener;

    // 提供OnItemClickListener接口，用于自定义列表项点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
