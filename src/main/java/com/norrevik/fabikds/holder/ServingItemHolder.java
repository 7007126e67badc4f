/*
 * Fills a RecyclerView row with one sale's display table name, styled from the ViewConfig held by
 * App's data store. Each bind applies the configured text colour, a size scale for both text views
 * and a shared typeface. Views are looked up once in the constructor, and all styling is reapplied
 * on every bind, so configuration changes show up the next time a row is bound.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.config.ViewConfig;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.model.sale.Sale;
import com.norrevik.fabikds.util.Preferences;

public class ServingItemHolder extends RecyclerBaseHolder {

    private TextView nameView;
    private Sale serving;
    protected Preferences displaySettings;
    private TextView subFoodView;

    private void bindViews(View layout) {
        nameView = layout.findViewById(R.id.name);
        subFoodView = layout.findViewById(R.id.sub_food);
    }

    private static int getLayoutId(boolean useList) {
        return R.layout.adapter_item_serving;
    }

    /**
     * The layout is inflated without a parent, so full-width, content-height RecyclerView params
     * are attached by hand.
     */
    public static ServingItemHolder create(Context context, LayoutInflater layoutInflater,
                                           boolean useList) {
        View layout = layoutInflater.inflate(getLayoutId(useList), null);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(params);
        return new ServingItemHolder(context, layout);
    }

    private void bindServing(Sale serving) {
        this.serving = serving;
        ViewConfig viewConfig = App.getInstance().getDataStore().getViewConfig();
        // Prefixing an empty string turns any value, including null, into text.
        nameView.setText("" + serving.getDisplayTableName());
        // Color.parseColor throws IllegalArgumentException when the configured colour string
        // cannot be parsed.
        int textContentColor = Color.parseColor(viewConfig.getTextContentColorSer());
        nameView.setTextColor(textContentColor);

        // The scale is parsed from a string and throws NumberFormatException when it is not a
        // number. getDimension already returns pixels, so the size is set in PX units to avoid
        // being scaled a second time; with scale 1.5, for example, both fonts become one and a
        // half times their base dimension.
        float scale = Float.parseFloat(viewConfig.getTextSize());
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.font_size_35) * scale);
        subFoodView.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.font_size_15) * scale);

        nameView.setTypeface(businessManager.getTypeface());
        subFoodView.setTypeface(businessManager.getTypeface());

    }

    public ServingItemHolder(Context context, View itemView) {
        super(context, itemView);
        bindViews(getItemView());
        displaySettings = App.getInstance().getPreferences();
    }

    public void bind(Object object) {
        Sale serving = (Sale) object;
        bindServing(serving);
    }
}
