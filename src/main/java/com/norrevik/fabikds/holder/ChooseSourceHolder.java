/*
 * A RecyclerView row that shows the name of one SourceInfo and reports that source to
 * ChooseSourceListener when the row is tapped. create inflates the row and gives it full width,
 * and the constructor finds the views and sets the click handler once. bind is then called for
 * each position and replaces the stored source, so a tap always reports the source most recently
 * bound.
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

public class ChooseSourceHolder extends RecyclerBaseHolder {

    public interface ChooseSourceListener {
        public void onSelect(SourceInfo option);
    }

    private TextView nameText;
    private ImageView deleteIcon;
    private ChooseSourceListener listener;
    private SourceInfo source;

    private static int getLayoutRes() {
        return R.layout.adapter_chose_source;
    }

    private void bindViews(View rootView) {
        nameText = rootView.findViewById(R.id.name);
        deleteIcon = rootView.findViewById(R.id.delete);
        // The delete icon is only made visible; the click handler is on the whole row, not on the
        // icon.
        deleteIcon.setVisibility(View.VISIBLE);
        getItemView().setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View view) {
        // Passes the source from the latest bind, or null if the row is tapped before any bind.
        listener.onSelect(source);
    }

    private void bindSource(SourceInfo source) {
        this.source = source;
        nameText.setText(source.getSourceName());
    }

    public void bind(Object object) {
        bindSource((SourceInfo) object);
    }

    public ChooseSourceHolder(Context context, View itemView, ChooseSourceListener listener) {
        super(context, itemView);
        this.listener = listener;
        bindViews(getItemView());
    }

    public static ChooseSourceHolder create(Context context, LayoutInflater inflater, ChooseSourceListener listener) {
        /*Create view holder to hold reference */
        View view = inflater.inflate(getLayoutRes(), null);
        // Inflating with a null parent drops the root layout params, so they are set here: full
        // width, height wrapping the content.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new ChooseSourceHolder(context, view, listener);
    }
}
