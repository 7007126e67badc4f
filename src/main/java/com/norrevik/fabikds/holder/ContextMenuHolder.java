/*
 * Inflates and fills one row of a context menu for an adapter that is not a RecyclerView adapter.
 * createView must be called before bind, because bind writes to the views that createView finds;
 * the holder is stored as the row's tag so the caller can get it back from the view.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.ListItemData;

public class ContextMenuHolder extends BaseHolder {
    /**
     * Always refers to this instance, so the fields set through it in createView are this holder's
     * own fields.
     */
    private ContextMenuHolder holder;
    private TextView titleText;
    private ImageView iconView;

    public ContextMenuHolder(Context context) {
        super(context);
        holder = this;
    }

    private void bindMenuItem(ListItemData item) {
        titleText.setText(item.getTitle());
        // An item without an icon hides the icon view, leaving the title alone in the row.
        if (item.getIcon() != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(item.getIcon());
        } else
            iconView.setVisibility(View.GONE);
    }

    public void createView(int position, View convertView, ViewGroup viewGroup, LayoutInflater inflater) {
        // position and convertView are not used; each call inflates a fresh row, using viewGroup
        // only for layout params without attaching the row to it.
        View view = inflater.inflate(R.layout.holder_context_menu, viewGroup, false);
        holder.titleText = (TextView) view.findViewById(R.id.item_context_menu_text);
        holder.iconView = (ImageView) view.findViewById(R.id.item_context_menu_icon);
        view.setTag(holder);
        this.setRootView(view);
    }

    public void bind(Object object) {
        bindMenuItem((ListItemData) object);
    }
}
