/*
 * Stand-in for the XRecyclerView library, which no registry here serves: a RecyclerView whose
 * adapter position 0 is a pull-to-refresh header row (arrow + 下拉刷新 / 正在刷新...), the app's own
 * rows following from position 1, and which asks for the next page when a scroll ends at the last row.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;

    private LoadingListener mListener;
    private Adapter mInner;
    private WrapAdapter mWrap;
    private int mArrowRes;
    private boolean mRefreshing, mLoading, mNoMore;
    private TextView mHeaderText;
    private ImageView mHeaderArrow;
    private float mDownY = -1;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The progress styles pick an animation in the library; this header has none. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void setArrowImageView(int drawableRes) {
        mArrowRes = drawableRes;
        if (mHeaderArrow != null) mHeaderArrow.setImageResource(drawableRes);
    }

    public void setLoadingListener(LoadingListener listener) {
        mListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mInner != null) mInner.unregisterAdapterDataObserver(mWrap.observer);
        mInner = adapter;
        mWrap = new WrapAdapter();
        adapter.registerAdapterDataObserver(mWrap.observer);
        super.setAdapter(mWrap);
    }

    public void refresh() {
        mRefreshing = true;
        showHeader();
        if (mListener != null) mListener.onRefresh();
    }

    public void refreshComplete() {
        mRefreshing = false;
        mNoMore = false;
        showHeader();
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    public void setNoMore(boolean noMore) {
        mLoading = false;
        mNoMore = noMore;
    }

    private void showHeader() {
        if (mHeaderText != null) {
            mHeaderText.setText(mRefreshing ? "正在刷新..." : "下拉刷新");
            mHeaderArrow.setVisibility(mRefreshing ? View.GONE : View.VISIBLE);
        }
    }

    /** A downward drag released while the header row is fully shown starts a refresh. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The library's header grows with the finger and shows a release prompt during the drag.
        // Here nothing moves: only the distance between down and up is checked when the finger
        // lifts, and it must be over 60 dp.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = e.getY();
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && mDownY >= 0) {
            float pulled = e.getY() - mDownY;
            mDownY = -1;
            if (pulled > 60 * getResources().getDisplayMetrics().density && !mRefreshing && !mLoading
                    && getLayoutManager() instanceof LinearLayoutManager
                    && ((LinearLayoutManager) getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                refresh();
            }
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mListener == null || mWrap == null
                || mRefreshing || mLoading || mNoMore || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == mWrap.getItemCount() - 1) {
            mLoading = true;
            mListener.onLoadMore();
        }
    }

    /** Puts the header at position 0 and the given adapter's rows after it. */
    private class WrapAdapter extends Adapter<ViewHolder> {

        final AdapterDataObserver observer = new AdapterDataObserver() {
            public void onChanged() {
                notifyDataSetChanged();
            }

            public void onItemRangeChanged(int start, int count) {
                notifyItemRangeChanged(start + 1, count);
            }

            public void onItemRangeChanged(int start, int count, Object payload) {
                notifyItemRangeChanged(start + 1, count, payload);
            }

            public void onItemRangeInserted(int start, int count) {
                notifyItemRangeInserted(start + 1, count);
            }

            public void onItemRangeRemoved(int start, int count) {
                notifyItemRangeRemoved(start + 1, count);
            }

            public void onItemRangeMoved(int from, int to, int count) {
                notifyItemMoved(from + 1, to + 1);
            }
        };

        @Override
        public int getItemCount() {
            return mInner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : mInner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_HEADER) return mInner.onCreateViewHolder(parent, viewType);
            Context c = parent.getContext();
            LinearLayout header = new LinearLayout(c);
            header.setGravity(Gravity.CENTER);
            int pad = (int) (12 * c.getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad, pad, pad);
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            header.addView(new ImageView(c));
            TextView text = new TextView(c);
            text.setPadding(pad, 0, 0, 0);
            header.addView(text);
            return new ViewHolder(header) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position > 0) {
                mInner.onBindViewHolder(holder, position - 1);
                return;
            }
            ViewGroup header = (ViewGroup) holder.itemView;
            mHeaderArrow = (ImageView) header.getChildAt(0);
            mHeaderText = (TextView) header.getChildAt(1);
            if (mArrowRes != 0) mHeaderArrow.setImageResource(mArrowRes);
            showHeader();
        }
    }
}
