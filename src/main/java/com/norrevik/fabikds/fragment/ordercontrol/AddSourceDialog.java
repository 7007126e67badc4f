/*
 * Lets the user pick sources for a caller, using a searchable vertical list of remaining sources
 * from SourceDao and a horizontal strip of the ones already chosen. Tapping a choice moves it into
 * the selected list. Deleting a selected card puts it back by reloading all sources from the
 * repository, minus the selected ones. The selected list is the very ArrayList handed to
 * newInstance, so every add and remove also changes the caller's list, and the add button passes
 * that same list to the SelectionListener before dismissing. onViewCreated must create the choice
 * adapter before refreshChoices, and the selected adapter before any selection, since both get
 * notified.
 */
package com.norrevik.fabikds.fragment.ordercontrol;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.SourceDao;

import com.norrevik.fabikds.R;
import com.norrevik.fabikds.app.App;
import com.norrevik.fabikds.fragment.dialog.BaseDialog;
import com.norrevik.fabikds.holder.DeleteItemHolder;
import com.norrevik.fabikds.model.SourceInfo;
import com.norrevik.fabikds.util.AppLogger;
import com.norrevik.fabikds.util.AppUtils;

import app.model.config.ViewConfig;

import java.util.ArrayList;

import app.adapter.ProductAdapter;
import app.adapter.ProductCardAdapter;

