/*
 * Binds a list of BcFlow days into expandable RecyclerView rows, one row per day, numbered by
 * position. onBindViewHolder uses each item's open flag to rotate the arrow and show or hide the
 * detail section. It uses the item's status string to choose a label, which start and end blocks
 * appear, and the button text. Taps on a row or its button reach ViewHolder.onClick, which either
 * toggles the open flag in the shared datas list or forwards the tap to the listeners set through
 * the two setters. The Context constructor leaves datas null, so datas must be assigned before the
 * RecyclerView asks for items.
 */
package com.talvizo.congtuo.dc.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvizo.congtuo.dc.R;
import com.talvizo.congtuo.dc.model.BcFlow;

import java.util.ArrayList;

public class BcOrderAdapter extends RecyclerView.Adapter<BcOrderAdapter.ViewHolder> {

    private static final String LOG_TAG = "BcOrderAdapter";

    /**
     * Public and shared with the ViewHolder, which writes each row's open flag back into it, so an
     * expanded row stays expanded when it is rebound after scrolling.
     */
    public ArrayList<BcFlow> datas = null;

    private OnItemClickListener mOnItemClickListener;
    private OnButtomClickListener mOnButtomClickListener;

    private Context mContext;

    public BcOrderAdapter(Context context) {
        mContext = context;
    }

    public BcOrderAdapter(ArrayList<BcFlow> data) {
        this.datas = data;
    }

    @Override
    public BcOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The parent is passed so the layout params of item_bc_order apply, but attachToRoot is
        // false because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bc_order, viewGroup, false);
        BcOrderAdapter.ViewHolder vh = new BcOrderAdapter.ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(BcOrderAdapter.ViewHolder viewHolder, int position) {
        viewHolder.mTimeView.setText(datas.get(position).getTips());
        // Both branches set rotation and visibility because holders are recycled; a row bound as
        // open would otherwise leave its expanded state on a closed row that reuses the holder.
        if (datas.get(position).isOpen()){
            viewHolder.image.setRotation(90);
            viewHolder.hidden.setVisibility(View.VISIBLE);
        }else {
            viewHolder.image.setRotation(0);
            viewHolder.hidden.setVisibility(View.GONE);
        }
        // getStatus() must be non-null because equals is called on it. The day number is
        // position+1, so position 2 shows "开始第3天行程". A status other than "0", "1" or "2" sets none
        // of these views, so the row keeps whatever label and visibility the recycled holder last
        // had.
        if (datas.get(position).getStatus().equals("0")){
            viewHolder.mPriceView.setText("未开始");
            viewHolder.bcKs.setVisibility(View.GONE);
            viewHolder.bcJs.setVisibility(View.GONE);
            viewHolder.mButton.setVisibility(View.VISIBLE);
            viewHolder.mButton.setText("开始第"+(position+1)+"天行程");
        }else if (datas.get(position).getStatus().equals("1")){
            viewHolder.mPriceView.setText("进行中");
            viewHolder.bcKs.setVisibility(View.VISIBLE);
            viewHolder.bcJs.setVisibility(View.GONE);
            viewHolder.mButton.setVisibility(View.VISIBLE);
            viewHolder.mButton.setText("结束第"+(position+1)+"天行程");
        }else if (datas.get(position).getStatus().equals("2")){
            viewHolder.mPriceView.setText("已结束");
            viewHolder.bcKs.setVisibility(View.VISIBLE);
            viewHolder.bcJs.setVisibility(View.VISIBLE);
            viewHolder.mButton.setVisibility(View.GONE);
        }
        // String concatenation turns a null km or time value into the text "null" instead of
        // failing.
        viewHolder.stkm.setText(datas.get(position).getStkm()+" 公里");
        viewHolder.sttime.setText(datas.get(position).getSttime());
        viewHolder.endkm.setText(datas.get(position).getEndkm()+" 公里");
        viewHolder.endtime.setText(datas.get(position).getEndtime());
        // A null or empty proPay shows "无". Any other value is prefixed, so "350" becomes "¥ 350".
        if (datas.get(position).getProPay() == null || datas.get(position).getProPay().length() ==0) {
            viewHolder.cost.setText("无");
        }else {
            viewHolder.cost.setText("¥ "+datas.get(position).getProPay());
        }
    }

    @Override
    public int getItemCount() {
        // Reads datas directly, so datas must be non-null before the RecyclerView is laid out.
        return datas.size();
    }

    /**
     * A non-static inner class, so it can read the adapter's datas list and listener fields.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView mPriceView;
        public TextView mTimeView;
        public ImageView image;
        public View bcKs;
        public View bcJs;
        public View hidden;
        private Button mButton;
        public TextView stkm;
        public TextView sttime;
        public TextView endkm;
        public TextView endtime;
        public TextView cost;
        public TextView costtip;

        public ViewHolder(View view) {
            super(view);
            mPriceView = (TextView) view.findViewById(R.id.tongji_price);
            mTimeView = (TextView) view.findViewById(R.id.tongji_period);
            image = (ImageView) view.findViewById(R.id.imageView7);
            bcKs = view.findViewById(R.id.bc_ks);
            bcJs = view.findViewById(R.id.bc_js);
            hidden = view.findViewById(R.id.hidden);
            mButton = (Button) view.findViewById(R.id.button6);
            stkm = (TextView) view.findViewById(R.id.stkm);
            sttime = (TextView) view.findViewById(R.id.sttime);
            endkm = (TextView) view.findViewById(R.id.endkm);
            endtime = (TextView) view.findViewById(R.id.endtime);
            cost = (TextView) view.findViewById(R.id.coste);
            costtip = (TextView) view.findViewById(R.id.vsf);
            // The button and the whole row share this handler; onClick tells them apart by the id
            // of the clicked view.
            mButton.setOnClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i("id",""+v.getId());
            // Only a clicked view without an id toggles. The button has
            // button6 and never gets here. The toggle changes the views directly without notifying
            // the adapter, and it also stores the flag in the model.
            if(v.getId() == View.NO_ID) {
                if (datas.get(getAdapterPosition()-1).isOpen()){
                    image.setRotation(0);
                    hidden.setVisibility(View.GONE);
                    datas.get(getAdapterPosition()-1).setOpen(false);
                }else{
                    image.setRotation(90);
                    hidden.setVisibility(View.VISIBLE);
                    datas.get(getAdapterPosition()-1).setOpen(true);
                }
            }
            // The row listener fires only when the clicked view's id is main_item. That id comes
            // from the layout, not from this code.
            if (mOnItemClickListener != null && v.getId() == R.id.main_item) {
                mOnItemClickListener.onItemClick(v, getAdapterPosition());
            }
            // The position is getAdapterPosition(), so the third row reports 2. It can be
            // RecyclerView.NO_POSITION (-1) while an adapter update is still pending.
            if (mOnButtomClickListener != null && v.getId() == R.id.button6) {
                mOnButtomClickListener.onButtomClick(mButton, getAdapterPosition());
            }
        }
    }

    // 提供setOnItemClickListener方法，方便给RecyclerView添加点击监听
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Each setter keeps a single listener; a later call replaces the earlier one, and passing
        // null stops forwarding because onClick checks for null.
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnButtomClickListener(OnButtomClickListener onButtomClickListener) {
        this.mOnButtomClickListener = onButtomClickListener;
    }

    // 提供OnItemClickListener接口，用于自定义列表项点击事件
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnButtomClickListener {
        void onButtomClick(View view, int position);
    }
}
