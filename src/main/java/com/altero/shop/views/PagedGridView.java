/*
 * Turns a cell adapter into rows. RowAdapter puts numColumns cells in each list row, gives them
 * equal widths and attaches a click listener to every cell. PagedListView still handles paging,
 * headers and footers. Item clicks arrive only through these per-cell listeners, not through
 * ListView's row clicks.
 */
package com.altero.shop.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Space;

/**
 * 分页加载的网格：一个PagedListView（可加header），每行放numColumns个格子（android:numColumns，默认2）。
 * 点击监听收到的position是格子在adapter中的位置，不含header。
 */
public class PagedGridView extends PagedListView {

    private final int numColumns;
    private OnItemClickListener onItemClickListener;

    public PagedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read from the android namespace. Values below 1 become 1, and attrs must not be null.
        numColumns = Math.max(1, attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 2));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped, and passing null clears the adapter.
        super.setAdapter(adapter == null ? null : new RowAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        // Stored here instead of on ListView, so tapping a row never triggers it; only taps on
        // cells do.
        this.onItemClickListener = onItemClickListener;
    }

    private class RowAdapter extends BaseAdapter {
        private final ListAdapter cells;

        RowAdapter(ListAdapter cells) {
            this.cells = cells;
            // Forwards the cell adapter's changes, so the rows are rebuilt whenever the cells
            // change.
            cells.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getCount() {
            // Rounds up: 5 cells in 2 columns give 3 rows, and 0 cells give 0 rows.
            return (cells.getCount() + numColumns - 1) / numColumns;
        }

        @Override
        public Object getItem(int row) {
            // A row is represented by its first cell.
            return cells.getItem(row * numColumns);
        }

        @Override
        public long getItemId(int row) {
            return row;
        }

        @Override
        public View getView(int row, View convertView, ViewGroup parent) {
            // Reuses a recycled row and hands its old cells to the cell adapter as convertViews;
            // Space placeholders are never handed back.
            LinearLayout rowLayout = convertView instanceof LinearLayout ? (LinearLayout) convertView : new LinearLayout(getContext());
            View[] old = new View[numColumns];
            for (int column = 0; column < numColumns && column < rowLayout.getChildCount(); column++) {
                old[column] = rowLayout.getChildAt(column) instanceof Space ? null : rowLayout.getChildAt(column);
            }
            rowLayout.removeAllViews();
            for (int column = 0; column < numColumns; column++) {
                // Example: with 3 columns, row 2 column 1 is cell 7, and this index is what the
                // click listener receives.
                final int position = row * numColumns + column;
                View cell;
                if (position < cells.getCount()) {
                    cell = cells.getView(position, old[column], rowLayout);
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(PagedGridView.this, view, position, cells.getItemId(position));
                            }
                        }
                    });
                } else {
                    // Pads the last row, so its filled cells keep the same width as in full rows.
                    cell = new Space(getContext());
                }
                // A width of 0 with weight 1 splits the row evenly among the numColumns slots.
                rowLayout.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
            return rowLayout;
        }
    }
}
