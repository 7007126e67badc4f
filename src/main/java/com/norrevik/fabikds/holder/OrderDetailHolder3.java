/*
 * Renders one pending order line as a RecyclerView row: table, employee, elapsed time, the item
 * with its quantity, its toppings and an optional note. A tap on the row reveals an accept/deny
 * strip, and choosing either reports the currently bound OrderSaleDetail to the
 * OrderDetailListener given to create. The detail field is shared between bindDetail and the click
 * handlers, so a button always reports whatever item was bound last. Views are looked up once in
 * the constructor and every bind rewrites their text and visibility.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.OrderSaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class OrderDetailHolder3 extends RecyclerBaseHolder {

    /**
     * Callbacks receive the OrderSaleDetail held by the row at the moment of the tap, not the one
     * it held when the listener was attached.
     */
    public interface OrderDetailListener {

        void onDeny(OrderSaleDetail detail);

        void onAccept(OrderSaleDetail detail);
    }

    private OrderDetailListener listener;

    private TextView noteView;
    private TextView tableView;
    private TextView userView;
    private TextView timeView;
    protected LayoutInflater layoutInflater;
    private TextView itemView;
    private TextView toppingView;

    private RelativeLayout actionLayout;
    private TextView acceptButton;
    private TextView denyButton;

    private OrderSaleDetail detail;

    /**
     * Converts a past epoch-millisecond timestamp into whole hours and leftover minutes,
     * truncating toward zero; for example 125 minutes ago gives hour 2 and minute 5, returned as
     * "2h : 5p".
     */
    private String formatElapsed(long time) {
        long timeInMinutes = (System.currentTimeMillis() - time) / 1000 / 60;
        long minute;
        long hour;
        minute = timeInMinutes % 60;
        hour = timeInMinutes / 60;
        // Less than a full minute would otherwise read "0h : 0p", so it is shown as one minute
        // instead.
        if (hour == 0 && minute == 0) {
            return "0h : 1p";
        } else {
            return hour + "h : " + minute + "p";
        }
    }

    private void bindViews(View layout) {
        tableView = layout.findViewById(R.id.table);
        userView = layout.findViewById(R.id.user);
        timeView = layout.findViewById(R.id.time);
        itemView = layout.findViewById(R.id.item);

        actionLayout = layout.findViewById(R.id.layout_tra_do);
        acceptButton = layout.findViewById(R.id.tra_do);
        denyButton = layout.findViewById(R.id.huy);
        noteView = layout.findViewById(R.id.note);
        toppingView = layout.findViewById(R.id.topping);

        // The button labels come from string resources in code, so they replace whatever text the
        // layout defines.
        acceptButton.setText(resources.getString(R.string.accept));
        denyButton.setText(resources.getString(R.string.deny));

        // A tap on the row only reveals the actions; choosing one hides them again. The strip is
        // hidden again in bindDetail, so a recycled row starts without it.
        getItemView().setOnClickListener(this::showActions);
        denyButton.setOnClickListener(this::onDenyClick);
        acceptButton.setOnClickListener(this::onAcceptClick);
    }

    private static int getLayoutId() {
        return R.layout.adapter_list_order_detail;
    }

    private void showActions(View view) {
        actionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listener is notified before the strip is hidden, and both buttons behave the same way
     * apart from which callback they call.
     */
    private void onDenyClick(View view) {
        listener.onDeny(detail);
        actionLayout.setVisibility(View.GONE);
    }

    private void onAcceptClick(View view) {
        listener.onAccept(detail);
        actionLayout.setVisibility(View.GONE);
    }

    /**
     * The parent passed to inflate is null, so the row's width and height are set here with
     * RecyclerView params: full width and content height.
     */
    public static OrderDetailHolder3 create(Context context, LayoutInflater layoutInflater,
                                            OrderDetailListener listener) {
        View layout = layoutInflater.inflate(getLayoutId(), null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return new OrderDetailHolder3(context, layout, listener);
    }

    private void bindDetail(OrderSaleDetail detail) {
        this.detail = detail;
        actionLayout.setVisibility(View.GONE);

        userView.setText(detail.getEmployeeName());
        tableView.setText(this.detail.getTableName());
        timeView.setText(formatElapsed(this.detail.getTranDateSale()));

        SaleDetail2 saleDetail = this.detail.getData();
        // The quantity comes from the nested SaleDetail2 returned by getData, not from the
        // OrderSaleDetail itself.
        String quantity = CurrencyFormatter.formatPrecise(saleDetail.getQuantity());
        String item = "(" + quantity + ") " + saleDetail.getItemName();
        // Each topping adds a line " -name (qty)" and each of its sub-toppings a line "  +name
        // (qty)". For example, topping A with sub-topping B gives " -A (qty)\n  +B (qty)\n" before
        // trimming.
        if (saleDetail.getToppings().size() > 0) {
            String toppingText = "";
            toppingView.setVisibility(View.VISIBLE);
            for (SaleTopping tp : saleDetail.getToppings()) {
                toppingText += " -" + tp.getItemName() + " (" + CurrencyFormatter.formatPrecise(tp.getQuantity()) + ")\n";
                for (SaleDetail sub : tp.getSubToppings()) {
                    toppingText += "  +" + sub.getItemName() + " (" + CurrencyFormatter.formatPrecise(sub.getQuantity()) + ")\n";
                }
            }
            // Only runs when at least one topping exists, so the text always ends in '\n' here;
            // cutting one character removes that trailing newline.
            toppingText = toppingText.substring(0, toppingText.length() - 1);
            toppingView.setText(toppingText);
        } else {
            toppingView.setVisibility(View.GONE);
        }

        // The note view is shown only for a non-empty note and is otherwise collapsed with GONE so
        // it takes no space.
        if(!TextUtils.isEmpty(saleDetail.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + saleDetail.getNote());
        } else {
            noteView.setVisibility(View.GONE);
        }
        itemView.setText(item);

    }

    /**
     * The listener is stored before bindViews attaches the click handlers, and those handlers read
     * it only when a button is tapped.
     */
    public OrderDetailHolder3(Context context, View itemView,
                              final OrderDetailListener listener) {
        super(context, itemView);

        this.listener = listener;
        layoutInflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bindViews(getItemView());
    }

    public void bind(Object object) {
        OrderSaleDetail detail = (OrderSaleDetail) object;
        bindDetail(detail);
    }
}
