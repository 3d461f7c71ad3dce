/*
 * Groups two TextViews and their RelativeLayout for one row.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewChat {
	public TextView txtMSG;
	public TextView txtHRS;
	public RelativeLayout relative;
}
