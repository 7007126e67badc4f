/*
 * A RecyclerView row that shows a SourceInfo name; tapping anywhere on the row reports that item
 * to DeleteItemListener.onDelete. It has the same create, bind-views and bind sequence as
 * ChooseSourceHolder, but uses its own layout and wraps content in both directions.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.model.SourceInfo;

public class DeleteItemHolder extends RecyclerBaseHolder {

    public interface DeleteItemListener {
        public void onDelete(SourceInfo option);
    }

    private TextView nameText;
    private ImageView deleteIcon;
    private DeleteItemListener listener;
    private SourceInfo item;

    private static int getLayoutRes() {
        return R.layout.adapter_delete_item;
    }

    private void bindViews(View rootView) {
        nameText = rootView.findViewById(R.id.name);
        deleteIcon = rootView.findViewById(R.id.delete);
        deleteIcon.setVisibility(View.VISIBLE);
        getItemView().setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // Reports the item from the latest bind; before the first bind this is null.
        listener.onDelete(item);
    }

    private void bindItem(SourceInfo item) {
        this.item = item;
        nameText.setText(item.getSourceName());
    }

    public void bind(Object object) {
        bindItem((SourceInfo) object);
    }

    public DeleteItemHolder(Context context, View itemView, DeleteItemListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getItemView());
    }

    public static DeleteItemHolder create(Context context, LayoutInflater inflater, DeleteItemListener listener) {
        /*Create view holder to hold reference */
        View view = inflater.inflate(getLayoutRes(), null);
        // Unlike the other rows, the width also wraps the content instead of filling the parent.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new DeleteItemHolder(context, view, listener);
    }
}
