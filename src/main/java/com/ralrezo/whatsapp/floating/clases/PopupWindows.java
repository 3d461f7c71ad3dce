/*
 * Wraps one PopupWindow per instance. The constructor creates the window, setContentView gives it
 * a root view, preShow readies it and the subclass shows it. dismiss, isShowing and the dismiss
 * listener pass straight through to the window. mRootView must be set before preShow, because
 * preShow hands it to the window again.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the popups shown from the heads (Menu_List, Quick_Reply, Notificaciones_Heads,
 * MenuPrincipal). A subclass inflates mRootView, hands it to setContentView, and shows mWindow
 * itself right after preShow.
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	/**
	 * Sets mContext and the window before the subclass's field initialisers run, so they and the
	 * subclass's setOnDismissListener can use them.
	 */
	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Readies mWindow for showing: as wide as the screen and as high as its content, touchable and
	 * focusable (the reply box takes the keyboard), and closed by a tap outside it. The background
	 * is what lets older systems deliver that outside tap.
	 */
	protected void preShow(Context poContext) {
		mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		// Hands the window mRootView again, so the view last passed to setContentView is the one
		// that shows.
		mWindow.setContentView(mRootView);
	}

	public void setContentView(View root) {
		// Kept in mRootView so that subclasses can find their views in it and preShow can set it
		// again.
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}
}
