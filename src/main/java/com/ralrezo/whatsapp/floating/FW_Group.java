/*
 * Edits one named group of contact and message pairs kept in a private SQLite database, and
 * returns or launches that group for later sending. onCreate reads the caller's mode into gsIntent
 * and then either loads a group named in the extras or asks for a new name through prcIdKey.
 * gsGroup is the shared state that every insert, query and delete below filters on, so it has to
 * be set before the list is shown or a row is added. Each database method opens the database, runs
 * the matching init SQL so the table exists, works, and closes it. On back, gsIntent decides
 * whether a Tasker result, a launcher shortcut or a plain finish follows, and static helpers let
 * other screens list or delete groups.
 */
package com.ralrezo.whatsapp.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.clases.Ralrezo;
import com.ralrezo.whatsapp.floating.clases.Response;
import com.ralrezo.whatsapp.floating.clases.WhatsUser;
import com.ralrezo.whatsapp.floating.extras.Fab;
import com.ralrezo.whatsapp.floating.statics.D;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;
import com.ralrezo.whatsapp.floating.statics.S;
import com.ralrezo.whatsapp.floating.statics.SP;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class FW_Group extends Activity {

    /**
     * ID is the extras key whose value onCreate stores in gsIntent; only ID_SHORTCUT and ID_TASKER
     * are compared against it here, and any other value leads to a plain finish on back.
     */
    public static String ID 		 = "FW_GRP";
    public static String ID_MAIN     = "FW_GRP_MAIN";
    public static String ID_SHORTCUT = "FW_GRP_SHORT";
    public static String ID_TASKER   = "FW_GRP_TASKER";

    private ListView goListMSG;
    /**
     * gsGroup stays null until a group is loaded in onCreate or named in prcIdKey; the dismiss
     * listener in prcIdKey closes the activity while it is still null.
     */
    private String gsIntent, gsGroup;
    Fab goFBPersonAdd, goFBGroupAdd;
    /**
     * Set by prcActualizaLista to whether the current group has at least one row, and checked by
     * the play menu item.
     */
    boolean pbExecute = false;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_groups );

        if ( ! Ralrezo.isPRO( getApplicationContext() ) ) {
            G.Toast( getApplicationContext(), getString( R.string.NO_PRO ) );
            super.finish();
        }

        G.prcKitKat_Activity( this );

        // getString with a "" default keeps gsIntent non-null when the key is absent; if there are
        // no extras at all, the call throws and the activity finishes before any view is set up.
        try {
            gsIntent = getIntent().getExtras().getString( ID, "" );
        } catch ( Exception e ) {
            e.printStackTrace();
            super.finish();
            return;
        }

        prcButtons();

        goListMSG = ( ListView ) findViewById( R.id.list_muliple_msg );
        String vsGroup = getIntent().getExtras().getString( S.FW_INTENTS_KEY_MSG_GROUP, null );

        // Three cases: no group extra asks for a new name; a known group (matched
        // case-insensitively by prcExiste) is loaded; an unknown name also falls back to asking.
        // The literal text "null" counts as known, because prcExiste returns true for it.
        if( vsGroup == null ) prcIdKey();
        else if( prcExiste( vsGroup ) ) {
            gsGroup = vsGroup;
            getActionBar().setTitle( gsGroup );
            prcActualizaLista();
        }
        else prcIdKey();

    }

    /**
     * The person button adds one contact with one message through prcSpinnerDialog, and the group
     * button asks for one message and then for several contacts through prcDialogAll.
     */
    private void prcButtons() {

        goFBGroupAdd = ( Fab ) findViewById( R.id.btn_Contacts_chat );
        goFBPersonAdd = ( Fab ) findViewById( R.id.btn_Contacts_fav );

        goFBPersonAdd.setFabColor( getResources().getColor( R.color.mt_purple_deep ) );
        goFBPersonAdd.setFabDrawable( getResources().getDrawable( R.drawable.person_add_wh ) );
        goFBPersonAdd.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                prcSpinnerDialog();
            }
        } );

        goFBGroupAdd.setFabColor( getResources().getColor( R.color.mt_purple_deep ) );
        goFBGroupAdd.setFabDrawable( getResources().getDrawable( R.drawable.group_add_wh ) );
        goFBGroupAdd.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                prcDialogAll();
            }
        } );

    }

    /**
     * Collects only the message text; the contacts are chosen afterwards in prcListContacts, which
     * receives the text and does the inserting.
     */
    protected void prcDialogAll() {

        final Dialog voDialog       = D.fncoDialogOnlyTxt( this );
        final EditText edtMsg       = ( EditText ) voDialog.findViewById( R.id.edt_chat_msg_msg );

        edtMsg.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // The keyboard action submits only when the enter setting is on (default true) and
                // the action is one of the listed codes; returning true consumes the action even
                // when the text is empty and nothing is sent.
                if ( SP.getSharedBooleanDefault( getApplicationContext(), getString( R.string.setting_key_enter ), true )
                        && ( ( actionId == KeyEvent.KEYCODE_ENTER ) || ( actionId == EditorInfo.IME_ACTION_DONE ) ||
                        ( actionId == EditorInfo.IME_ACTION_NEXT ) || ( actionId == EditorInfo.IME_NULL )
                ) ) if ( edtMsg.getText().toString().length() > 0 ) {
                            prcListContacts( edtMsg.getText().toString() );
                            voDialog.dismiss();
                }
                return true;
            }
        } );

        voDialog.findViewById( R.id.img_chat_send ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( edtMsg.getText().toString().length() > 0 ) {
                    prcListContacts( edtMsg.getText().toString() );
                    voDialog.dismiss();
                }
            }
        } );

        voDialog.show();

    }

    /**
     * Adds a single row for the spinner's selected contact; the Vector kept in the spinner's tag
     * is indexed by the selected position, so it must list users in the same order as the
     * spinner's items.
     */
    protected void prcSpinnerDialog() {

        final Dialog voDialog = D.fncoDialogSpinnerContact( this, true );
        final EditText edtMsg = ( EditText ) voDialog.findViewById( R.id.edt_chat_msg_msg );
        final Spinner  voList = ( Spinner ) voDialog.findViewById( R.id.dialog_spinner );
        final Vector<WhatsUser> voWhatsUser = ( Vector ) voList.getTag();
        ImageButton img = ( ImageButton )  voDialog.findViewById( R.id.img_chat_send );
        img.setImageDrawable( getResources().getDrawable( R.drawable.person_add ) );

        edtMsg.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                if ( SP.getSharedBooleanDefault( getApplicationContext(), getString( R.string.setting_key_enter ), true )
                        && ( ( actionId == KeyEvent.KEYCODE_ENTER ) || ( actionId == EditorInfo.IME_ACTION_DONE ) ||
                        ( actionId == EditorInfo.IME_ACTION_NEXT ) || ( actionId == EditorInfo.IME_NULL )
                ) ) if ( edtMsg.getText().toString().length() > 0 ) {
                    // The boolean from prcInsertMSG is not checked; the list is refreshed either
                    // way, so a failed insert simply shows no new row.
                    prcInsertMSG( voWhatsUser.get(  voList.getSelectedItemPosition() ).getKey(),
                                  voWhatsUser.get(  voList.getSelectedItemPosition() ).getNombre(),
                                  edtMsg.getText().toString() );
                    voDialog.dismiss();
                    prcActualizaLista();
                }
                return true;
            }
        } );

        img.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( edtMsg.getText().toString().length() > 0 ) {
                    prcInsertMSG( voWhatsUser.get(  voList.getSelectedItemPosition() ).getKey(),
                                  voWhatsUser.get(  voList.getSelectedItemPosition() ).getNombre(),
                                  edtMsg.getText().toString() );
                    voDialog.dismiss();
                    prcActualizaLista();
                }
            }
        } );

        voDialog.show();

    }

    /**
     * Multi-select picker: each tap toggles a contact in voUsersActive and highlights it, and OK
     * writes one row per chosen contact with the same psMSG into the current group.
     */
    protected void prcListContacts( final String psMSG ) {

        final Dialog voDialogo = D.fncoDialogSelectContacts( this, false );
        voDialogo.show();

        final ListView voList  = ( ListView ) voDialogo.findViewById( R.id.dialog_list );
        voList.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );

        final Vector<WhatsUser> voUsers  = ( Vector ) voList.getTag();
        final Vector<WhatsUser> voUsersActive = new Vector<WhatsUser>();

        voList.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The direction of the toggle comes from the WhatsUser's own active flag, not from
                // the ListView's checked state; tapping one contact twice adds it to voUsersActive
                // and then removes it again.
                if( voUsers.get( position ).isActive() ) {
                    voUsersActive.remove( voUsers.get( position ) );
                    voUsers.get( position ).setActive( false );
                    view.setBackground( getResources().getDrawable( R.drawable.list_widget_transparent ) );
                } else {
                    voUsersActive.add( voUsers.get( position ) );
                    voUsers.get( position ).setActive( true );
                    view.setBackgroundColor( getResources().getColor( R.color.mt_teal ) );
                }
            }
        } );

        voDialogo.findViewById( R.id.dialog_txt_btn_ok ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Rows are inserted in the order the contacts were tapped, each with IMAGEN "1".
                // With nothing selected, the loop is skipped but the list is still refreshed and
                // the dialog closes.
                SQLiteDatabase bd = openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );

                Cursor c = null;
                try {
                    bd.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT);

                    for ( int i = 0; i < voUsersActive.size(); i++ ) {

                        ContentValues govalues = new ContentValues();
                        govalues.put( "ID",     gsGroup );
                        govalues.put( "KEY",    voUsersActive.get( i ).getKey() );
                        govalues.put( "NAME",   voUsersActive.get( i ).getNombre() );
                        govalues.put( "MSG",    psMSG );
                        govalues.put( "IMAGEN", "1" );
                        bd.insert( S.BD_TASKER_MULTIPLE_TABLE, null, govalues );

                    }

                    prcActualizaLista();

                } catch ( Exception e ) {
                    // An insert error stops the remaining rows, skips the refresh, and is only
                    // printed; the dialog is still dismissed below because the dismiss sits
                    // outside the try.
                    e.printStackTrace();
                } finally {
                    if ( c != null  ) c.close();
                    if ( bd != null ) bd.close();
                }

                voDialogo.dismiss();
            }
        } );

        voDialogo.findViewById( R.id.dialog_txt_btn_cancel ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                voDialogo.dismiss();
            }
        } );

    }

    /**
     * Rebuilds the screen list from every row whose ID equals gsGroup, stored as String[]{NAME,
     * MSG, IMAGEN, KEY}; getView reads indexes 0, 1 and 3, and each trash icon hands its row to
     * prcDelete.
     */
    protected void prcActualizaLista() {

        List<String[]> voList = new ArrayList<String[]>();

        SQLiteDatabase bd = openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
        // The init SQL runs before the query so that a first visit, before any row exists, finds
        // the table instead of failing.
        bd.execSQL( S.BD_TASKER_MULTIPLE_SQL_INIT );

        Cursor c = bd.rawQuery( "SELECT NAME, MSG, IMAGEN, KEY FROM MUL_MSG WHERE ID = ?", new String[]{ gsGroup } );
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and voList stays empty.
        for( c.moveToFirst(); ! c.isAfterLast(); c.moveToNext() )
         voList.add( new String[] { c.getString( c.getColumnIndex( "NAME" ) ),
                                   c.getString( c.getColumnIndex( "MSG"  ) ),
                                   c.getString( c.getColumnIndex( "IMAGEN" ) ),
                                   c.getString( c.getColumnIndex( "KEY"    ) ), } );

        c.close();
        bd.close();

        // Example: a group with two stored rows gives size 2, so pbExecute becomes true and the
        // play item is allowed.
        pbExecute = voList.size() > 0;

        // The adapter is told to put each item into list_two_name, which makes super.getView write
        // the String[]'s toString there; the explicit setText in getView replaces that text, so it
        // has to run after the super call.
        ArrayAdapter< String[] > voArrayAdapter = new ArrayAdapter< String[] >( getApplicationContext(), R.layout.list_group, R.id.list_two_name, voList ) {
            @Override
            public View getView( final int position, View convertView, ViewGroup parent ) {
                View view             = super.getView( position, convertView, parent );

                final String psName   = voList.get( position )[ 0 ];
                final String psMsg    = voList.get( position )[ 1 ];
                final String psKey    = voList.get( position )[ 3 ];

                ImageView poImagen = (ImageView) view.findViewById( R.id.list_two_img_two );
                ImageView poTrash  = (ImageView) view.findViewById( R.id.list_one_img );
                TextView poName    = (TextView)  view.findViewById( R.id.list_two_name );
                TextView poMsg     = (TextView)  view.findViewById( R.id.list_two_text );

                poName.setText( Emoji.fncsEmojis( psName, getApplicationContext() ) );
                poMsg.setText( Emoji.fncsEmojis( psMsg, getApplicationContext() ) );
                poMsg.setTextColor( Color.BLACK );

                // The contact's KEY column, not its name, is what identifies the picture for this
                // row.
                G.setImagenWhats( poImagen, psKey, true );

                poTrash.setImageDrawable( getResources().getDrawable( R.drawable.mt_black_delete ) );
                poTrash.setOnClickListener( new OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        prcDelete( psKey, psMsg, psName );
                    }
                } );

                return view;
            }
        };

        goListMSG.setAdapter( voArrayAdapter );

    }

    /**
     * Static so other screens can remove a group: after confirmation, it deletes both the group's
     * message rows and its group row, then closes the confirmation and also the caller's dialog if
     * that is still showing; voDialogCall must not be null.
     */
    public static void prcDeleteProfile( final String psGroup, final Context poContext, final Dialog voDialogCall ) {

        final Dialog voDialog       = D.fncoDialogOkCancel( poContext, poContext.getString( R.string.group_delete ), psGroup );
        voDialog.findViewById( R.id.dialog_txt_btn_ok ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                prcDeleteAll( psGroup, poContext );
                voDialog.dismiss();

                if( voDialogCall.isShowing() ) voDialogCall.dismiss();
            }
        } );

        voDialog.findViewById( R.id.dialog_txt_btn_cancel ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                voDialog.dismiss();
            }
        } );

        voDialog.show();

    }

    /**
     * Shows the row's name, message and picture in a confirmation dialog; on OK, the delete is
     * followed by prcActualizaLista, which also recomputes pbExecute.
     */
    private void prcDelete( final String psKey, final String psMSG, final String psName ) {

        // Example: name "Team" and message "Hi" give "<b>Team</b><br/><br/>Hi", which is then
        // passed through Emoji.fncsEmojis for display.
        String psTexto = "<b>" + psName + "</b><br/><br/>" + psMSG;

        final Dialog voDialog = new Dialog( this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar );
        voDialog.setContentView( R.layout.dialog_group_delete );

        TextView txtTT = ( TextView ) voDialog.findViewById( R.id.dialog_txt_tt );
        txtTT.setText( getString( R.string.group_delete ) );

        TextView txtCO = ( TextView ) voDialog.findViewById( R.id.dialog_txt_content );
        txtCO.setText( Emoji.fncsEmojis( psTexto, getApplicationContext() ) );

        G.setImagenWhats( ( ImageView ) voDialog.findViewById( R.id.dialog_photo ), psKey, true );

        voDialog.findViewById( R.id.dialog_txt_btn_ok ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                SQLiteDatabase bd = openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
                bd.execSQL( S.BD_TASKER_MULTIPLE_SQL_INIT );
                // Rows are matched on group, contact key and message text; every duplicate in this
                // group is removed.
                bd.delete( S.BD_TASKER_MULTIPLE_TABLE, "ID = ? AND KEY = ?  AND MSG  = ?", new String[]{ gsGroup, psKey, psMSG } );
                bd.close();
                prcActualizaLista();
                voDialog.dismiss();
            }
        } );

        voDialog.findViewById( R.id.dialog_txt_btn_cancel ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                voDialog.dismiss();
            }
        } );

        voDialog.show();

    }

    /**
     * Returns the distinct group IDs from MUL_GROUP in query order. On any error it returns
     * whatever was collected so far, so callers get an empty list rather than null.
     */
    public static List<String> fncoListGroups( Context poContext ) {

        List<String> vsLista = new LinkedList<String>();

        SQLiteDatabase bd = poContext.openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
        Cursor c = null;
        try {

            bd.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT_GROUP);
            c = bd.rawQuery( "SELECT DISTINCT ID FROM 'MUL_GROUP'", null );

            // An empty table leaves the cursor after the last row at once, so the while loop is
            // skipped and the list stays empty.
            c.moveToFirst();
            while ( ! c.isAfterLast() ) {
                vsLista.add( c.getString( c.getColumnIndex( "ID" ) ) );
                c.moveToNext();
            }

        } catch ( Exception e ) {
            e.printStackTrace();
        } finally {
            if ( c != null  ) c.close();
            if ( bd != null ) bd.close();
        }

        return vsLista;
    }

    /**
     * Builds the result for a Tasker/Locale plugin: the blurb extras carry the group name, and the
     * bundle extra carries the FW_TASKER marker together with the group name.
     */
    private void prcTasker() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("com.twofortyfouram.locale.Intent.EXTRA_STRING_BLURB", gsGroup );
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", gsGroup );
        resultIntent.putExtra(S.FW_TASKER, S.FW_INTENTS_KEY_MSG_GROUP );
        resultIntent.putExtra(S.FW_INTENTS_KEY_MSG_GROUP, gsGroup );
        // getExtras is read after the four puts above, so the bundle holds those four entries;
        // moving this line earlier would leave them out.
        resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultIntent.getExtras() );

        setResult( RESULT_OK, resultIntent );
        finish();
    }

    /**
     * Builds a launch intent for FW_Intents that names this group. In shortcut mode it becomes the
     * activity result for the caller; in any other mode it is broadcast as an install-shortcut
     * request and a toast confirms it. The activity finishes in both cases.
     */
    protected void prcCrearShortCut() {
        Intent voIntentGroup = new Intent( getApplicationContext(), FW_Intents.class );
        voIntentGroup.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
        voIntentGroup.putExtra( S.FW_INTENTS_KEY, S.FW_INTENTS_KEY_MSG_GROUP );
        voIntentGroup.putExtra( S.FW_INTENTS_KEY_MSG_GROUP, gsGroup );

        Intent voShortcut = new Intent();
        voShortcut.putExtra(  Intent.EXTRA_SHORTCUT_INTENT, voIntentGroup );
        voShortcut.putExtra(  Intent.EXTRA_SHORTCUT_NAME,   gsGroup );
        voShortcut.putExtra(  Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext( getApplicationContext(), R.drawable.fw_group ) );

        // gsIntent is never null here, because onCreate either reads it with a "" default or
        // finishes before this can run.
        if ( gsIntent.equals( ID_SHORTCUT ) ) setResult( RESULT_OK, voShortcut );
        else {
            voShortcut.setAction( "com.android.launcher.action.INSTALL_SHORTCUT" );
            getApplicationContext().sendBroadcast( voShortcut );
            G.Toast( getApplicationContext(), getString( R.string.shortcut_ok ) );
        }
        super.finish();
    }

    /**
     * Asks for a new group name; the dismiss listener closes the activity whenever the dialog goes
     * away with no group chosen, which covers back and outside-tap dismissals as well as Cancel.
     */
    private void prcIdKey() {

        final Dialog voDialog = D.fncoDialogEditOkCancel( this, getString( R.string.title_activity_multiple ) );
        voDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss( DialogInterface dialog ) {
                if( gsGroup == null ) finish();
            }
        } );

        final EditText voedtKey = ( EditText ) voDialog.findViewById( R.id.dialog_edt ) ;
        voedtKey.setHint( getString( R.string.group_dialog_id ) );
        voDialog.findViewById( R.id.dialog_txt_btn_ok ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // An empty name only shows an error. A name that matches an existing group in any
                // letter case (for example "WORK" when "Work" exists), or the text "null", clears
                // the field and shows the name-exists error.
                if( voedtKey == null || voedtKey.getText().length() <= 0 ) voedtKey.setError( "Error" );
                else {
                    if ( prcExiste( voedtKey.getText().toString() ) ) {
                        voedtKey.setText( "" );
                        voedtKey.setError( getString( R.string.group_name_exist ) );
                    }
                    else {
                        // gsGroup has to be assigned before dismiss, because the dismiss listener
                        // finishes the activity whenever gsGroup is still null.
                        gsGroup = voedtKey.getText().toString();
                        voDialog.dismiss();
                        prcInsertGroup();
                        getActionBar().setTitle( voedtKey.getText() );
                    }
                }
            }
        } );

        voDialog.findViewById( R.id.dialog_txt_btn_cancel ).setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                voDialog.dismiss();
                finish();
            }
        } );

        voDialog.show();
    }

    /**
     * Adds one row to the current group and returns true when insert gives a row id of zero or
     * more. insert reports failure as -1, and a thrown exception is swallowed, leaving the result
     * false.
     */
    protected boolean prcInsertMSG( String psKey, String psName, String psMsg ){

        boolean vbResultado = false;
        SQLiteDatabase bd = openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );

        Cursor c = null;
        try {

            bd.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT);
            ContentValues govalues = new ContentValues();
            govalues.put( "ID",     gsGroup );
            govalues.put("KEY", psKey );
            govalues.put("NAME", psName );
            govalues.put("MSG", psMsg );
            govalues.put("IMAGEN", "1" );

            long vlResultado = bd.insert( S.BD_TASKER_MULTIPLE_TABLE, null, govalues );

            if ( vlResultado < 0 ) vbResultado = false;
            else vbResultado = true;

        } catch ( Exception e ) {
        } finally {
            if ( c != null  ) c.close();
            if ( bd != null ) bd.close();
        }

        return vbResultado;
    }

    /**
     * Records the group name in the group table, which is what prcExiste and fncoListGroups read;
     * any failure is ignored silently.
     */
    protected void prcInsertGroup(){

        SQLiteDatabase bd = openOrCreateDatabase(S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null);

        Cursor c = null;
        try {

            bd.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT_GROUP);
            ContentValues govalues = new ContentValues();
            govalues.put("ID", gsGroup );
            bd.insert(S.BD_TASKER_MULTIPLE_TABLE_GROUP, null, govalues);

        } catch ( Exception e ) {
        } finally {
            if ( c != null  ) c.close();
            if ( bd != null ) bd.close();
        }
    }

    /**
     * Returns whether a group with this name exists, ignoring case. Example: stored "Work" and
     * argument "work" both become "WORK", the count is "1", and the result is true. The text
     * "null", or any database error, is also reported as existing.
     */
    protected boolean prcExiste( String psGroup ){

        if( psGroup.equals( "null" ) ) return true;

        SQLiteDatabase bd = openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
        Cursor c = null;
        String vsContador;

        try {

            bd.execSQL(S.BD_TASKER_MULTIPLE_SQL_INIT_GROUP);
            c = bd.rawQuery( "SELECT count(*) as Contador FROM 'MUL_GROUP' WHERE UPPER(ID) = ?", new String[] { psGroup.toUpperCase() } );

            c.moveToFirst();
            vsContador = c.getString( c.getColumnIndex("Contador") );

        } catch ( Exception e ) {
            // Returning here still runs the finally block, so the cursor and database are closed
            // on the error path too.
            return true;
        }  finally {
            if ( c != null  ) c.close();
            if ( bd != null ) bd.close();
        }

        return ! vsContador.equals( "0" );
    }

    /**
     * Removes the group's message rows first and then its entry in the group table, each through
     * its own open and close of the same database.
     */
    private static void prcDeleteAll( String psGroup, Context poContext ) {

        SQLiteDatabase bd = poContext.openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
        bd.delete( S.BD_TASKER_MULTIPLE_TABLE, "ID = ? ", new String[]{ psGroup } );
        bd.close();

        SQLiteDatabase bdGroup = poContext.openOrCreateDatabase( S.BD_TASKER_MULTIPLE_BD, MODE_PRIVATE, null );
        bdGroup.delete( S.BD_TASKER_MULTIPLE_TABLE_GROUP, "ID = ? ", new String[]{ psGroup } );
        bdGroup.close();
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Back in Tasker mode with a group returns the plugin result and consumes the key. In
        // shortcut mode it creates the shortcut, and in every other case it finishes; both of
        // those also pass the key on to super.
        if ( keyCode == KeyEvent.KEYCODE_BACK ) {

            if ( gsGroup != null && gsIntent.equals( ID_TASKER ) ) {
                prcTasker();
                return true;
            }
            else if ( gsGroup != null && gsIntent.equals( ID_SHORTCUT ) ) {
                prcCrearShortCut();
                finish();
            }
            else finish();
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.group, menu );
        return super.onCreateOptionsMenu( menu );
    }

    /**
     * Play runs only when the last refresh found rows for the group; after confirmation it hands
     * gsGroup to Response.prcGroup, and otherwise a toast says the group is empty.
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
            case R.string.group_play:
                if( pbExecute ) {
                    final Dialog voDialog = D.fncoDialogOkCancel( this, getString( R.string.autoresponse_group_tt ), getString( R.string.group_execute ) );
                    voDialog.findViewById( R.id.dialog_txt_btn_cancel ).setOnClickListener( new OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            voDialog.dismiss();
                        }
                    } );
                    voDialog.findViewById( R.id.dialog_txt_btn_ok ).setOnClickListener( new OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            Response.prcGroup( gsGroup, getApplicationContext() );
                            voDialog.dismiss();
                        }
                    } );
                    voDialog.show();
                }
                else G.Toast( getApplicationContext(), getString( R.string.group_empty ) );
                break;
            default:
        }
        return super.onOptionsItemSelected( item );
    }

}
