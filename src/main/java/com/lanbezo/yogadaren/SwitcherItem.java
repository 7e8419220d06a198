/*
 * One page of four tiles inside MainActivity's view switcher. setNext fills the tiles from a page
 * number, a click plays by tile slot, and D-pad right on the last tile or left on the first turns
 * the page.
 */
package com.lanbezo.yogadaren;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbezo.yogadaren.MainActivity.DataItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SwitcherItem implements View.OnClickListener, View.OnKeyListener {

	public View mScreenView;
	public View l1, l2, l3, l4;
	private final View[] mItems;
	private final MainActivity mActivity;

	public SwitcherItem(MainActivity activity) {
		mActivity = activity;
		mScreenView = LayoutInflater.from(activity).inflate(R.layout.switcher_item, null);
		// The tag lets onKey reach the SwitcherItem of whichever page the switcher now shows.
		mScreenView.setTag(this);
		l1 = mScreenView.findViewById(R.id.l1);
		l2 = mScreenView.findViewById(R.id.l2);
		l3 = mScreenView.findViewById(R.id.l3);
		l4 = mScreenView.findViewById(R.id.l4);
		mItems = new View[] { l1, l2, l3, l4 };
		for (int i = 0; i < mItems.length; i++) {
			// The tag is the slot 0 to 3 within the page, not an index into the data list, and
			// onClick passes that slot to play.
			mItems[i].setTag(i);
			mItems[i].setOnClickListener(this);
			mItems[i].setOnKeyListener(this);
		}
	}

	/**
	 * Tile i shows item screenNo * NUMBER_PER_SCREEN + i, with its image in child 0 and its name
	 * in child 1. For example, with NUMBER_PER_SCREEN at 4 and 6 items, page 1 shows items 4 and 5
	 * and hides slots 2 and 3, which keep their space.
	 */
	public void setNext(int screenNo, ArrayList<DataItem> items) {
		for (int i = 0; i < mItems.length; i++) {
			int n = screenNo * MainActivity.NUMBER_PER_SCREEN + i;
			ViewGroup item = (ViewGroup) mItems[i];
			item.setVisibility(n < items.size() ? View.VISIBLE : View.INVISIBLE);
			if (n < items.size()) {
				ImageLoader.getInstance().displayImage(items.get(n).pic, (ImageView) item.getChildAt(0), MainActivity.mOptions);
				((TextView) item.getChildAt(1)).setText(items.get(n).name);
			}
		}
	}

	// a page is filled the same way whichever way it is turned to
	public void setPrev(int screenNo, ArrayList<DataItem> items) {
		setNext(screenNo, items);
	}

	@Override
	public void onClick(View v) {
		mActivity.play((Integer) v.getTag());
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key-down acts; key-up of the same keys falls through as unhandled.
		boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
		if (down && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && v == l4) {
			mActivity.nextPage();
			View current = mActivity.mSwitcher.getCurrentView();
			// nextPage leaves the focus on the page it hid (prevPage moves it itself)
			if (current != mScreenView) {
				((SwitcherItem) current.getTag()).l1.requestFocus();
			}
			return true;
		}
		if (down && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && v == l1) {
			mActivity.prevPage();
			return true;
		}
		return false;
	}
}
