/*
 * Plain holder for a list row's layout, image and text views and its position.
 */
package com.ralrezo.whatsapp.floating;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
	public LinearLayout mainLiner;
	public ImageView mainImage;
    public TextView mainText;
    public int voPosition;
}
