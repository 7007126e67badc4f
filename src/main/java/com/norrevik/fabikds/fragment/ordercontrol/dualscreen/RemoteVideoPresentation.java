/*
 * Shows order status on a secondary display, as a Presentation that splits incoming sales into
 * finished orders and the rest and lists each group in its own RecyclerView. All updates arrive as
 * local broadcasts: LOAD_DATA carries the sales, W_H_DUAL_SCREEN resizes the root view, and
 * STOP_SERVICE hides it. One second after each load, the finished orders go to VoiceAnnouncer for
 * speech unless it is already playing. Colours, text sizes, fonts, title and background come from
 * ViewConfig once, in onCreate. onCreate also registers the receiver, and onStop removes it.
 */
package com.norrevik.fabikds.fragment.ordercontrol.dualscreen;

import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.bussiness.BusinessManager;
import com.norrevik.fabikds.bussiness.VoiceAnnouncer;
import com.norrevik.fabikds.model.sale.Sale;

import app.model.config.ViewConfig;

import java.util.ArrayList;

import app.adapter.ServingAdapter;
import app.adapter.ItemListAdapter2;

import broadcast.BroadcastActions;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

public class RemoteVideoPresentation extends Presentation {
    private RecyclerView preparingRecycler, servingRecycler;
    private ServingAdapter servingAdapter;
    private ItemListAdapter2 preparingAdapter;
    private RelativeLayout rootLayout;
    /**
     * Sales whose isSttOrderFinal is true, shown in servingRecycler through ItemListAdapter2.
     */
    private ArrayList servingItems = new ArrayList();
    /**
     * All other sales, shown in preparingRecycler through ServingAdapter.
     */
    private ArrayList preparingItems = new ArrayList();
    private View rootScreen;
    /**
     * Static, so all instances share one field. It points to the view of the most recently created
     * presentation.
     */
    public static TextView welcomeText;
    private TextView servingTitle, preparingTitle, servingStatus, preparingStatus;
    private Display display;
    private Context context;
    private int width;
    private int height;
    /**
     * Created with the constructing thread's looper, so the delayed speech call runs on that
     * thread. The service builds presentations in onStartCommand, which runs on the main thread.
     */
    private Handler handler = new Handler();
    private VoiceAnnouncer dataLoader;
    protected BusinessManager fontProvider;
    /**
     * Kept so onStop can unregister the same instance.
     */
    private ScreenStatusReceiver receiver;

    public RemoteVideoPresentation(Context outerContext, Display display, int width, int height) {
        super(outerContext, display);
        this.display = display;
        this.context = outerContext;
        this.width = width;
        this.height = height;
    }

    /** API 30+: the window type is given here, since the window context is made for it. */
    public RemoteVideoPresentation(Context outerContext, Display display, int width, int height, int type) {
        super(outerContext, display, 0, type);
        this.display = display;
        this.context = outerContext;
        this.width = width;
        this.height = height;
    }

    /**
     * The pairing goes by list, not by adapter name: ServingAdapter wraps preparingItems in
     * preparingRecycler, and ItemListAdapter2 wraps servingItems in servingRecycler. loadOrders
     * clears and refills these same list objects in place and notifies the adapters afterwards.
     */
    private void initAdapters() {
        servingAdapter = new ServingAdapter(context, preparingItems);
        preparingRecycler.setAdapter(servingAdapter);
        servingAdapter.notifyDataSetChanged();

        preparingAdapter = new ItemListAdapter2(context, servingItems);
        servingRecycler.setAdapter(preparingAdapter);
        servingAdapter.notifyDataSetChanged();
    }

