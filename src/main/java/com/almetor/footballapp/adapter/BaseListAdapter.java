/*
 * Splits adapter positions into an optional header at 0, the subclass's data rows, then an
 * optional footer in the last slot. Only data rows are created and bound by the subclass. Each
 * row's type comes from the entity's own getItemViewType. The footer shows loadState and sends
 * clicks to its own listener, apart from itemClickListener.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.almetor.footballapp.R;
import com.almetor.footballapp.model.BaseItemEntity;

import java.util.List;

/**
 * 列表适配器基类：可选的头部、数据行和底部（加载状态）。
 * 位置都是适配器位置，数据下标用 getDataPosition 换算。
 * 底部状态：0 加载中，2 没有更多，3 加载失败（点击重试）。
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // 数据行的类型来自 BaseItemEntity.getItemViewType()（0 或 5），头部和底部用别的值
    private static final int TYPE_HEADER = 1000;
    /**
     * The values 1000 and 1001 keep the header and footer apart from data row types. A subclass
     * entity that returned either value would be treated as a header or footer in
     * onCreateViewHolder.
     */
    private static final int TYPE_FOOTER = 1001;

    protected OnItemClickListener itemClickListener;
    private OnItemClickListener footerClickListener;

    protected boolean headerEnabled = false;
    /**
     * The footer is on by default, so getItemCount adds one row for it even when there is no data.
     * With no data and no header, position 0 is the footer.
     */
    private boolean footerEnabled = true;
    private RecyclerView.ViewHolder headerHolder;
    private RecyclerView.ViewHolder footerHolder;
    /**
     * Only FooterViewHolder.bind reads this code. Any value other than 2 or 3 shows the spinner,
     * including the starting 0.
     */
    private int loadState = 0;

    public BaseListAdapter(Context context) {
    }

    protected abstract int getDataCount();

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract BaseItemEntity getItem(int dataIndex);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected void bindHeader(RecyclerView.ViewHolder holder, int position) {
    }

    protected void bindHeaderPayloads(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindHeader(holder, position);
    }

    private boolean hasHeader() {
        // A header counts only when it is both enabled and supplied through addHeader. Enabling it
        // without a holder leaves all positions unshifted.
        return headerEnabled && headerHolder != null;
    }

    private boolean isHeader(int position) {
        return hasHeader() && position == 0;
    }

    private boolean isFooter(int position) {
        // A header is checked first in getItemViewType and onBindViewHolder. So with a header, a
        // footer and no data (count 2), position 0 is the header and 1 is the footer.
        return footerEnabled && position == getItemCount() - 1;
    }

    protected int getDataPosition(int position) {
        // With a header, adapter position 3 is data index 2. Without one, it stays 3.
        return hasHeader() ? position - 1 : position;
    }

    @Override
    public int getItemCount() {
        // For example, a header, 10 data rows and a footer give 12, with data at positions 1 to
        // 10.
        return (hasHeader() ? 1 : 0) + getDataCount() + (footerEnabled ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return TYPE_HEADER;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        // getItem receives a data index here. onBindItemViewHolder, below, receives the raw
        // adapter position, so subclasses must convert it themselves with getDataPosition.
        return getItem(getDataPosition(position)).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Returns the single holder given to addHeader instead of inflating one, so the same
            // header view is reused on every create.
            return headerHolder;
        }
        if (viewType == TYPE_FOOTER) {
            // A footer from addFooter is used as given. Otherwise a default FooterViewHolder is
            // inflated, and only that default footer reflects loadState.
            return footerHolder != null ? footerHolder : new FooterViewHolder(parent);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeader(position)) {
            bindHeader(holder, position);
        } else if (isFooter(position)) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).bind(loadState);
            }
            // The listener is set again on each bind. It reports getItemCount() - 1 as read at
            // click time, so the position stays correct after data changes.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onItemClick(v, getItemCount() - 1);
                    }
                }
            });
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Partial rebinding with payloads applies only to the header. Every other row, and a
        // header with no payloads, goes through the full bind.
        if (isHeader(position) && !payloads.isEmpty()) {
            bindHeaderPayloads(holder, position, payloads);
        } else {
            onBindViewHolder(holder, position);
        }
    }

    /**
     * Changes which positions exist. Nothing here notifies the adapter, so the caller must do it
     * afterwards.
     */
    public void setHeaderEnabled(boolean enabled) {
        headerEnabled = enabled;
    }

    public void addHeader(RecyclerView.ViewHolder holder) {
        headerHolder = holder;
    }

    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
    }

    /**
     * 换掉底部（再次调用会替换前一个）
     */
    public void addFooter(RecyclerView.ViewHolder holder) {
        footerHolder = holder;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnFooterClickListener(OnItemClickListener listener) {
        footerClickListener = listener;
    }

    /**
     * Only stores the code. The default footer shows it on its next bind, so the caller must
     * notify the last position, or a wider range, after setting it.
     */
    public void setLoadState(int state) {
        loadState = state;
    }

    public int getLoadState() {
        return loadState;
    }

    /**
     * Same as setLoadState; both pairs of names read and write the same field.
     */
    public void setFooterState(int state) {
        setLoadState(state);
    }

    public int getFooterState() {
        return getLoadState();
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * 默认底部：进度圈和一行文字显示加载状态
     */
    private static class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView textView;

        FooterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_footer, parent, false));
            progressBar = (ProgressBar) itemView.findViewById(R.id.list_footer_pb);
            textView = (TextView) itemView.findViewById(R.id.list_footer_tv);
        }

        void bind(int state) {
            // State 3 or 2 hides the spinner and shows the error or no-more text. Any other code
            // shows the spinner with the loading text.
            if (state == 3) {
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.list_footer_error);
            } else if (state == 2) {
                progressBar.setVisibility(View.GONE);
                textView.setText(R.string.list_footer_no_more);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                textView.setText(R.string.list_footer_loading);
            }
        }
    }
}
