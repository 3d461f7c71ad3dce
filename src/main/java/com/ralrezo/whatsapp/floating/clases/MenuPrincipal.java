/*
 * Builds the menu as a row of icons. Each addActionItem inflates an icon into the tracks container
 * and binds its click to the position it was given and the item's actionId. The listener is read
 * at tap time, so it can be set before or after the items are added. show reuses
 * PopupWindows.preShow and then narrows the width.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralrezo.whatsapp.floating.R;

/**
 * Menu of the floating menu head: one icon per ActionItem, in the order they are added, dropped
 * below the head. A tap on an icon reports its position and actionId and closes the menu.
 */
public class MenuPrincipal extends PopupWindows {

	private LayoutInflater goInflater;
	private ViewGroup goTrack;
	private OnActionItemClickListener goItemClickListener;
	/**
	 * Next position to hand out: 0 for the first item added, 1 for the second, and so on. It only
	 * grows.
	 */
	private int giChildPos = 0;

	public MenuPrincipal(Context context) {
		super(context);
		goInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(goInflater.inflate(R.layout.menu_principal, null));
		// mRootView is set by the setContentView call just above, so this lookup must come after
		// it.
		goTrack = (ViewGroup) mRootView.findViewById(R.id.tracks);
	}

	public void addActionItem(ActionItem poAction) {
		View voItem = goInflater.inflate(R.layout.action_item, goTrack, false);
		ImageView voIcon = (ImageView) voItem.findViewById(R.id.iv_icon);
		voIcon.setImageDrawable(poAction.getIcon());

		// Copied into finals so that each click reports the values of its own item; for example,
		// the third item added always reports pos 2.
		final int viPos = giChildPos++;
		final int viActionId = poAction.getActionId();
		voItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (goItemClickListener != null) {
					goItemClickListener.onItemClick(MenuPrincipal.this, viPos, viActionId);
				}
				// The menu closes on every tap, whether or not a listener is set.
				dismiss();
			}
		});
		goTrack.addView(voItem);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		goItemClickListener = listener;
	}

	/**
	 * Drops the menu below the anchor, only as wide as its icons.
	 */
	public void show(View anchor, Context goContext) {
		preShow(goContext);
		// This comes after preShow, which sets MATCH_PARENT; in the other order the menu would be
		// as wide as the screen.
		mWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Left);
		mWindow.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener {
		public abstract void onItemClick(MenuPrincipal source, int pos, int actionId);
	}
}
