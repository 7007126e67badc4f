/*
 * Backs a list-style menu with ListItemData entries, each shown through a ContextMenuHolder.
 * getView builds a holder only when no view is recycled and otherwise takes the holder back from
 * the recycled view's tag. It then binds the entry and returns the holder's root view.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrevik.fabikds.holder.ContextMenuHolder;
import com.norrevik.fabikds.model.ListItemData;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    private ArrayList items = new ArrayList();
    private LayoutInflater inflater;
    private Context context;

    public MenuAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the list reference without notifying, so a redraw needs a separate
     * notifyDataSetChanged call.
     */
    public void setItems(ArrayList items){
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int i) {
        return items.get(i);
    }

    public long getItemId(int i) {
        // The id comes from the entry's own position value, not from its index i in the list.
        return (((ListItemData)getItem(i)).getPosition());
    }

    public View getView(int i, View view, ViewGroup viewGroup) {

        ListItemData data = (ListItemData) getItem(i);
        ContextMenuHolder mHolder;

        if (view == null) {
            mHolder = new ContextMenuHolder(context);
            mHolder.createView(i, view, viewGroup, inflater);
            mHolder.getRootView();
        } else {
            mHolder = (ContextMenuHolder) view.getTag();
        }
        mHolder.bind(data);

        return mHolder.getRootView();
    }

}
