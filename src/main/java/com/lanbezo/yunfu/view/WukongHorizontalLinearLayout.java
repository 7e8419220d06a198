/*
 * Horizontal LinearLayout that builds one child per AlbumAdapter item and does no scrolling or
 * view recycling of its own. refresh rebinds the existing children by handing each one back to the
 * adapter as the view to reuse.
 */
package com.lanbezo.yunfu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.lanbezo.yunfu.adapter.AlbumAdapter;

public class WukongHorizontalLinearLayout extends LinearLayout {

    private AlbumAdapter adapter;

    public WukongHorizontalLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(AlbumAdapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as the view to reuse makes the adapter build a new view for each
            // position.
            addView(adapter.getView(i, null, this));
        }
    }

    // binds the item views again, e.g. to mark a finished download
    public void refresh() {
        if (adapter != null) {
            for (int i = 0; i < getChildCount(); i++) {
                // Relies on the adapter updating the given view in place, because whatever view
                // the adapter returns here is discarded.
                adapter.getView(i, getChildAt(i), this);
            }
        }
    }
}
