/*
 * Shows a web page in a WebView under its own toolbar, with a title that follows the page, a
 * progress bar, a close button and a more button for an overflow menu. newInstance passes the URL
 * to the constructor. onCreate builds the menu entries, and onCreateView sets up the WebView,
 * loads homeUrl and binds the toolbar. The pause, resume and destroy callbacks are forwarded to
 * the WebView.
 */
package com.norrevik.fabikds.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.dialog.fragment.OverflowMenuPopup;
import com.norrevik.fabikds.model.ListItemData;

import java.util.ArrayList;

import x2.ItemClickListener;

/**
 * Lint's ValidFragment check is suppressed because of the URL constructor; when the system
 * recreates the fragment it uses the empty constructor, so homeUrl holds its field value.
 */
@SuppressLint("ValidFragment")
public class WebViewFragment extends BaseFragment implements ItemClickListener {

    private String homeUrl = "portal.example";
    private WebView webView;
    private View toolbarView;
    private View moreButton;
    private View closeButton;
    private TextView titleText;
    private ProgressBar progressBar;
    private boolean loaded;
    ArrayList menuItems;

    public WebViewFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buildMenu();
    }

    /**
     * Position values 1 and 2 mark the share and copy entries; through OverflowMenuPopup they
     * reach onItemChosen as its second argument.
     */
    private void buildMenu() {
        menuItems = new ArrayList();
        // share
        ListItemData item = new ListItemData();
        item.setPosition(1);
        item.setTitle(App.getInstance().getString2(R.string.web_pop_sharelink));
        menuItems.add(item);

        // copy
        item = new ListItemData();
        item.setPosition(2);
        // The copy entry's tag is homeUrl as it stands when onCreate runs.
        item.setTag(homeUrl);
        item.setTitle(App.getInstance().getString2(R.string.web_pop_copylink));
        menuItems.add(item);
    }

    public static WebViewFragment newInstance(String link) {
        return new WebViewFragment(link);
    }

    public WebViewFragment(String url) {
        this.homeUrl = url;
    }

    private void bindToolbar(View view) {
        this.toolbarView = view.findViewById(R.id.ab_webview);
        moreButton = toolbarView.findViewById(R.id.ab_more_btn);
        this.closeButton = toolbarView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        this.titleText = toolbarView.findViewById(R.id.ab_title);
        progressBar = toolbarView.findViewById(R.id.loading);


        // The more button is hidden here; a click on it opens the overflow popup anchored on the
        // web view, with this fragment as listener.
        moreButton.setVisibility(View.GONE);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OverflowMenuPopup menuPopup = OverflowMenuPopup.create(activity, webView, WebViewFragment.this, menuItems);
                menuPopup.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The field is nulled after destroy so a later onCreateView does not destroy it a second
        // time.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        loaded = false;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, null);

        // A WebView left from an earlier view of this fragment is destroyed before the one from
        // the fresh layout replaces it.
        if (webView != null) {
            webView.destroy();
        }
        webView = rootView.findViewById(R.id.webview);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed only while the page has history; returning false lets the key
                // reach the activity.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new UrlLoadingClient());
        webView.loadUrl(homeUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);

                String title = view.getTitle();
                // An empty page title falls back to the current URL.
                if ("".equals(title)) {
                    title = view.getUrl();
                }
                titleText.setText(title);
                // The bar hides from 95 on: progress 94 keeps it visible, while 95 or 100 hides
                // it.
                if (progress >= 95)
                    progressBar.setVisibility(View.INVISIBLE);
                else
                    progressBar.setVisibility(View.VISIBLE);
            }
        });

        // loaded stays true from here until onDestroyView resets it.
        loaded = true;
        webView.getSettings().setJavaScriptEnabled(true);
        bindToolbar(rootView);
        return rootView;
    }

    @Override
    public void onItemChosen(int action, int position) {
    }

    private class UrlLoadingClient extends WebViewClient {
        //enables navigation so we can open web pages

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link is loaded in this same WebView, and returning true tells the WebView the
            // request has been handled here.
            webView.loadUrl(url);
            return true;
        }

    }

}
