/*
 * Loads the open heads once, in the constructor, and serves every view from that snapshot, so
 * changes to the table show only in a new adapter. getView reuses recycled views and sizes only
 * newly inflated ones. It then binds the avatar and the unread badge on every call, reading the
 * count live from SHARED_FILE_CLEAN.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.Vector;

/**
 * The open heads as a gallery: each one the round avatar at the head size with its unread badge,
 * drawn as the floating head draws it. The heads are also put in the gallery's tag, where
 * Notificaciones_Heads reads them.
 */
public class GalleryUserAdapter extends BaseAdapter {

	private Context goContext;
	/**
	 * The same Vector instance goes into the gallery tag, so a reader of the tag sees exactly
	 * these heads, in this order.
	 */
	private Vector<WhatsUser> goUsers = new Vector<WhatsUser>();

	public GalleryUserAdapter(Context poContext, Gallery poGallery) {
		goContext = poContext;
		prcCargarCabezas();
		// The tag is set after loading, so it never holds a list that is still empty.
		poGallery.setTag(goUsers);
	}

	/**
	 * Reads the heads that statics.Chats stores (table FW_HEADS), in their order.
	 */
	private void prcCargarCabezas() {
		SQLiteDatabase voDB = goContext.openOrCreateDatabase(S.FW_HEADS, Context.MODE_PRIVATE, null);
		try {
			// Chats.SQL_INIT runs before the read on every load, so the SELECT works against the
			// schema that Chats sets up.
			voDB.execSQL(Chats.SQL_INIT);
			Cursor voCursor = voDB.rawQuery("SELECT KEY, NAME FROM FW_HEADS ORDER BY POSITION", null);
			while (voCursor.moveToNext()) {
				WhatsUser voUser = new WhatsUser();
				voUser.setKey(voCursor.getString(0));
				voUser.setNombre(voCursor.getString(1));
				goUsers.add(voUser);
			}
			voCursor.close();
		} finally {
			// The database is closed even if the read fails.
			voDB.close();
		}
	}

	@Override
	public int getCount() {
		return goUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return goUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions; they do not stay tied to a head if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View voHead = convertView;
		// Only a new view is sized; a recycled view keeps the head size it got when it was
		// inflated.
		if (voHead == null) {
			final int viSize = G.getSizeHead(goContext);
			voHead = View.inflate(goContext, R.layout.chat_floating, null);
			voHead.setLayoutParams(new Gallery.LayoutParams(viSize, viSize));
			View voPhoto = voHead.findViewById(R.id.chat_head_photo);
			voPhoto.getLayoutParams().width = viSize;
			voPhoto.getLayoutParams().height = viSize;
		}

		final String vsKey = goUsers.get(position).getKey();
		G.setImagenWhats((ImageView) voHead.findViewById(R.id.chat_head_photo), vsKey, true);

		// Badge as FW_Heads shows it: only from 2 unread on; INVISIBLE keeps its space.
		int viCount = SP.getSharedint(goContext, S.SHARED_FILE_CLEAN, vsKey, 0);
		TextView voCount = (TextView) voHead.findViewById(R.id.chat_head_count);
		// A count of 1 leaves the badge hidden; a count of 3 shows "3".
		if (viCount > 1) {
			voCount.setText("" + viCount);
			voCount.setVisibility(View.VISIBLE);
		} else {
			voCount.setVisibility(View.INVISIBLE);
		}
		return voHead;
	}
}
