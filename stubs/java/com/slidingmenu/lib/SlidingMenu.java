/*
 * Stand-in for the SlidingMenu library's view, which no package registry serves: a plain layer
 * laid over the screen's content that holds the menu, shown when opened and hidden when closed.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	private OnOpenListener mOpenListener;

	public SlidingMenu(Context context) {
		super(context);
		setBackgroundColor(Color.DKGRAY);
		setVisibility(View.GONE);
	}

	public void setMenu(View menu) {
		removeAllViews();
		addView(menu);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (mOpenListener != null) mOpenListener.onOpen();
		setVisibility(View.VISIBLE);
	}

	public void showContent() {
		setVisibility(View.GONE);
	}

	public void toggle() {
		if (isMenuShowing()) showContent();
		else showMenu();
	}
}