public class AddSourceDialog
        extends BaseDialog {

    /**
     * Sources still offered for picking. Right after refreshChoices it holds only repository
     * sources whose id matches no selected item, and addSelectedItem shrinks it further.
     */
    private ArrayList choices = new ArrayList();
    /**
     * Replaced in newInstance by the caller's list, so this object is shared with the caller
     * rather than owned by the dialog.
     */
    private ArrayList selectedItems = new ArrayList();

    private ProductAdapter choiceAdapter;
    private ProductCardAdapter selectedAdapter;

    private EditText searchField;
    private TextView addButton;
    private ImageView backButton;
    private ImageView clearSearchButton;
    private TextView headerText;
    private RecyclerView choiceRecycler, itemRecycler;
    private View rootView;
    private SelectionListener selectionListener;

    private SourceDao sourceRepository;
    private ViewConfig appConfig;

    /**
     * Builds the choice adapter over the choices list itself and routes a pick to
     * onChoiceSelected. The list is still empty here; refreshChoices fills it right after, in
     * onViewCreated.
     */
    private void initChoiceList() {
        choiceAdapter = new ProductAdapter(
                activity,
                choices,
                new ProductAdapter.ChoiceSelectionListener() {
                    @Override
                    public void onChoiceSelected(SourceInfo source) {
                        AddSourceDialog.this.onChoiceSelected(source);
                    }
                });

        choiceRecycler.setAdapter(choiceAdapter);
        choiceAdapter.notifyDataSetChanged();
    }

    private void bindListeners() {
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearSearchClicked(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked(v);
            }
        });

        // Only afterTextChanged acts, so each edit is handled once the field already holds the new
        // text.
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // A non-empty query goes through the adapter's Filter. An empty one, including the
                // one set by the clear button, rebuilds choices from all repository sources not
                // yet selected.
                if (editable.toString().length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                    choiceAdapter.getFilter().filter(editable);
                    choiceAdapter.notifyDataSetChanged();
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                    refreshChoices();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAddClicked(view);
            }
        });
    }

    private void setHeaderText() {
        headerText.setText(App.getInstance().getString2(R.string.config_source));
    }

    private void onChoiceSelected(SourceInfo item) {
        addSelectedItem(item);
    }

    private void onClearSearchClicked(View v) {
        searchField.setText("");
    }

    private void onBackClicked(View v) {
        dismiss();
    }

    /**
     * Hands over selectedItems itself, the same list passed to newInstance, and then closes. The
     * listener is set only by newInstance.
     */
    private void onAddClicked(View v) {
        AppLogger.logDebug(TAG, "Size: " + selectedItems.size());
        selectionListener.onSelected(selectedItems);
        dismiss();
    }

    /**
     * The item is appended, and the strip scrolls to its new last index; size - 1 is at least 0
     * right after an add. The item then leaves choices, so it cannot be picked twice from the
     * list.
     */
    private void addSelectedItem(SourceInfo item) {
        selectedItems.add(item);
        itemRecycler.smoothScrollToPosition(selectedItems.size() - 1);
        selectedAdapter.notifyDataSetChanged();

        // remove(Object) drops the first element equal to item, so this relies on item matching an
        // entry of choices, as the adapter reports it.
        choices.remove(item);
        choiceAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds choices from scratch and queries the repository on each call. Example: with sources
     * A, B, C and B selected, at i=1 B matches and is removed and i drops to 0; the next pass,
     * i=1, checks C, so choices ends as A, C.
     */
    private void refreshChoices() {
        choices.clear();
        ArrayList allSource = sourceRepository.getAllSources();
        // Drop sources that are already selected
        if (selectedItems.size() > 0) {
            // After a removal, i-- makes the next pass check the element that moved into slot i.
            // The inner loop stops at the first match, so two selected entries with the same id
            // remove only one row.
            for (int i = 0; i < allSource.size(); i++) {
                SourceInfo source = (SourceInfo) allSource.get(i);
                for (SourceInfo sel : (ArrayList<SourceInfo>) selectedItems) {
                    if (source.getSourceId().equals(sel.getSourceId())) {
                        allSource.remove(i);
                        i--;
                        break;
                    }
                }
            }
        }
        choices.addAll(allSource);
        choiceAdapter.notifyDataSetChanged();
    }

    /**
     * Removing from selectedItems also removes the source from the caller's list. The source
     * returns to choices through refreshChoices rather than being appended, so it takes its
     * repository position.
     */
    private void removeSelectedItem(SourceInfo choice) {
        selectedItems.remove(choice);
        selectedAdapter.notifyDataSetChanged();

        refreshChoices();
    }

    /**
     * Built over selectedItems, which may already hold the caller's earlier picks. Each card's
     * delete goes to removeSelectedItem.
     */
    private void initSelectedList() {
        selectedAdapter = new ProductCardAdapter(
                activity,
                selectedItems,
                new DeleteItemHolder.DeleteItemListener() {
                    @Override
                    public void onDelete(SourceInfo choice) {
                        removeSelectedItem(choice);
                    }
                });

        itemRecycler.setAdapter(selectedAdapter);
        // Position -1 (nothing selected) would make the smooth scroller throw.
        if (selectedItems.size() > 0) itemRecycler.smoothScrollToPosition(selectedItems.size() - 1);
        selectedAdapter.notifyDataSetChanged();
    }

    /**
     * refreshChoices notifies choiceAdapter, so initChoiceList must run first, and later
     * selections rely on selectedAdapter from initSelectedList. bindListeners can run before the
     * adapters exist because its callbacks fire only on later user input.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHeaderText();
        bindListeners();
        initChoiceList();
        refreshChoices();
        initSelectedList();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature must come before the window gets content, which the dialog framework adds
        // only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PopupAnimation;
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_dark)));
        // A touch outside cancels the dialog. That still reaches onDismiss and hides the keyboard,
        // but the listener is not called.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Runs before onCreateView and onViewCreated, so sourceRepository is ready when refreshChoices
     * first queries it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceRepository = SourceDao.getInstance(activity);
        appConfig = App.getInstance().getDataStore().getViewConfig();
    }

    protected int getLayoutId() {
        return R.layout.fragment_add_source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. contentView is the inherited field, given the element with id
        // parent.
        rootView = inflater.inflate(getLayoutId(), null);

        headerText = (TextView) rootView.findViewById(R.id.header_text);
        backButton = (ImageView) rootView.findViewById(R.id.btn_icon1);
        choiceRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_item_choice);
        choiceRecycler.setLayoutManager(new LinearLayoutManager(activity));
        itemRecycler = (RecyclerView) rootView.findViewById(R.id.recycle_item);
        itemRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        searchField = (EditText) rootView.findViewById(R.id.search);
        clearSearchButton = (ImageView) rootView.findViewById(R.id.clear);
        addButton = (TextView) rootView.findViewById(R.id.add_item);
        contentView = rootView.findViewById(R.id.parent);
        attachHideKeyboardListeners(contentView);
        return rootView;
    }

    /**
     * rootView was set in onCreateView, so the keyboard is hidden against this dialog's own view
     * tree.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        AppUtils.hideKeyboard(rootView, activity);
    }

    /**
     * The listener and the selected list are set only here, so a dialog made with the bare
     * constructor has neither.
     */
    public static AddSourceDialog newInstance(ArrayList selectedChoices, SelectionListener listener) {
        AddSourceDialog instance = new AddSourceDialog();
        instance.selectionListener = listener;
        instance.selectedItems = selectedChoices;
        return instance;
    }

    /**
     * Receives the dialog's selected list. It is the same object the caller passed to newInstance,
     * already changed by the user's adds and removes.
     */
    public interface SelectionListener {
        void onSelected(ArrayList choices);
    }
}
