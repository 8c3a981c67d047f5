/*
 * Lists ticket purchasers on the base list adapter. It mixes divider rows that show a section
 * title with purchaser rows that show name, phone and code, and it appends an add row as a footer.
 * The footer stays disabled until setPurchasingItems supplies the list; that call enables the
 * footer and adds a new add row. The add and item listeners are read when holders are built, so
 * both must be set first. Delete clicks report adapter positions to the caller.
 */
package com.almetor.footballapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cloudapm.agent.android.instrumentation.UiEventCollector;
import com.almetor.footballapp.R;
import com.almetor.footballapp.model.BaseItemEntity;
import com.almetor.footballapp.model.PurchasingItemEntity;

import java.util.ArrayList;

/**
 * 购票人列表 Adapter
 */
public class PurchasingAdapter extends BaseListAdapter {

    private Context context;

    private OnAddClickListener addListener;

    /**
     * Uses this adapter's own OnItemClickListener interface declared below, which hides the base
     * class's type of the same name. It is wired only to the delete text.
     */
    private OnItemClickListener itemListener;

    private ArrayList<PurchasingItemEntity> purchasingItems;

    public PurchasingAdapter(Context context) {
        super(context);

        this.context = context;

        // Disabled until setPurchasingItems supplies the list together with the add row.
        setFooterEnabled(false);
    }

    private void bindDivider(DividerViewHolder holder, int index) {
        // For example, a divider at index 0 shows the purchaser-section title, and a divider at
        // any later index, such as 3, shows the other title.
        if (index == 0) {
            holder.titleText.setText(context.getString(R.string.purchasing_user));
        } else {
            holder.titleText.setText(context.getString(R.string.purchasing_purchasing));
        }
    }

    private void bindPurchasing(PurchasingViewHolder holder, int index) {
        PurchasingItemEntity item = purchasingItems.get(index);
        holder.nameText.setText(item.vipName);
        holder.phoneText.setText(item.vipPhone);
        holder.codeText.setText(item.vipCode);

        // INVISIBLE rather than GONE keeps the delete text's space, so rows with and without it
        // stay aligned.
        if (item.isPurchasing) {
            holder.deleteText.setVisibility(View.VISIBLE);
        } else {
            holder.deleteText.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setTag(item);
    }

    @Override
    protected int getDataCount() {
        // A null list counts as zero rows.
        return purchasingItems == null ? 0 : purchasingItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;

        // view type 5 is a divider, everything else a purchaser row
        if (viewType == PurchasingItemEntity.TYPE_DIVIDER) {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchasing_divider, viewGroup, false);

            holder = new DividerViewHolder(view);
        } else {
            final View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_purchasing_list, viewGroup, false);

            holder = new PurchasingViewHolder(view, itemListener);
        }

        return holder;
    }

    @Override
    protected BaseItemEntity getItem(int index) {
        return purchasingItems.get(index);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int index) {
        // Types other than the divider and 0 are left unbound.
        int type = getItemViewType(index);
        switch (type) {
            case PurchasingItemEntity.TYPE_DIVIDER:
                bindDivider((DividerViewHolder) holder, index);
                break;
            case 0:
                bindPurchasing((PurchasingViewHolder) holder, index);
                break;
        }
    }

    public void setOnAddClickListener(OnAddClickListener listener) {
        this.addListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemListener = listener;
    }

    public void setPurchasingItems(ArrayList<PurchasingItemEntity> items, boolean userVisible) {
        this.purchasingItems = items;
        // A new add row is built on each call with the add listener held at this moment, so
        // setOnAddClickListener must come before this call. The list is swapped here without a
        // notify call.
        setFooterEnabled(true);

        View v = LayoutInflater.from(context).inflate(R.layout.item_add_purchasing, null);
        AddViewHolder addHolder = new AddViewHolder(v, addListener);

        addFooter(addHolder);
    }

    public static interface OnAddClickListener {
        void onAddClick();
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Only the add text is clickable, not the whole footer row.
     */
    public static class AddViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView addText;
        private OnAddClickListener addListener;

        public AddViewHolder(View itemView, OnAddClickListener listener) {
            super(itemView);
            this.addListener = listener;

            addText = (TextView) itemView.findViewById(R.id.purchasing_list_add);
            addText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            if (addListener != null) {
                addListener.onAddClick();
            }
        }

    }

    /**
     * Only the delete text is clickable. It reports the adapter position, and clicks while the
     * holder has no position are dropped.
     */
    public static class PurchasingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View itemView;

        private OnItemClickListener listener;

        public TextView codeText;

        public TextView phoneText;

        public TextView nameText;

        public TextView deleteText;

        public PurchasingViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);

            this.itemView = itemView;

            this.listener = listener;

            codeText = (TextView) itemView.findViewById(R.id.purchasing_list_vip_code_tv);
            phoneText = (TextView) itemView.findViewById(R.id.purchasing_list_vip_phone_tv);
            nameText = (TextView) itemView.findViewById(R.id.purchasing_list_vip_name_tv);
            deleteText = (TextView) itemView.findViewById(R.id.purchasing_list_del_tv);
            deleteText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            UiEventCollector.callOnClick(view);
            int pos = getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(itemView, pos);
            }
        }
    }

    /**
     * The row's root view is itself the title, so the divider layout's root must be a TextView or
     * the cast fails.
     */
    public static class DividerViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;

        public DividerViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView;
        }
    }
}
