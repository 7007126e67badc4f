/*
 * A base for list-row holders that are not RecyclerView holders: it keeps the context, its
 * resources, two business objects taken from the App instance, and a root view that subclasses set
 * after they inflate their row.
 */
package com.norrevik.fabikds.holder;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.bussiness.FrescoInitializer;

public abstract class BaseHolder {

    protected String TAG = BaseHolder.class.getSimpleName();
    protected Context context;
    protected Resources resources;
    private View rootView;
    protected FrescoInitializer businessService;
    protected BusinessManager businessManager;

    public View getRootView() {
        return rootView;
    }

    /**
     * Stores the view and always returns null, so callers get nothing useful from the return
     * value.
     */
    public ImageView setRootView(View rootView) {
        this.rootView = rootView;
        return null;
    }

    public BaseHolder(Context context) {
        this.context = context;
        this.resources = context.getResources();
        // The application context must be the App class, or this cast throws ClassCastException.
        App app = (App) (context.getApplicationContext());
        this.businessService = app.getSessionBusiness();
        businessManager = app.getSyncBusiness();
    }

}
