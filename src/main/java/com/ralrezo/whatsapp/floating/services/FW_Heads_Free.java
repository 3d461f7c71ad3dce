/*
 * Runs the free floating chat head service. Its flow matches FW_Heads: prcNewNotification starts
 * the service, and onStartCommand stores the key and name statically, refreshes the head and posts
 * a bubble preview. Here, though, tapping the head opens a Quick_Reply dialog. On the first start
 * the key is also saved under S.FREE_KEY in SHARED_FILE. An open dialog receives a message
 * directly only when it is for the key in the bubble; every other message restarts the service,
 * and closing always clears notifications.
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
import com.ralrezo.whatsapp.floating.clases.NewMsg;
import com.ralrezo.whatsapp.floating.clases.Quick_Reply;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;
import com.xlythe.floatingview.FloatingView;

@SuppressLint("InflateParams")
public class FW_Heads_Free extends FloatingView {
    private WindowManager goWindowManager;
    /**
     * Static so the static prcActualizarHead can reach it; inflateButton sets it before any
     * refresh.
     */
    private static View goRelativeHead;
    private ImageView goCenter;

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
     * Key of the text the bubble shows. It starts empty, so the first real key never matches, and
     * the text is replaced rather than appended.
     */
    public static String gskeyPopup = "";

    /**
     * False while the reply dialog is open, which blocks bubbles until the dismiss listener
     * restores it.
     */
    boolean pbVisible = true;
    /**
     * Static so that the static prcNewNotification can hand messages to the open reply dialog.
     */
    private static Quick_Reply goDialog = null;

    // Nueva notificacion
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean vbDialog = false;
        if (intent != null) {
            // Static flag on the parent view, reset to false on every start with an intent.
            FloatingView.isPRO = false;

            gskey = intent.getStringExtra(INTENT_KEY);
            gsName = intent.getStringExtra(INTENT_NAME);
            boolean vbPopUp = intent.getBooleanExtra(INTENT_POPUP, false);

            // Both the setting (default true) and the intent's popup extra must be true for a
            // bubble.
            boolean vbPopMsg = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_qr_key_msg), true);
            if (vbPopMsg)
                vbPopMsg = vbPopUp;

            if (goDialog != null && goDialog.isShowing()) {
                vbDialog = true;
            }
            if (goWindowManager == null) {
                // Runs only on the first start, so FREE_KEY keeps the first key; later keys do not
                // overwrite it.
                SP.setSharedString(getApplicationContext(), S.SHARED_FILE, S.FREE_KEY, gskey);
                goWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                goCenter = new ImageView(getApplicationContext());
                goKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

                LayoutInflater voInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                goPopupView = voInflater.inflate(R.layout.chat_floating_txt, null, true);
                goPopupWindow = new PopupWindow(goPopupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

                prcActualizarHead(getApplicationContext());
            } else if (vbDialog == false) {
                boolean vbSameKey = gskeyPopup.equals(gskey);
                if (vbSameKey == false) {
                    if (goPopupWindow != null && goPopupWindow.isShowing()) {
                        goPopupWindow.dismiss();
                    }
                    gskeyPopup = gskey;
                }
                prcActualizarHead(getApplicationContext());
            }
            boolean vbOpen = true;
            // The security setting lets the bubble open over the lock screen; without it, a
            // restricted keyguard blocks the bubble.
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
                // Posted to the main looper, so the bubble is built after onStartCommand returns.
                Handler voHandler = new Handler();
                voHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        prcPopUP(getApplicationContext(), psTxt);

                    }
                });
            }
        } else {
            // A null intent has no key to show, so the service stops.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Appends after a line break when the bubble is already showing this key; otherwise it
     * replaces the text and takes the key into gskeyPopup.
     */
    protected void prcPopUP(Context poContext, String psText) {

        boolean vbSameKey = gskeyPopup.equals(gskey);

        TextView voTxT = (TextView) goPopupView.findViewById(R.id.txtNotify);

        if (vbSameKey && goPopupWindow.isShowing()) {
            voTxT.append(Emoji.fncsEmojis("<br/><img src='arrow_green' />" + psText, poContext));
        } else {
            gskeyPopup = gskey;
            voTxT.setText(Emoji.fncsEmojis("<img src='arrow_green'  />" + psText, poContext));
        }

        // Scrolling, the click listener and placement are applied only when the bubble opens.
        if (!goPopupWindow.isShowing()) {

            voTxT.setMovementMethod(ScrollingMovementMethod.getInstance());
            voTxT.setVerticalScrollBarEnabled(true);
            voTxT.setVerticalFadingEdgeEnabled(false);
            voTxT.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Here a tap only closes the bubble and does not open the dialog.
                    goPopupWindow.dismiss();
                }
            });

            View voView = prcView();

            int[] location = new int[2];
            voView.getLocationOnScreen(location);

            // The PopupWindow is displayed right under the anchor view
            goPopupWindow.showAsDropDown(voView);

            boolean vbRight = true;
            // Only a negative x picks bubble_right; x = 0 or x = 200 gives bubble_left.
            if (location[0] >= 0) {
                vbRight = false;
            }

            prcChangePopup(vbRight);
        }
    }

    /**
     * Refreshes the head for gskey. It sets the image and shows the count from SHARED_FILE_CLEAN
     * only above 1, so 2 displays "2" and 1 hides the badge.
     */
    private static void prcActualizarHead(Context poContext) {
        changeInactive(gskey, poContext);

        // Actualizar la imagen
        ImageView goHead = (ImageView) goRelativeHead.findViewById(R.id.chat_head_photo);

        G.setImagenWhats(goHead, gskey, true);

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
        // Assigned before the refresh, which looks its child views up through goRelativeHead.
        goRelativeHead = View.inflate(getContext(), R.layout.chat_floating, null);
        prcActualizarHead(getApplicationContext());
        return goRelativeHead;
    }

    public static void prcNewNotification(Context poContext, NewMsg poMsg) {
        // The open dialog takes the message only when its key equals the bubble key. Any other
        // message restarts the service with key, name, notify text and popup true, so the head
        // moves to that sender.
        if (goDialog != null && goDialog.isShowing() && poMsg != null && poMsg.getKey().equals(gskeyPopup)) {
            goDialog.prcNotificacion(poMsg);
        } else {
            Intent voIntent = new Intent(poContext.getApplicationContext(), FW_Heads_Free.class);
            voIntent.putExtra(INTENT_KEY, poMsg.getKey());
            voIntent.putExtra(INTENT_NAME, poMsg.getName());
            voIntent.putExtra(INTENT_NOTIFY, Chats.prcNotifyText(poContext, poMsg));
            voIntent.putExtra(INTENT_POPUP, true);

            poContext.startService(voIntent);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The open reply dialog is closed before the parent handles the configuration change.
        if (goDialog != null && goDialog.isShowing()) {
            goDialog.dismiss();
        }
        super.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        // Counts and notifications are cleared before the dialog and bubble are dismissed.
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
     * Unlike FW_Heads.prcClose, stored chats are kept, and notifications are always cleared
     * without reading a setting.
     */
    public void prcClose() {
        SP.removeSharedFile(getApplicationContext(), S.SHARED_FILE_CLEAN);
        Response.prcLimpiaNotificacionAll(getApplicationContext());
    }

    public void openView() {

        // Mientras el dialogo esta abierto no se muestran popups
        pbVisible = false;

        // Cierrar el popup
        if (goPopupWindow != null && goPopupWindow.isShowing()) {
            goPopupWindow.dismiss();
        }
        boolean vbSecurity = SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_security_key_click), false);
        // Adds the zero-size anchor that the dialog is shown against; the dismiss listener removes
        // it again.
        prcWindowsArriba(vbSecurity);

        // Stored statically so that prcNewNotification can feed it; it is built from the
        // application context, the current key and name, and false.
        goDialog = new Quick_Reply(getApplicationContext(), gskey, gsName, false);

        Handler voHandler = new Handler();
        // show runs after openView and super.openView have returned.
        voHandler.post(new Runnable() {
            @Override
            public void run() {
                goDialog.show(goCenter, getApplicationContext());
            }
        });
        // Reverses openView: bubbles are allowed again, the head is refreshed, the anchor window
        // is removed and the parent view is closed.
        goDialog.setOnDismissListener(new Quick_Reply.OnDismissListener() {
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
     * Reuses the ImageView made on the first start, so each call must be paired with the
     * removeView in the dismiss listener before the next add.
     */
    protected void prcWindowsArriba(boolean pbType) {
        // TYPE_PHONE regardless of pbType, which only decides whether it shows over the lock screen.
        int viType = WindowManager.LayoutParams.TYPE_PHONE;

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

        // Zero size keeps the anchor invisible at the top-left, while it still serves as the
        // dialog's reference view.
        voParamas.height = 0;
        voParamas.width = 0;
        goWindowManager.addView(goCenter, voParamas);
    }

    /**
     * Changes the background only while the bubble is showing, which holds right after
     * showAsDropDown in prcPopUP.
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
