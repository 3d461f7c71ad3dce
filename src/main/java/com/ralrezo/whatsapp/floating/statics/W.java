/*
 * Two parallel arrays matched by index: poKeys holds eight widget preference-file names from S,
 * and WID_SHORTCUTS holds eight drawable ids in the same order.
 */
package com.ralrezo.whatsapp.floating.statics;

import com.ralrezo.whatsapp.floating.R;

public class W {

    public static final String[] poKeys = {
            S.SHARED_FILE_WIDGETS_MAIN,
            S.SHARED_FILE_WIDGETS_SERVICE,
            S.SHARED_FILE_WIDGETS_WINDOWS,
            S.SHARED_FILE_WIDGETS_PHOTO,
            S.SHARED_FILE_WIDGETS_IMAGEN,
            S.SHARED_FILE_WIDGETS_CLEAN,
            S.SHARED_FILE_WIDGETS_AR,
            S.SHARED_FILE_WIDGETS_FIX};


    /**
     * Index i pairs with poKeys[i]; for example, index 5 links SHARED_FILE_WIDGETS_CLEAN to
     * fw_clean.
     */
    public static final int[] WID_SHORTCUTS = { R.drawable.ic_launcher,
            R.drawable.fw_service, R.drawable.fw_spinner,
            R.drawable.fw_camera, R.drawable.fw_gallery,
            R.drawable.fw_clean, R.drawable.fw_reply, R.drawable.fw_fix};


}