    /**
     * Registered with LocalBroadcastManager, so only broadcasts with this action sent through the
     * process's local manager arrive.
     */
    private void initBroadcastReceiver() {
        receiver = new ScreenStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.Ac_scree_stt);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    private class ScreenStatusReceiver extends BroadcastReceiver {

        /**
         * The three value checks are independent ifs. An intent whose VALUE matches none of them
         * is ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String value = intent.getStringExtra("VALUE");
            if (value.equals("LOAD_DATA")) {
                ArrayList sales = (ArrayList) intent.getSerializableExtra("KEY_OBJECT");
                loadOrders(sales);
            }

            if (value.equals("STOP_SERVICE")) {
                rootLayout.setVisibility(View.GONE);
            }

            if (value.equals("W_H_DUAL_SCREEN")) {
                // Missing extras fall back to the current width and height, so a message carrying
                // one side changes only that side.
                int w = intent.getIntExtra("W_SCREEN", width);
                int h = intent.getIntExtra("H_SCREEN", height);
                new StringBuilder().append("WH screen: ").append(w).append(" - ").append(h);
                width =w;height =h;
                updateSize();
            }
        }
    }

    /**
     * Example: with apply sources "A,B" and sales b1 (B), a1 (A), b2 (B), the outer loop over
     * sources gives a1, b1, b2. A sale whose source is not listed is dropped, and a source listed
     * twice adds its sales twice. Matching is exact, so "A, B" would look for " B" with a leading
     * space.
     */
    private void loadOrders(ArrayList sales) {
        ArrayList filteredSales = new ArrayList();

        // Keep only orders from the configured sources, in the configured order
        ViewConfig appConfig = App.getInstance().getDataStore().getViewConfig();
        // TextUtils.isEmpty is true for null as well as "", so an unset config shows every sale.
        if (!TextUtils.isEmpty(appConfig.getApplySources())) {
            String[] sourceApply = appConfig.getApplySources().split(",");
            for (String source : sourceApply) {
                for (Sale sale : (ArrayList<Sale>) sales) {
                    if (source.equals(sale.getSourceDeli())) {
                        filteredSales.add(sale);
                    }
                }
            }
        } else {
            filteredSales.addAll(sales);
        }

        // Both lists are cleared before the split, so each load replaces the whole display rather
        // than adding to it.
        preparingItems.clear();
        servingItems.clear();
        for (Sale item : (ArrayList<Sale>) filteredSales) {
            if (item.isSttOrderFinal()) {
                servingItems.add(item);
            } else {
                preparingItems.add(item);
            }
        }

        preparingAdapter.notifyDataSetChanged();

        servingAdapter.notifyDataSetChanged();

        // Scrolls each non-empty list to its last item (position -1 would make the scroller throw).
        if (preparingAdapter.getItemCount() > 0) servingRecycler.smoothScrollToPosition(preparingAdapter.getItemCount() - 1);

        if (servingAdapter.getItemCount() > 0) preparingRecycler.smoothScrollToPosition(servingAdapter.getItemCount() - 1);

        // Each load schedules its own call, and nothing cancels an earlier pending one. Loads less
        // than a second apart each trigger startDataLoad.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDataLoad();
            }
        }, 1000);
    }

    /**
     * While speech is playing, a load does not queue the new finished list; only a later load,
     * after playback ends, can queue it.
     */
    private void startDataLoad() {
        if (!dataLoader.isPlaying()) {
            dataLoader.queueSpeech(context, servingItems);
        }
    }

    /**
     * Reads the config fresh but runs only from onCreate, so later config changes appear only on a
     * new presentation.
     */
    private void applyStyles() {
        ViewConfig appConfig = App.getInstance().getDataStore().getViewConfig();

        String backGround = appConfig.getBackGround();
        new StringBuilder().append("Background: ").append(backGround);
        if (!TextUtils.isEmpty(backGround)) {
            // The bitmap loads asynchronously and becomes the background in onResourceReady; until
            // then the layout keeps its own background. With a non-activity context, Glide ties
            // the request to the application lifecycle.
            Glide.with(context).asBitmap().load(backGround).into(new CustomTarget() {

                @Override
                public void onResourceReady(Object resource, Transition glideAnimation) {
                    applyBitmap((Bitmap) resource,glideAnimation);
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }

                public void applyBitmap (Bitmap bitmap, Transition glideAnimation){
                    Drawable d = new BitmapDrawable(bitmap);
                    rootLayout.setBackgroundDrawable(d);
                }
            });
        } else {
            rootLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so each
        // colour setting must take a form such as "#RRGGBB".
        welcomeText.setTextColor(Color.parseColor(appConfig.getTextColorTitle()));

        servingTitle.setTextColor(Color.parseColor(appConfig.getTextHeaderColorSer()));
        servingStatus.setTextColor(Color.parseColor(appConfig.getTextHeaderColorSer()));
        preparingTitle.setTextColor(Color.parseColor(appConfig.getTextHeaderColorPer()));
        preparingStatus.setTextColor(Color.parseColor(appConfig.getTextHeaderColorPer()));

        // The setting multiplies the base dimensions, which are in pixels. If font_size_35
        // resolves to 70 px and the setting is "1.5", the titles get 105 px. Float.parseFloat
        // throws for text that is not a number.
        float textScale = Float.parseFloat(appConfig.getTextSize());
        servingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_35) * textScale);
        preparingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_35) * textScale);
        servingStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15) * textScale);
        preparingStatus.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_15) * textScale);

        servingTitle.setTypeface(fontProvider.getTypeface());
        preparingTitle.setTypeface(fontProvider.getTypeface());
        servingStatus.setTypeface(fontProvider.getTypeface());
        preparingStatus.setTypeface(fontProvider.getTypeface());
        welcomeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_size_25) * textScale);

        welcomeText.setText(appConfig.getTitleConfig());
    }

    /**
     * Width and height are in pixels, taken from the display metrics at construction or from a
     * W_H_DUAL_SCREEN broadcast. requestLayout makes the new params take effect.
     */
    private void updateSize() {
        rootScreen.getLayoutParams().width = width;
        rootScreen.getLayoutParams().height = height;
        rootScreen.requestLayout();
    }

    /**
     * Views are looked up before initAdapters, updateSize and applyStyles, which all use them.
     * rootScreen and rootLayout are the same view, with id root_screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video);
        fontProvider = App.getInstance().getSyncBusiness();
        rootScreen = findViewById(R.id.root_screen);

        servingRecycler = (RecyclerView) findViewById(R.id.recycleServing);
        servingRecycler.setLayoutManager(new LinearLayoutManager(context));
        preparingRecycler = (RecyclerView) findViewById(R.id.recyclePerparing);
        preparingRecycler.setLayoutManager(new LinearLayoutManager(context));

        welcomeText = (TextView) findViewById(R.id.welcome);

        rootLayout = (RelativeLayout) findViewById(R.id.root_screen);

        servingTitle = (TextView) findViewById(R.id.title_ser);
        preparingTitle = (TextView) findViewById(R.id.title_per);
        servingStatus = (TextView) findViewById(R.id.status_ser);
        preparingStatus = (TextView) findViewById(R.id.status_per);

        // fontProvider and dataLoader come from App here, so both exist before the first load
        // arrives.
        dataLoader = App.getInstance().getCartBusiness();

        initBroadcastReceiver();
        initAdapters();
        updateSize();
        applyStyles();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Unregistering here stops local broadcasts from reaching a presentation that is no longer
     * shown.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver();
    }

    private void unregisterReceiver() {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }
}
