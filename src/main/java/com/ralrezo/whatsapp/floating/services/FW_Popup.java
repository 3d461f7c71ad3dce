/*
 * Shows a floating chat window over other apps for one conversation, using the key and name extras
 * of the start intent. Each start with an intent inflates a new window, wires its listeners around
 * that conversation's key, and adds it to the WindowManager at the top centre. Text typed in the
 * window reaches Response.prcInsertMensaje in one of two ways: the send icon, or the keyboard's
 * action key when the enter setting allows it. Emoji picks are written into the same editor. A
 * touch outside the window or the close icon removes the window and stops the service. A posted
 * runnable then focuses the newest editor and asks for the soft keyboard.
 */
package com.ralrezo.whatsapp.floating.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.SP;

public class FW_Popup extends Service
{
	/**
	 * Extra names read by onStartCommand: the conversation key goes under INTENT_KEY and the
	 * display name under INTENT_NAME.
	 */
	public static String INTENT_KEY = "key";
	public static String INTENT_NAME = "name";
	EditText edtMsg;
	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is refused, so the service is driven only through start commands.
		return null;
	}
	@Override
	@SuppressLint("InflateParams")
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);
		if(intent!=null)
		{
			final String pskey=intent.getStringExtra(INTENT_KEY);
			String psName=intent.getStringExtra(INTENT_NAME);
			final WindowManager goWindowManager=(WindowManager)getSystemService(WINDOW_SERVICE);
			final LinearLayout goPopupView=(LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_popup, null);
			// FLAG_NOT_TOUCH_MODAL lets touches outside the window reach whatever lies behind it,
			// and FLAG_WATCH_OUTSIDE_TOUCH also reports those touches here as ACTION_OUTSIDE. The
			// window is not marked non-focusable, so the editor can take keyboard input.
			final WindowManager.LayoutParams voParamPopUp=new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			voParamPopUp.gravity=Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			goPopupView.setOnTouchListener(new View.OnTouchListener()
			{
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// ACTION_OUTSIDE arrives only because of FLAG_WATCH_OUTSIDE_TOUCH, so any tap
					// outside the window closes it. Returning true consumes every touch on the
					// root view.
					if (event.getAction()==MotionEvent.ACTION_OUTSIDE)
						prcClose(goWindowManager, goPopupView);
					return true;
				}
			});
			goPopupView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					prcClose(goWindowManager, goPopupView);
				}
			});
			G.setImagenWhats((ImageView)goPopupView.findViewById(R.id.img_chat_refresh), pskey, true);
			TextView txtName=(TextView)goPopupView.findViewById(R.id.edt_chat_contact);
			txtName.setText(Emoji.fncsEmojis(psName, getApplicationContext()));
			// Each popup's listeners keep its own editor; the field holds the newest for the focus below.
			final EditText edtMsg=(EditText)goPopupView.findViewById(R.id.edt_chat_msg_msg);
			this.edtMsg=edtMsg;
			edtMsg.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					// Sends only if SP.getSharedBooleanDefault returns true for the enter setting,
					// the action code is one of those listed, and the box is not empty. Returning
					// true below consumes the action even when nothing was sent.
					if(SP.getSharedBooleanDefault(getApplicationContext(), getString(R.string.setting_key_enter), true) && (actionId==KeyEvent.KEYCODE_ENTER || actionId==EditorInfo.IME_ACTION_DONE || actionId==EditorInfo.IME_ACTION_NEXT || actionId==EditorInfo.IME_ACTION_UNSPECIFIED) && edtMsg.getText().toString().length()>0)
					{
						String vsTexto=edtMsg.getText().toString();
						// The box is cleared before the insert is tried, and the catch puts the
						// text back, so a failing insert does not lose what was typed.
						edtMsg.setText("");
						try
						{Response.prcInsertMensaje(pskey, vsTexto, getApplicationContext(), true);}
						catch (Exception e)
						{edtMsg.setText(vsTexto);}
					}
					return true;
				}
			});
			GridView gridView=(GridView)goPopupView.findViewById(R.id.gridview1);
			TabHost tabHost=(TabHost)goPopupView.findViewById(R.id.tabemojis);
			GestureOverlayView gsGesture = (GestureOverlayView) goPopupView.findViewById(R.id.gesture_emojis);
			// The emoji tabs, grid and gesture overlay are all given this popup's editor, so picks
			// land in the same box the send paths read.
			Emoji.prcGridEmoji(tabHost, gridView, gsGesture, edtMsg, getApplicationContext(), 300);
			ImageView img=(ImageView)goPopupView.findViewById(R.id.img_chat_send);
			img.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Unlike the enter path, this one has no setting check and no catch, and it
					// clears the box only after the insert returns. An empty box shows a toast
					// instead.
					if(edtMsg.getText().toString().length()>0)
					{
						Response.prcInsertMensaje(pskey, edtMsg.getText().toString(), getApplicationContext(), true);
						edtMsg.setText("");
					}
					else
						G.Toast(getApplicationContext(), getApplicationContext().getString(R.string.FW_SendEmpty));
				}
			});
			// The window is added only after every listener is attached.
			goWindowManager.addView(goPopupView, voParamPopUp);
		}
		// Posting defers the focus and keyboard request until after this start command returns and
		// the new window has been added. It reads the field, so it always targets the most
		// recently created editor.
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				edtMsg.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(edtMsg, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// START_NOT_STICKY means a killed service is not recreated only to receive a null intent.
		return START_NOT_STICKY;
	}
	/**
	 * The window is removed before stopSelf, so the overlay is gone before the service stops.
	 */
	protected void prcClose(WindowManager goWindowManager, LinearLayout goPopupView)
	{
		goWindowManager.removeView(goPopupView);
		stopSelf();
	}
}
