/*
 * Holds, for one floating head identified by key, its Notificaciones_Heads object, the
 * WindowManager it is shown through, its root and container RelativeLayouts and the TextView for
 * its count. There is no logic here, only getters and setters, so every field stays null until its
 * setter is called, and callers must fill all the parts before they use them together.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CheatHeads {
    private String key;
    private Notificaciones_Heads noti_head;
    private WindowManager windows;
    private RelativeLayout relativeRoot, relativeContainer;
    private TextView txtcount;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Notificaciones_Heads getNoti_head() {
        return noti_head;
    }

    public void setNoti_head(Notificaciones_Heads noti_head) {
        this.noti_head = noti_head;
    }

    public WindowManager getWindows() {
        return windows;
    }

    public void setWindows(WindowManager goWindow) {
        this.windows = goWindow;
    }

    public RelativeLayout getRelativeRoot() {
        return relativeRoot;
    }

    public void setRelativeRoot(RelativeLayout goRoot) {
        this.relativeRoot = goRoot;
    }

    public RelativeLayout getRelativeContainer() {
        return relativeContainer;
    }

    public void setRelativeContainer(RelativeLayout goContainer) {
        this.relativeContainer = goContainer;
    }

    public TextView getTxtcount() {
        return txtcount;
    }

    public void setTxtcount(TextView goTxtcount) {
        this.txtcount = goTxtcount;
    }
}
