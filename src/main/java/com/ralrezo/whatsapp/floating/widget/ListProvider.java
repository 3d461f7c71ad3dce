/*
 * Supplies the rows of the chat list widget by reading two WhatsApp SQLite databases. The first
 * pass reads the chat list for conversation ids. The second pass reads the contacts table to
 * attach a key, display name and status to each id it matches. The list is built in the
 * constructor and rebuilt in getLoadingView only after WidgetProvider raises its static
 * UPDATEWIDGET flag on a refresh tap. getViewAt turns each entry into a row whose fill-in intent
 * carries the contact key and name.
 */
package com.ralrezo.whatsapp.floating.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ralrezo.whatsapp.floating.FW_Intents;
import com.ralrezo.whatsapp.floating.FW_Receiver;
import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.WhatsContacts;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.Root;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.io.File;
import java.util.Vector;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Holds contacts in chat-list order; a row's position in this vector is also its item id.
     */
    Vector<WhatsContacts> goUsuarios = new Vector<WhatsContacts>();
    private Context context = null;


    public ListProvider(Context context, Intent intent) {
        this.context = context;

        // A missing database or a failing query throws here, and the catch swaps any partly filled
        // vector for an empty one, so the widget shows no rows instead of a partial list.
        try {
            populateListItem();
        } catch (Exception e) {
            goUsuarios = new Vector<WhatsContacts>();
        }


    }

    /**
     * Runs in two passes, each opening its own database and closing cursor and database in a
     * finally block. It appends to goUsuarios, so callers must start from an empty vector or rows
     * would repeat.
     */
    private void populateListItem() throws Exception {
        SQLiteDatabase voDB = null;
        Cursor voCursor = null;

        try {

            Root.prcPermisosWhatsMSG();
            voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_MSG), null);

            // Rows come back with the largest message_table_id first, and that order becomes the
            // display order of the widget.
            voCursor = voDB.rawQuery("SELECT key_remote_jid FROM chat_list ORDER BY message_table_id desc ", null);
            // On an empty result, moveToFirst leaves the cursor past the end, so the loop is
            // skipped and the list stays empty.
            voCursor.moveToFirst();
            while (!voCursor.isAfterLast()) {
                WhatsContacts voContacto = new WhatsContacts();
                voContacto.setId(voCursor.getString(voCursor.getColumnIndex("key_remote_jid")));
                goUsuarios.add(voContacto);
                voCursor.moveToNext();
            }



        } finally {
            if (voCursor != null)
                voCursor.close();
            if (voDB != null)
                voDB.close();
        }


        try {

            Root.prcPermisosWhatsContacts();

            // CARGO LA BASE DE DATOS
            voDB = SQLiteDatabase.openOrCreateDatabase(new File(S.PATH_WA_DB_CONTACTS_ORIGINAL), null);


            /** FIND THE CONTACTS FROM WHATSAPP **/
            voCursor = voDB.rawQuery("SELECT _id , jid, CASE WHEN length(display_name)>0 THEN display_name ELSE jid END AS display_name, status, photo_ts FROM wa_contacts ", null);

            // The CASE in the query returns jid as display_name whenever the stored name is empty,
            // so an unnamed contact shows its id.
            voCursor.moveToFirst();
            int j = 0;
            String vsKey = "";
            while (!voCursor.isAfterLast()) {
                // LEVANTO EL ID DEL USUARIO A BUSCAR
                vsKey = voCursor.getString(voCursor.getColumnIndex("jid"));

                // SCANEO CONTRA LA TABLA DE CONVERSACIONES

                j = 0;
                // Linear scan that compares each contact row with the collected ids until the
                // first match, so the work grows with contacts times chats. Contacts with no chat
                // are skipped, and chats with no matching contact row never get their key, name or
                // status set here.
                while (j < goUsuarios.size()) {
                    if (vsKey.equals(goUsuarios.get(j).getId())) { // COMPARO LA ID DE JABBER
                        goUsuarios.get(j).setKey(voCursor.getString(voCursor.getColumnIndex("jid")));
                        goUsuarios.get(j).setNombre(voCursor.getString(voCursor.getColumnIndex("display_name")));
                        goUsuarios.get(j).setStatus(voCursor.getString(voCursor.getColumnIndex("status")));
                        goUsuarios.get(j).setImagen("1");
                        break;
                    }
                    j++;
                }
                voCursor.moveToNext();
            }

        } finally {
            if (voCursor != null)
                voCursor.close();
            if (voDB != null)
                voDB.close();
        }


    }

    @Override
    public int getCount() {
        return goUsuarios.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        final RemoteViews remoteView = new RemoteViews(
                context.getPackageName(), R.layout.item_widget);


        String psNombre = goUsuarios.get(position).getNombre();


        // A true SHARED_WIDGET_COLOR gives white text, and false or unset gives black; it is read
        // for every row, so a settings change shows on the next redraw.
        if (SP.getSharedBoolean(context, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_COLOR, false))

            remoteView.setTextColor(R.id.item_widget_name, Color.WHITE);
        else
            remoteView.setTextColor(R.id.item_widget_name, Color.BLACK);

        remoteView.setTextViewText(R.id.item_widget_name, psNombre);
        // The photo is looked up by the key set in the second pass, not by the chat id.
        remoteView.setImageViewBitmap(R.id.item_widget_photo, G.setBitmapImagenWhats(context, goUsuarios.get(position).getKey(), true));

        // Substitutes an empty string when no contact name was matched, because "" + null would
        // put the text "null" into the name extra.
        String psName = "";
        if (goUsuarios.get(position).getNombre() == null)
            psName = "";
        else
            psName = goUsuarios.get(position).getNombre();

        Intent voIntent;
        // PRO rows target FW_Receiver with action WIDGET_MSG, and other rows target FW_Intents
        // with the MSG key. The same split is used for the template PendingIntent that
        // WidgetProvider.onUpdate sets on the list, and this fill-in intent is merged into that
        // template when a row is tapped.
        if (Ralrezo.isPRO(context)) {
            voIntent = new Intent(context, FW_Receiver.class);
            voIntent.setAction(S.WIDGET_MSG);
        } else {
            voIntent = new Intent(context, FW_Intents.class);
            voIntent.putExtra(S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_MSG);
            voIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }


        voIntent.putExtra(S.FW_INTENTS_KEY_MSG_USR, goUsuarios.get(position).getKey());
        voIntent.putExtra(S.FW_INTENTS_KEY_MSG_TXT, "");
        voIntent.putExtra(S.FW_INTENTS_KEY_MSG_NAME, "" + psName);
        voIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        remoteView.setOnClickFillInIntent(R.id.item_widget_linerlayout, voIntent);


        // Only the transparent setting changes the background; otherwise the layout's own
        // background stays.
        if (SP.getSharedBoolean(context, S.SHARED_FILE_SETTINGS, S.SHARED_WIDGET_TRANSPARENT, false))
            remoteView.setInt(R.id.item_widget_linerlayout, "setBackgroundResource", R.drawable.list_widget_transparent);

        return remoteView;
    }

    @Override
    public RemoteViews getLoadingView() {

        // UPDATEWIDGET is set by WidgetProvider.onReceive on a refresh tap. Clearing it before
        // reloading means only the first loading-view request after each tap re-queries the
        // databases. Returning null keeps the default loading view.
        if (WidgetProvider.UPDATEWIDGET) {
            // A fresh vector is needed because populateListItem appends to whatever is there.
            if (goUsuarios != null)
                goUsuarios = new Vector<WhatsContacts>();

            WidgetProvider.UPDATEWIDGET = false;
            try {
                populateListItem();
            } catch (Exception e) {
                goUsuarios = new Vector<WhatsContacts>();
            }

        }

        return null;
    }

    @Override
    public int getViewTypeCount() {
        return goUsuarios.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

}
