/*
 * Runs a floating chat head service. The head shows the image and unread count for the current
 * key, a speech-bubble preview of incoming text drops below it, and tapping the head opens a full
 * conversation dialog. Messages enter through prcNewNotification, which either feeds an open
 * dialog or starts the service with key, name, text and popup extras. onStartCommand then stores
 * the key and name in static fields, sets up windows on the first start, refreshes the head and
 * posts prcPopUP. openView hides the bubble, adds a zero-size anchor window and shows the dialog;
 * its dismiss listener undoes these steps. Static fields carry the current key, bubble key, head
 * view and dialog between the static and instance paths.
 */
package com.ralrezo.whatsapp.floating.services;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.NewMsg;
import com.ralrezo.whatsapp.floating.clases.Notificaciones_Heads;
import com.ralrezo.whatsapp.floating.clases.Quick_Reply;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;
import com.xlythe.floatingview.FloatingView;

@SuppressLint("InflateParams")
public class FW_Heads extends FloatingView {
    /**
     * Null until the first start with an intent, so it also marks whether the one-time setup in
     * onStartCommand has run.
     */
    private WindowManager goWindowManager;
    /**
     * Static so the static prcActualizarHead can reach it; inflateButton sets it, and every head
     * refresh dereferences it.
     */
    private static View goRelativeHead;
    private ImageView goCenter;
    private static Quick_Reply goRespuesta;

    public static MediaPlayer goMediaPlayer;
    public static String gskey, gsName;

    KeyguardManager goKeyguardManager;
    static PopupWindow goPopupWindow;
    static View goPopupView;

    public static String INTENT_KEY = "key";
    public static String INTENT_NAME = "name";
    public static String INTENT_POPUP = "popup";
    public static String INTENT_NOTIFY = "notify";

    /**
     * Key whose text the bubble currently shows. Compared with gskey to decide whether new text is
     * appended or replaces the old, and whether a key change dismisses the bubble. It starts
     * empty, so the first real key never matches.
     */
    public static String gskeyPopup = "";

    /**
     * False while the dialog is open, which suppresses bubbles; the dialog's dismiss listener sets
     * it back to true.
     */
    boolean pbVisible = true;
    private static Notificaciones_Heads goDialog = null;

