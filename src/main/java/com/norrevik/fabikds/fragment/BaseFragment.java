/*
 * Common base for the app's fragments. On attach it keeps the host as a BaseActivity, takes
 * preferences, the two business objects from App and a Handler, then applies the app locale.
 * onCreateView inflates whatever getLayoutId names, so subclasses mostly override that. One
 * progress HUD at a time is held in progressDialog.
 */
package com.norrevik.fabikds.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.activities.BaseActivity;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.bussiness.FrescoInitializer;
import com.norrevik.fabikds.util.Preferences;
import com.kaopiz.kprogresshud.KProgressHUD;

public class BaseFragment extends Fragment {
    protected Handler handler;
    protected final String tag = this.getClass().getSimpleName();
    protected BaseActivity activity;
    protected KProgressHUD progressDialog;
    protected Preferences prefs;

    protected BusinessManager repository;
    protected FrescoInitializer businessService;

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_order;
    }


    public void resetActivity() {
        this.activity.superBackPressed();
    }

    public void showProgress(Activity context) {
        // Any HUD already showing is closed first, since the field is about to be overwritten and
        // the old one could no longer be dismissed.
        hideProgress();
        progressDialog = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setDimAmount(0.5f);
        progressDialog.show();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        this.activity = (BaseActivity) activity;
        this.prefs = new Preferences(this.activity);
        App application = (App) this.activity.getApplication();
        this.businessService = application.getSessionBusiness();
        this.repository = application.getSyncBusiness();
        // new Handler() binds to the looper of the calling thread, here the one running onAttach.
        this.handler = new Handler();
        App.getInstance().applyLocale(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), null);
    }
}
