/*
 * A base for the RecyclerView row holders: it keeps the item view, the context and its resources,
 * two business objects taken from the App instance, and a Handler that subclasses can use to post
 * work.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.bussiness.FrescoInitializer;

public abstract class RecyclerBaseHolder extends RecyclerView.ViewHolder {

    protected String TAG = RecyclerBaseHolder.class.getSimpleName();
    protected Context context;
    protected Resources resources;
    private View rootView;
    protected FrescoInitializer businessService;
    protected BusinessManager businessManager;
    protected Handler handler;
    protected boolean pending = false;

    public View getItemView() {
        return rootView;
    }

    public RecyclerBaseHolder(Context context, View itemView) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        this.resources = context.getResources();
        // The application context must be the App class, or this cast throws ClassCastException.
        App app = (App) (context.getApplicationContext());
        this.businessService = app.getSessionBusiness();
        businessManager = app.getSyncBusiness();
        // The no-argument Handler binds to the Looper of the constructing thread, so holders must
        // be created on a thread that has one, such as the main thread.
        handler = new Handler();
    }
}
