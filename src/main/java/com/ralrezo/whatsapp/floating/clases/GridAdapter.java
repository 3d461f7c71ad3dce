/*
 * Drives a GridView of emoji category tabs. getView shows one icon per tab and records each tab's
 * ImageView by position. setClick highlights the chosen tab and loads that category's emoji into
 * the grid. Left and right gestures on a GestureOverlayView click the next or previous tab.
 * giAnterior is the shared state that holds the highlighted tab, and setChange moves it. Tab views
 * must therefore have passed through getView before any click or gesture reaches setChange.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.Emoji;

import java.util.ArrayList;
import java.util.Vector;

public class GridAdapter extends BaseAdapter {

    private Context context;
    /**
     * When true the grid shows seven tabs, including the exit icon, instead of six.
     */
    private boolean gbFW = false;

    private static final Integer[] ID_icons = {

            R.drawable.emoji_star_green, R.drawable.emoji_smile_green,
            R.drawable.emoji_flower_green,R.drawable.emoji_car_green,
            R.drawable.emoji_bell_green, R.drawable.emoji_symbols_green};


    private static final Integer[] ID_icons_FW = {

            R.drawable.emoji_star_green, R.drawable.emoji_smile_green,
            R.drawable.emoji_flower_green,R.drawable.emoji_car_green,
            R.drawable.emoji_bell_green, R.drawable.emoji_symbols_green, R.drawable.emoji_exit_green};
    /**
     * One entry per tab position seen by getView, mapping that position to its current ImageView;
     * fnciExiste searches it linearly.
     */
    Vector<ImageEmoji> goEmojisView = new Vector<ImageEmoji>();
    /**
     * Position of the currently highlighted tab; it starts at 1 and only setChange updates it.
     */
    public int giAnterior = 1;
    GridView gridEmoji;

    public GridAdapter(GridView gsGrid,Context c,GestureOverlayView gsGesture,boolean pbFW){

        gbFW = pbFW;
        gridEmoji = gsGrid;
        context = c;

        // The gesture listener is attached once here, so the overlay must exist when the adapter
        // is built.
        prcGesture(gsGesture);

    }

    private void prcGesture(GestureOverlayView psGesture){

        final GestureLibrary gestureLib = GestureLibraries.fromRawResource(context, R.raw.gestures);
        // If the raw gesture library fails to load, no listener is added and swipes do nothing.
        if (gestureLib.load()){

            psGesture.addOnGesturePerformedListener(new GestureOverlayView.OnGesturePerformedListener() {

                @Override
                public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
                    ArrayList<Prediction> predictions = gestureLib.recognize(gesture);

                    for (Prediction prediction : predictions) {
                        // Only a prediction scoring above 1.0 acts; lower ones are passed over
                        // until one qualifies.
                        if (prediction.score > 1.0) {
                            if (prediction.name.equals("left")) {
                                // Wraps against the six-tab count even in seven-tab mode: from
                                // giAnterior 5 the target 6 fails 6 < 6, so tab 0 is clicked.
                                if ((giAnterior + 1) < ID_icons.length) {
                                    gridEmoji.performItemClick(gridEmoji, giAnterior + 1, gridEmoji.getItemIdAtPosition(giAnterior + 1));
                                } else {
                                    gridEmoji.performItemClick(gridEmoji, 0, 0);
                                }

                            } else if (prediction.name.equals("right")) {
                                // From tab 0 the target -1 fails the test and the click wraps to
                                // tab 5.
                                if ((giAnterior - 1) > -1) {
                                    gridEmoji.performItemClick(gridEmoji, giAnterior - 1, gridEmoji.getItemIdAtPosition(giAnterior - 1));
                                } else {
                                    gridEmoji.performItemClick(gridEmoji, 5, 5);

                                }
                            }
                            // Predictions come best first: one gesture moves one tab.
                            break;
                        }
                    }
                }
            });


        }
    }

    /**
     * Both IDs must already be in goEmojisView, because fnciExiste returns -1 otherwise and
     * get(-1) throws. The old background is cleared before giAnterior moves, so only one tab stays
     * highlighted.
     */
    public void setChange(int newID){

        goEmojisView.get(fnciExiste(giAnterior)).getGoView().setBackground(null);
        giAnterior = newID;
        goEmojisView.get(fnciExiste(newID)).getGoView().setBackground(context.getResources().getDrawable(R.drawable.card_teal));


    }

    public void setClick(int viPosition, EditText poText){
        setChange(viPosition);
            // Positions 0 to 4 each load one emoji set; any other position, such as 5 or 6,
            // removes the grid's adapter so it shows nothing.
            switch (viPosition){

                case 0: Emoji.prcGridEmoji(Emoji.EMOJI_SMILE_R, Emoji.EMOJI_SMILE_KEY, context, gridEmoji, poText, "SMILE"); break;
                case 1: Emoji.prcGridEmoji(Emoji.EMOJI_NATUR_R, Emoji.EMOJI_NATUR_KEY, context, gridEmoji, poText, "NATUR"); break;
                case 2: Emoji.prcGridEmoji(Emoji.EMOJI_OBJECTS_R, Emoji.EMOJI_OBJECTS_KEY, context, gridEmoji, poText, "OBJECT"); break;
                case 3: Emoji.prcGridEmoji(Emoji.EMOJI_PLACES_R,Emoji.EMOJI_PLACES_KEY, context, gridEmoji, poText, "PLACES"); break;
                case 4: Emoji.prcGridEmoji(Emoji.EMOJI_SYMBOLS_R, Emoji.EMOJI_SYMBOLS_KEY, context, gridEmoji, poText, "SYMBOL"); break;
                default:  gridEmoji.setAdapter(null); break;
            }
    }



    @Override
    public int getCount() {
        // The tab count follows gbFW: 7 with the exit tab, 6 without it.
        return gbFW? ID_icons_FW.length :ID_icons.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView imageView;
        // A recycled view already carries its padding, so padding is set only on new views.
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setPadding(10, 10, 10, 10);
        }
        else {
            imageView = (ImageView) convertView;

        }

        // Rebinds the position to whichever ImageView now shows it, so a later setChange changes
        // the view that is currently on screen.
        int psPosition = fnciExiste(position);
        if(psPosition >= 0){
            goEmojisView.get(psPosition).setGoView(imageView);
        }else{

            ImageEmoji vsImage = new ImageEmoji();
            vsImage.setID(position);
            vsImage.setGoView(imageView);
            goEmojisView.add(vsImage);

        }

        // Always reads the seven-entry array; its first six entries match the six-tab array, so
        // both modes index it within bounds.
        imageView.setImageResource(ID_icons_FW[position]);
        return imageView;

    }

    /**
     * Returns the list index of the entry whose ID equals vID, or -1 when there is none.
     */
    public int fnciExiste(int vID){

        for (int i = 0; i <goEmojisView.size() ; i++) {
            if(goEmojisView.get(i).getID() == vID) return i;
        }

        return -1;
    }

    class  ImageEmoji{

        private int ID;
        private View goView;

        public View getGoView() {
            return goView;
        }

        public void setGoView(View goView) {
            this.goView = goView;
        }

        public int getID() {
            return ID;
        }

        public void setID(int iD) {
            ID = iD;
        }
    }

}
