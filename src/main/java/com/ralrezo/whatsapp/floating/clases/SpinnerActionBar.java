/*
 * Adapts a string array and a parallel array of drawable ids for an action-bar spinner. The closed
 * spinner always shows the app name, and each drop-down row shows its string with its icon on the
 * left. Both arrays are read at the same position, so img must be at least as long as strings.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;

public class SpinnerActionBar extends ArrayAdapter<String> {

    String [] gsText ;
	int[] giimg;

    public SpinnerActionBar(Context context, int textViewResourceId, String[]  strings, int[] img) {
        super(context, textViewResourceId, strings);

        gsText = strings;
        giimg = img;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

    	// Drop-down rows start from the same base view as the closed spinner and are then
    	// restyled.
    	View view = super.getView(position, convertView, parent);
    	
    	((TextView) view).setTextColor(Color.WHITE); 
    	((TextView) view).setText(" " + gsText[position]);
    	((TextView) view).setCompoundDrawablesWithIntrinsicBounds(giimg[position],0,0,0);

        // Rows from index 4 onward get a red background unless Ralrezo.isPRO is true.
        if(!Ralrezo.isPRO(getContext()) && position > 3) {
            view.setBackground(getContext().getResources().getDrawable(R.drawable.holo_item_red));
        } 

        if(position == 0) {
            ((TextView) view).setBackgroundDrawable( view.getResources().getDrawable( R.drawable.holo_dark) );
        }

    	view.setEnabled(false);
    	
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// The closed spinner ignores the position and always shows the app name.
    	View view = super.getView(position, convertView, parent);
    	
    	((TextView) view).setTextColor(Color.WHITE); 
    	((TextView) view).setText(getContext().getString(R.string.app_name));
    	
        return view;
    }
    
    
}
