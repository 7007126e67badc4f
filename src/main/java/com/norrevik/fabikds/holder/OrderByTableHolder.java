/*
 * Renders one sale as a table card in one of two modes, chosen by the view config's show-item-list
 * flag. In list mode the card is a fixed-width column that nests one TitleItemTypeHolder per item
 * group, takes taps only on its trado area and colours that border by how long the first item has
 * waited. Otherwise it is a full-width row showing a total quantity, and the whole card is
 * tappable. The flag is read separately in create, bindViews and bindOrder, so they agree only
 * while the config value stays the same. Clicks go to the OrderByTableListener and are debounced
 * through the inherited pending flag.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTypeGroup;
import com.norrevik.fabikds.util.CurrencyFormatter;

import app.model.config.ViewConfig;

import java.util.ArrayList;

public class OrderByTableHolder extends RecyclerBaseHolder {
    private Sale sale;
    private TextView tableNameView;
    private TextView userView;
    private TextView timeView;
    private TextView quantityView;
    private View tradoView;
    private LinearLayout listItemLayout;
    private ArrayList groups = new ArrayList();
    private OrderByTableListener listener;
    protected LayoutInflater inflater;

    public OrderByTableHolder(Context context, View itemView, OrderByTableListener listener) {
        super(context, itemView);
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    private void bindViews(View view) {
        tableNameView = (TextView) view.findViewById(R.id.table_name);
        userView = (TextView) view.findViewById(R.id.user);
        timeView = (TextView) view.findViewById(R.id.time);
        tradoView = view.findViewById(R.id.trado);
        listItemLayout = (LinearLayout) view.findViewById(R.id.list_item);
        quantityView = (TextView) view.findViewById(R.id.quantity);
        // Only one click target is wired, matching the layout getLayoutId picked: the trado area
        // in list mode, the whole card otherwise.
        if (App.getInstance().getDataStore().getViewConfig().isShowItemList()) {
            tradoView.setOnClickListener(this::onDetailClick);
        } else {
            getItemView().setOnClickListener(this::onSelectClick);
        }
    }

    private void onDetailClick(View view) {
        // The listener fires only when no click is pending, and the runnable posted below clears
        // pending one second later, so further taps within a second of the first are dropped. Each
        // tap posts its own reset.
        if (!pending) {
            listener.onDetailClick(sale);
        }
        pending = true;
        handler.postDelayed(new TableDebounceResetRunnable(this), 1000);
    }

    private void onSelectClick(View view) {
        if (!pending) {
            listener.onSelectClick(sale);
        }
        pending = true;
        handler.postDelayed(new TablePayDebounceResetRunnable(this), 1000);
    }

    private static int getLayoutId() {
        if (App.getInstance().getDataStore().getViewConfig().isShowItemList()) {
            return R.layout.adapter_list_order_by_table;
        } else {
            return R.layout.adapter_list_order_by_table_no_item;
        }
    }

    public static OrderByTableHolder create(Context context, LayoutInflater inflater, OrderByTableListener listener) {
        View itemView = inflater.inflate(getLayoutId(), null);
        int width = RecyclerView.LayoutParams.MATCH_PARENT;
        int height = RecyclerView.LayoutParams.WRAP_CONTENT;
        if (App.getInstance().getDataStore().getViewConfig().isShowItemList()) {
            // Column width is a fixed share of the screen width: on a 1920 px wide display, 1920 ×
            // 0.295 = 566.4, which is truncated to 566 px.
            double scaleFactor = 0.295;
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * scaleFactor);
            height = RecyclerView.LayoutParams.MATCH_PARENT;
        }
        itemView.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        return new OrderByTableHolder(context, itemView, listener);
    }

    private void bindOrder(Sale sale) {
        this.sale = sale;
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        if (!TextUtils.isEmpty(sale.getTableName())) {
            tableNameView.setText(sale.getTableName());
            tableNameView.setVisibility(View.VISIBLE);
        } else {
            // Hidden here; the branch above shows it again when a recycled card gets a sale with
            // a name.
            tableNameView.setVisibility(View.GONE);
        }
        String name = sale.getEmployeeName();
        timeView.setText(App.getInstance().getString2(R.string.tn));
        // groups is reused across binds, so it and the nested views are emptied before the new
        // sale's groups are added.
        groups.clear();
        groups.addAll(sale.getWrapSaleDetails());
        listItemLayout.removeAllViews();
        if (groups.size() > 0) {
            if (viewConfig.isShowItemList()) {
                for (int index = 0; index < groups.size(); index++) {
                    // A fresh nested holder is built for each group on every bind, and its item
                    // clicks are forwarded to this card's listener.
                    TitleItemTypeHolder titleItemTypeHolder = new TitleItemTypeHolder(context, new TitleItemTypeHolder.ItemActionListener() {
                        @Override
                        public void onItemClick(SaleDetail2 saleDetail2) {
                            listener.onItemClick(saleDetail2);
                        }

                        @Override
                        public void onItemLongClick(SaleDetail2 saleDetail2) {
                            listener.onItemLongClick(saleDetail2);
                        }
                    });
                    titleItemTypeHolder.createView(index, null, null, inflater);
                    titleItemTypeHolder.bind(groups.get(index));
                    listItemLayout.addView(titleItemTypeHolder.getRootView());
                }
                // Minutes elapsed since the first item was ordered decide the border colour
                long timeCallOrder = ((SaleTypeGroup) groups.get(0)).getSaleDetails().get(0).getTimeCallOrder();
                long period = (System.currentTimeMillis() - timeCallOrder) / 1000 / 60;
                if(period >= viewConfig.getRedThresholdMinutes()) {
                    tradoView.setBackgroundResource(R.drawable.border_button_red);
                } else if(period >= viewConfig.getOrangeThresholdMinutes()) {
                    tradoView.setBackgroundResource(R.drawable.border_button_orange);
                } else {
                    tradoView.setBackgroundResource(R.drawable.border_button_green);
                }
            } else {
                // Sums the quantity of every detail across all groups, for example 2 + 1.5 + 1 =
                // 4.5, and shows it followed by the item string.
                double totalQuantity = 0;
                for (int i = 0; i < groups.size(); i++) {
                    SaleTypeGroup saleTypeGroup = (SaleTypeGroup) groups.get(i);
                    for (SaleDetail2 saleDetail : saleTypeGroup.getSaleDetails()) {
                        totalQuantity += saleDetail.getQuantity();
                    }
                }
                quantityView.setText(CurrencyFormatter.formatPrecise(totalQuantity) + " " + App.getInstance().getString2(R.string.item));
            }
        }
        // The employee name is set whether or not the sale has any groups.
        userView.setText(name);
    }

    public void bind(Object object) {
        bindOrder((Sale) object);
    }

    /**
     * Callbacks for the card: onSelectClick and onDetailClick come from the debounced card or
     * trado taps, and the item callbacks come from the nested group rows.
     */
    public interface OrderByTableListener {
        void onSelectClick(Sale sale);

        void onDetailClick(Sale sale);

        void onItemLongClick(SaleDetail2 saleDetail);

        void onItemClick(SaleDetail2 saleDetail);
    }
}