    // Nueva notificacion
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean vbSameKey = false;
        boolean vbDialog = false;
        if (intent != null) {
            // Static flag on the parent view; FW_Heads_Free sets the same field to false.
            isPRO = true;
            gskey = intent.getStringExtra(INTENT_KEY);
            gsName = intent.getStringExtra(INTENT_NAME);
            boolean vbPopUp = intent.getBooleanExtra(INTENT_POPUP, false);

            // A bubble is wanted only when the setting (default true) and the intent's popup extra
            // are both true; setting true with extra false gives false.
            boolean vbPopMsg = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_qr_key_msg), true);
            if (vbPopMsg)
                vbPopMsg = vbPopUp;

            // Read before the setup branch so that an open dialog takes the new head instead of
            // the bubble handling below.
            if (goDialog != null && goDialog.isShowing()) {
                vbDialog = true;
            }
            // First start: get the system services, inflate the bubble layout and wrap it in a
            // wrap-content PopupWindow; later starts reuse all of these.
            if (goWindowManager == null) {
                goWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                goCenter = new ImageView(getApplicationContext());
                goKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);


                LayoutInflater voInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                goPopupView = voInflater.inflate(R.layout.chat_floating_txt, null, true);
                goPopupWindow = new PopupWindow(goPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                prcActualizarHead(getApplicationContext());
            } else if (vbDialog) {
                goDialog.prcActualizaCabezas();
            } else {
                // A new key dismisses the previous sender's bubble and records the new key.
                // prcPopUP then finds the bubble hidden and replaces its text instead of
                // appending.
                vbSameKey = gskeyPopup.equals(gskey);
                if (vbSameKey == false) {
                    if (goPopupWindow != null && goPopupWindow.isShowing()) {
                        goPopupWindow.dismiss();
                    }
                    gskeyPopup = gskey;
                }
                prcActualizarHead(getApplicationContext());
            }
            boolean vbOpen = true;
            // With the security setting on, the bubble may open over the lock screen; otherwise a
            // restricted keyguard blocks it.
            boolean vbKey = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_security_key_qr), false);
            if (vbKey) {
                vbOpen = true;
            } else {
                if (goKeyguardManager.inKeyguardRestrictedInputMode()) {
                    vbOpen = false;
                }
            }

            if (vbPopMsg && pbVisible && vbOpen) {
                String lsTxt = "";
                if (intent.getStringExtra(INTENT_NOTIFY) != null) {
                    lsTxt = intent.getStringExtra(INTENT_NOTIFY);
                }
                final String psTxt = lsTxt;
                // Posted to the main looper, so the bubble is built after this call and the
                // superclass call have returned.
                Handler voHandler = new Handler();
                voHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        prcPopUP(getApplicationContext(), psTxt);

                    }
                });
            }
        } else {
            // A null intent carries no key to show, so the service stops itself.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Fills and shows the bubble. When the bubble is visible for the same key, the new text is
     * appended after a line break. Otherwise the text is replaced and gskeyPopup is taken from
     * gskey. Both paths pass the arrow image markup plus text through Emoji.fncsEmojis.
     */
    protected void prcPopUP(Context poContext, String psText) {

        boolean vbSameKey = gskeyPopup.equals(gskey);

        TextView voTxT = (TextView) goPopupView.findViewById(R.id.txtNotify);

        if (vbSameKey && goPopupWindow.isShowing()) {
            voTxT.append(Emoji.fncsEmojis("<br/><img src='arrow_green' />" + psText, poContext));
        } else {
            gskeyPopup = gskey;
            voTxT.setText(Emoji.fncsEmojis("<img src='arrow_green' />" + psText, poContext));
        }

        // Scrolling, the click listener and placement are set only when the bubble opens; an
        // append to a visible bubble leaves its position alone.
        if (!goPopupWindow.isShowing()) {

            voTxT.setMovementMethod(ScrollingMovementMethod.getInstance());
            voTxT.setVerticalScrollBarEnabled(true);
            voTxT.setVerticalFadingEdgeEnabled(false);
            voTxT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goPopupWindow.dismiss();
                    // After closing the bubble, the tap is forwarded as a click on the parent's
                    // mInactiveButton.
                    ACTIVE_VIEW.mInactiveButton.callOnClick();
                }
            });

            View voView = prcView();

            int[] location = new int[2];
            // The position is read before the bubble is shown below the head.
            voView.getLocationOnScreen(location);

            // The PopupWindow is displayed right under the anchor view
            goPopupWindow.showAsDropDown(voView);

            // Only a negative x selects the right-hand bubble. For example, x = 120 gives
            // bubble_left and x = -30 gives bubble_right.
            boolean vbRight = true;
            if (location[0] >= 0) {
                vbRight = false;
            }

            prcChangePopup(vbRight);
        }
    }

    /**
     * Refreshes the head for gskey. It passes the key to changeInactive, sets its image, and reads
     * the count stored for the key in SHARED_FILE_CLEAN, defaulting to 0. The badge shows only
     * above 1: a count of 3 displays "3", while 0 or 1 hides it. INVISIBLE keeps the badge's
     * layout space.
     */
    private static void prcActualizarHead(Context poContext) {
        changeInactive(gskey, poContext);
        // Actualizar la imagen
        G.setImagenWhats((ImageView) goRelativeHead.findViewById(R.id.chat_head_photo), gskey, true);

        int viCount = SP.getSharedint(poContext, S.SHARED_FILE_CLEAN, gskey, 0);

        TextView goTxtCount = (TextView) goRelativeHead.findViewById(R.id.chat_head_count);
        if (viCount > 1) {
            goTxtCount.setText("" + viCount);
            goTxtCount.setVisibility(View.VISIBLE);
        } else {
            goTxtCount.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected View inflateButton() {
        // Stored before the refresh, because prcActualizarHead finds its child views through
        // goRelativeHead.
        goRelativeHead = View.inflate(getContext(), R.layout.chat_floating, null);
        prcActualizarHead(getApplicationContext());
        return goRelativeHead;
    }

    /**
     * Routes a message. An open dialog takes it directly. An open goRespuesta takes it only if it
     * belongs to the key in the bubble; otherwise the head switches to the new key. With neither
     * open, the service is started with the message as extras, which arrive in onStartCommand.
     */
    public static void prcNewNotification(Context poContext, NewMsg poMsg) {
        if (goDialog != null && goDialog.isShowing()) {
            goDialog.prcNotificacion(poMsg);
        } else if (goRespuesta != null && goRespuesta.isShowing()) {
            if (gskeyPopup.equals(poMsg.getKey())) {
                goRespuesta.prcNotificacion(poMsg);
            } else {
                gskey = poMsg.getKey();
                prcActualizarHead(poContext);
            }
        } else {
            Intent voIntent = new Intent(poContext.getApplicationContext(), FW_Heads.class);
            voIntent.putExtra(FW_Heads.INTENT_KEY, poMsg.getKey());
            voIntent.putExtra(FW_Heads.INTENT_NAME, poMsg.getName());
            voIntent.putExtra(FW_Heads.INTENT_NOTIFY, Chats.prcNotifyText(poContext, poMsg));
            voIntent.putExtra(FW_Heads.INTENT_POPUP, true);

            poContext.startService(voIntent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // An open dialog is dismissed before the parent handles the configuration change.
        if (goDialog != null && goDialog.isShowing()) {
            goDialog.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        // Stored chats and counts are cleared before the dialog and bubble windows are dismissed.
        prcClose();
        if (goDialog != null && goDialog.isShowing()) {
            goDialog.dismiss();
        }
        if (goPopupWindow != null && goPopupWindow.isShowing()) {
            goPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Deletes all chats through Chats.prcBorrarTodo and the per-key count file. Notifications are
     * cleared only when the clean setting (default true) is on.
     */
    public void prcClose() {
        Chats.prcBorrarTodo(getApplicationContext());
        SP.removeSharedFile(getApplicationContext(), S.SHARED_FILE_CLEAN);
        boolean vbCleanNotification = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_head_clean_key), true);
        if (vbCleanNotification) {
            Response.prcLimpiaNotificacionAll(getApplicationContext());
        }
    }

    public void openView() {
        if (gskey == null && gsName == null) {
            this.stopSelf();
        }

        // Mientras el dialogo esta abierto no se muestran popups
        pbVisible = false;

        // Cierrar el popup
        if (goPopupWindow != null && goPopupWindow.isShowing()) {
            goPopupWindow.dismiss();
        }
        boolean vbSecurity = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_security_key_click), false);
        // Adds the zero-size goCenter window that the dialog is shown against. The dismiss
        // listener removes it, so each open adds one view and each dismiss removes one. If it
        // can't be added the service stops and no dialog is shown.
        if (!prcWindowsArriba(vbSecurity)) {
            return;
        }

        // Stored statically so that prcNewNotification and onStartCommand can feed the dialog
        // while it is open; it gets the window manager and the PRO flag.
        goDialog = new Notificaciones_Heads(this, gskey, gsName, goWindowManager, Ralrezo.isPRO(getApplicationContext()), 0);

        Handler voHandler = new Handler();
        // show is posted, so it runs after openView, including super.openView, has returned.
        voHandler.post(new Runnable() {
            @Override
            public void run() {
                goDialog.show(goCenter, getApplicationContext());
            }
        });
        // Dismissal reverses openView: bubbles are allowed again, the head is refreshed for a key
        // that may have changed meanwhile, the anchor is removed and the parent view is closed.
        goDialog.setOnDismissListener(new Notificaciones_Heads.OnDismissListener() {
            @Override
            public void onDismiss() {
                pbVisible = true;
                prcActualizarHead(getApplication());
                goWindowManager.removeView(goCenter);
                closeView();
            }
        });

        super.openView();
    }

    /**
     * pbType true selects TYPE_SYSTEM_OVERLAY instead of TYPE_PHONE and shows the window over the
     * lock screen. Returns false when the window could not be added.
     */
    protected boolean prcWindowsArriba(boolean pbType) {
        int viType = WindowManager.LayoutParams.TYPE_PHONE;
        if (pbType) {
            viType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        }

        try {
            // A new ImageView on each call, so the view added is never one that is already
            // attached.
            goCenter = new ImageView(getApplicationContext());
            WindowManager.LayoutParams voParamas = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    viType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | (pbType ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD : 0),
                    PixelFormat.TRANSLUCENT);

            voParamas.gravity = Gravity.TOP;
            voParamas.x = 0;
            voParamas.y = 0;
            G.setImagenWhats(goCenter, gskey, false);

            // Zero width and height keep the window invisible while it still gives the dialog an
            // anchor at the top-left of the screen.
            voParamas.height = 0;
            voParamas.width = 0;
            goWindowManager.addView(goCenter, voParamas);
            return true;
        } catch (Exception e) {
            com.ralrezo.whatsapp.floating.statics.Error.prcLog(e, "prcWindowsArriba", getApplicationContext());
            this.stopSelf();
            return false;
        }
    }

    /**
     * Swaps the bubble background only while the bubble is showing; prcPopUP calls it right after
     * showAsDropDown, so the check passes there.
     */
    public static void prcChangePopup(boolean pbRight) {
        if (goPopupWindow != null && goPopupWindow.isShowing()) {

            RelativeLayout voRelative = (RelativeLayout) goPopupView.findViewById(R.id.chat_relative_msg);

            if (pbRight) {
                voRelative.setBackgroundResource(R.drawable.bubble_right);
            } else {
                voRelative.setBackgroundResource(R.drawable.bubble_left);
            }
        }
    }

}
