/*
 * Places header rows among a base adapter's items by mapping between sectioned positions, which
 * count the headers, and base positions. setSections computes each header's sectioned position.
 * getItemViewType, onBindViewHolder and getItemCount translate every other row back to the base
 * adapter. Base view types are shifted up by one and shifted back in onCreateViewHolder, so
 * headers keep a type of their own. Any change in the base adapter triggers a full refresh, but
 * header positions change only when setSections is called again.
 */
package com.norrevik.fabikds.customview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Wraps an item adapter and shows a header row (sectionLayout, title in textResId) before the
 * first item of each section. On a grid, a header takes the full row.
 */
public class SectionHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The header view type; base types are offset by one in getItemViewType so they stay apart
     * from it.
     */
    private static final int SECTION_TYPE = Integer.MIN_VALUE;

    private final int sectionLayout;
    private final int textResId;
    private final LayoutInflater inflater;
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Keyed by sectioned position; SparseArray keeps its keys sorted, so valueAt walks the headers
     * from top to bottom.
     */
    private final SparseArray<SectionData> sections = new SparseArray<>();

    public SectionHeaderAdapter(Context context, int sectionLayout, int textResId,
                                RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        this.sectionLayout = sectionLayout;
        this.textResId = textResId;
        this.baseAdapter = baseAdapter;
        this.inflater = LayoutInflater.from(context);
        // Every kind of base change becomes notifyDataSetChanged, since inserted or removed items
        // shift the header offsets.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        // The span lookup is installed only if the layout manager is already a grid when this
        // constructor runs.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return isSectionHeader(position) ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    public static class SectionData {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public SectionData(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    static class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        SectionViewHolder(View view, int textResId) {
            super(view);
            title = view.findViewById(textResId);
        }
    }

    /**
     * Sections are sorted by their first item; each header shifts the later ones by one row.
     */
    public void setSections(SectionData[] newSections) {
        sections.clear();
        // The caller's array is sorted in place.
        Arrays.sort(newSections, (a, b) -> Integer.compare(a.firstPosition, b.firstPosition));
        int offset = 0;
        for (SectionData section : newSections) {
            // Example: first positions 0 and 3 give sectioned positions 0 and 4, because the first
            // header pushes the second one down.
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            ++offset;
        }
        notifyDataSetChanged();
    }

    public boolean isSectionHeader(int position) {
        return sections.get(position) != null;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        // Subtracts one for each header at or before the position. Example: with headers at 0 and
        // 4, row 5 maps to base item 3 and row 2 to base item 1.
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            return new SectionViewHolder(inflater.inflate(sectionLayout, parent, false), textResId);
        }
        // Undoes the +1 added in getItemViewType.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are bound here directly; the cast holds because header positions always get
        // SECTION_TYPE.
        if (isSectionHeader(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @Override
    public int getItemCount() {
        // Example: 6 base items and 2 sections give 8 rows.
        return baseAdapter.getItemCount() + sections.size();
    }
}
