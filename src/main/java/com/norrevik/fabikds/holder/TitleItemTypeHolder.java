/*
 * Builds a titled group of returned items as a non-recycled holder. `createView` must run first,
 * because it inflates the row, looks up the title and the item container, and tags the root with
 * this holder. `bind` then fills the title from the group's item type name and rebuilds one
 * ReturnItemOrderHolder per sale detail inside the container. The view config decides whether the
 * title is visible and whether the items are indented by the standard margin. Events from the
 * child rows are passed on through this holder's ItemActionListener.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTypeGroup;

import app.model.config.ViewConfig;

import java.util.List;

public class TitleItemTypeHolder extends BaseHolder {

    private ItemActionListener listener;
    protected LayoutInflater layoutInflater;
    private TextView titleView;
    private LinearLayout itemsLayout;
    /**
     * Stored by bindGroup and read only within that call.
     */
    private SaleTypeGroup group;



    protected int layoutResId() {
        return R.layout.adapter_list_title_item_type_holder;
    }

    public void createView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        View rowView = inflater.inflate(layoutResId(), null);
        titleView = rowView.findViewById(R.id.item_type);
        itemsLayout = rowView.findViewById(R.id.list_item);
        setRootView(rowView);
        // Tagging the root lets code that only has the view retrieve this holder again.
        rowView.setTag(this);
    }

    public interface ItemActionListener {
        void onItemClick(SaleDetail2 data);

        void onItemLongClick(SaleDetail2 data);

    }

    public TitleItemTypeHolder(Context context, ItemActionListener listener) {
        super(context);
        this.listener = listener;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Any data that is not a SaleTypeGroup fails with a ClassCastException here.
     */
    public void bind(Object data) {
        bindGroup((SaleTypeGroup) data);
    }

    private void bindGroup(SaleTypeGroup group) {
        this.group = group;
        // Children from a previous group are removed before the new ones are added.
        itemsLayout.removeAllViews();
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        boolean isShowItemType = viewConfig.isEnableItemType();
        // The title text is set even when the title is hidden, so turning the setting on only
        // needs a rebind.
        titleView.setText(this.group.getItemTypeName());
        if (isShowItemType) {
            titleView.setVisibility(View.VISIBLE);
            // Items are indented under a visible title, and the padding is reset to zero when the
            // title is hidden, so a reused view never keeps the old indent.
            itemsLayout.setPadding(App.getInstance().getResources().getDimensionPixelOffset(R.dimen.standard_margin), 0, 0, 0);
        } else {
            titleView.setVisibility(View.GONE);
            itemsLayout.setPadding(0, 0, 0, 0);
        }

        List<SaleDetail2> childs = this.group.getSaleDetails();
        for (int i = 0; i < childs.size(); i++) {
            ReturnItemOrderHolder holder = new ReturnItemOrderHolder(context, new ReturnItemOrderHolder.ReturnItemListener() {
                @Override
                public void onItemLongClick(SaleDetail2 data) {
                    listener.onItemClick(data);
                }

                @Override
                public void onActionClick(SaleDetail2 data) {
                    listener.onItemLongClick(data);
                }
            });
            // Each child is inflated and bound in list order before being added to the container.
            holder.createView(i, null, null, layoutInflater);
            holder.bind(childs.get(i));
            itemsLayout.addView(holder.getRootView());
        }
    }
}
