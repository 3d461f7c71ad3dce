/*
 * Runs each head as a service whose view sits in its own overlay window, added on the first start
 * and removed on destroy. All live heads share a static list. When the active head is destroyed,
 * ACTIVE_VIEW falls back to the last remaining one, or null. A tap hides the head until closeView
 * shows it again.
 */
package com.xlythe.floatingview;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Vector;

/**
 * Stand-in for the FloatingView library (com.xlythe.floatingview), which no reachable registry
 * serves. Written from its callers FW_Heads and FW_Heads_Free, with only what they call and
 * override: a service that shows the view of inflateButton() as a head in its own overlay window;
 * a tap on the head calls openView(). Each running head stands for one chat key.
 */
public abstract class FloatingView extends Service {

	public static boolean isPRO;

	/**
	 * The head that shows the current chat; its mInactiveButton is the head's view.
	 */
	public static FloatingView ACTIVE_VIEW;

	/**
	 * The heads of the running services.
	 */
	private static final Vector<FloatingView> goHeads = new Vector<FloatingView>();

	public View mInactiveButton;

	/**
	 * The chat key this head stands for.
	 */
	private String gsKey;
	private WindowManager goWindowManager;

	/**
	 * Makes the head of that key the active one; if no head has it yet, the active head takes it.
	 */
	public static void changeInactive(String psKey, Context poContext) {
		for (FloatingView voHead : goHeads) {
			if (psKey != null && psKey.equals(voHead.gsKey)) {
				ACTIVE_VIEW = voHead;
				return;
			}
		}
		if (ACTIVE_VIEW != null) {
			ACTIVE_VIEW.gsKey = psKey;
		}
	}

	protected abstract View inflateButton();

	/**
	 * The subclass fills its head in inflateButton and refreshes it in its onStartCommand before
	 * calling this class's, so the head is made here, before the first start.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		goHeads.add(this);
		ACTIVE_VIEW = this;
		mInactiveButton = inflateButton();
		mInactiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openView();
			}
		});
	}

	/**
	 * Adds the head's window on the first start only.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (goWindowManager == null) {
			goWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			WindowManager.LayoutParams voParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);
			voParams.gravity = Gravity.TOP | Gravity.LEFT;
			goWindowManager.addView(mInactiveButton, voParams);
		}
		return START_NOT_STICKY;
	}

	/**
	 * The head the popup hangs from.
	 */
	public View prcView() {
		return mInactiveButton;
	}

	/**
	 * The chat is open: the head hides until closeView, so it cannot open a second one.
	 */
	public void openView() {
		mInactiveButton.setVisibility(View.GONE);
	}

	public void closeView() {
		mInactiveButton.setVisibility(View.VISIBLE);
	}

	public Context getContext() {
		return this;
	}

	@Override
	public void onDestroy() {
		if (goWindowManager != null) {
			goWindowManager.removeView(mInactiveButton);
		}
		goHeads.remove(this);
		if (ACTIVE_VIEW == this) {
			ACTIVE_VIEW = goHeads.isEmpty() ? null : goHeads.lastElement();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
