/*
 * Renders one sale detail as a row inside an order card. inflateViews has to run first: it
 * inflates a fresh row and stores its views in fields. bindObject then fills those views from a
 * SaleDetail2: the quantity and name header, the topping lines, an optional item type and note,
 * and a dimmed look once the detail's status is DONE.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.SaleDetail;
import com.norrevik.fabikds.model.sale.SaleDetail2;
import com.norrevik.fabikds.model.sale.SaleTopping;
import com.norrevik.fabikds.util.CurrencyFormatter;

public class OrderItemHolder extends BaseHolder {

    private TextView noteView, itemView, toppingView, itemTypeView;
    private SaleDetail2 itemModel;
    private LinearLayout layout;

    private void bindItem(SaleDetail2 saleDetail) {
        itemModel = saleDetail;
        // The header is the quantity in parentheses, formatted by CurrencyFormatter.formatPrecise,
        // followed by the item name.
        String name = "(" + CurrencyFormatter.formatPrecise(itemModel.getQuantity()) + ") " + itemModel.getItemName();
        if (itemModel.getToppings().size() > 0) {
            toppingView.setVisibility(View.VISIBLE);
            String s = "";
            // Each topping adds a " -name (qty)" line, and each of its sub-toppings adds an
            // indented "  +name (qty)" line under it; every line ends in a newline.
            for (SaleTopping saleTopping : itemModel.getToppings()) {
                s += " -" + saleTopping.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleTopping.getQuantity()) + ")\n";
                for (SaleDetail saleDetail1 : saleTopping.getSubToppings()) {
                    s += "  +" + saleDetail1.getItemName() + " (" + CurrencyFormatter.formatPrecise(saleDetail1.getQuantity()) + ")\n";
                }
            }

            // The topping list is non-empty here, so the text ends in a newline, and only that
            // last newline is cut off.
            toppingView.setText(s.substring(0, s.length() - 1));
        } else {
            toppingView.setVisibility(View.GONE);
        }
        // The item type shows only when the view config enables it and the detail has a type name;
        // the text is set in either case.
        if(App.getInstance().getDataStore().getViewConfig().isEnableItemType()){
            if(!TextUtils.isEmpty(itemModel.getItemTypeName())){
                itemTypeView.setVisibility(View.VISIBLE);
            }else {
                itemTypeView.setVisibility(View.GONE);
            }
        }else {
            itemTypeView.setVisibility(View.GONE);
        }

        itemTypeView.setText(itemModel.getItemTypeName());

        // A negative quantity draws a strikethrough across the whole header, quantity included;
        // zero or positive quantities show it plain.
        if (itemModel.getQuantity() < 0) {
            SpannableString spannableString = new SpannableString(name);
            StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
            spannableString.setSpan(strikethroughSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            itemView.setText(spannableString);
        } else {
            itemView.setText(name);
        }
        if (!TextUtils.isEmpty(itemModel.getNote())) {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(App.getInstance().getString(R.string.note) + ": " + itemModel.getNote());
        } else {
            noteView.setVisibility(View.GONE);
            // The text is cleared as well as hidden, so the view keeps no earlier note.
            noteView.setText("");
        }
        // Calling equals on the literal makes a null status count as not done. Done rows are
        // disabled and drawn at half opacity.
        if ("DONE".equals(itemModel.getStatus())) {
            layout.setEnabled(false);
            layout.setAlpha(0.5f);
        } else {
            layout.setEnabled(true);
            layout.setAlpha(1.0f);
        }
    }
    protected int layoutResId() {
        return R.layout.adapter_list_item_order;
    }

    /**
     * position, convertView and parent are not used. A new row is inflated on every call and
     * tagged with this holder.
     */
    public void inflateViews(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        View rowView = inflater.inflate(layoutResId(), null);
        noteView = (TextView) rowView.findViewById(R.id.note);
        itemView = (TextView) rowView.findViewById(R.id.item);
        layout = (LinearLayout) rowView.findViewById(R.id.layout);
        toppingView = rowView.findViewById(R.id.topping);
        itemTypeView = rowView.findViewById(R.id.itemtype);
        setRootView(rowView);
        rowView.setTag(this);
    }

    public void bindObject(Object object) {
        bindItem((SaleDetail2) object);
    }

    public OrderItemHolder(Context context) {
        super(context);
    }
}
