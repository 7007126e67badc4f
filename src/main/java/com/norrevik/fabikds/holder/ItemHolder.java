/*
 * Builds and fills one row showing a sale's display table name, in one of two layouts picked by
 * the isNew flag. create inflates the layout, sets full-width wrap-height params and constructs
 * the holder, and the constructor looks up the name view. On every call, bind takes a Sale and
 * styles its text from the shared view configuration.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.Preferences;

import app.model.config.ViewConfig;

public class ItemHolder extends RecyclerBaseHolder {
    private TextView nameView;
    private Sale sale;
    private boolean isNew;
    protected Preferences preferences;

    private void bindViews(View view) {
        nameView = (TextView) view.findViewById(R.id.name);
    }

    private static int getLayoutId(boolean isNew) {
        if (isNew) {
            return R.layout.adapter_item_new;
        } else {
            return R.layout.adapter_item;
        }
    }

    public static ItemHolder create(Context context, LayoutInflater inflater, boolean isNew) {
        // With no parent passed, the layout root's own layout attributes are not applied, so the
        // params are set explicitly on the next line.
        View itemView = inflater.inflate(getLayoutId(isNew), null);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(context, itemView, isNew);
    }

    private void bindOrder(Sale sale) {
        this.sale = sale;
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        nameView.setText(sale.getDisplayTableName() + "");
        nameView.setTextColor(Color.parseColor(viewConfig.getTextContentColorPer()));
        float textSize = Float.parseFloat(viewConfig.getTextSize());
        // The base size comes from a dimension resource and is multiplied by the configured scale;
        // for example, 35 px times a scale of 1.2 gives 42 px. A scale string that is not a number
        // makes parseFloat throw.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (isNew ? resources.getDimension(R.dimen.font_size_50) : resources.getDimension(R.dimen.font_size_35)) * textSize);
        nameView.setTypeface(businessManager.getTypeface());
    }

    public void bind(Object object) {
        bindOrder((Sale) object);
    }

    public ItemHolder(Context context, View itemView, boolean isNew) {
        super(context, itemView);
        this.isNew = isNew;
        bindViews(getItemView());
        preferences = App.getInstance().getPreferences();
    }
}
