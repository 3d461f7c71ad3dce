package com.ralrezo.whatsapp.floating.extras;

import android.app.Activity;

/**
 * The app's name for the served systembartint library's tint manager.
 */
public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {

	public SystemBarTintManager(Activity poActivity) {
		super(poActivity);
	}
}
