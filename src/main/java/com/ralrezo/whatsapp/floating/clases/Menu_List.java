/*
 * Builds a popup that lists WhatsApp contacts, either all of them or only favourites, and lets the
 * user pick one. The constructor inflates the layout and builds an ArrayAdapter whose rows read
 * name and key from voWhatsUser at the same position, so the G helpers must fill vsLista and
 * voWhatsUser in parallel. show opens the window at an anchor and then, through a Handler message,
 * attaches the list and its click handling. Picking a row stores the contact in the caller's
 * ImageView tag and dismisses the popup.
 */
package com.ralrezo.whatsapp.floating.clases;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrezo.whatsapp.floating.R;
import com.ralrezo.whatsapp.floating.statics.Chats;
import com.ralrezo.whatsapp.floating.statics.Emoji;
import com.ralrezo.whatsapp.floating.statics.G;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Popup window that shows a list of contacts below the given anchor view.
 *
 */
public class Menu_List extends PopupWindows implements PopupWindow.OnDismissListener {

    /**
     * Outside listener told when the window closes; while it is null, nobody is told.
     */
    private OnDismissListener mDismissListener;

    private boolean mDidAction;

    private List<ActionItem> mActionItemList = new ArrayList<ActionItem>();
    private ArrayAdapter<String[]> goAdapter;
    private LayoutInflater inflater;
    ViewGroup.LayoutParams goLayoutEmojis = null;
    /**
     * Contacts in list order; adapter row positions and click callbacks index it directly.
     */
    final Vector<WhatsUser> voWhatsUser = new Vector<WhatsUser>();

    /**
     * Constructor
     *
     * @param context  Context
     */
    public Menu_List(Context context,boolean pbAll, boolean isPRO) {
        super(context);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The content view and adapter are built now, so show only has to attach the adapter to
        // the list.
        setRootViewId(R.layout.chat_quick_list,context, pbAll, isPRO);

    }


    /**
     * Get action item at an index
     *
     * @param index  Index of item (position from callback)
     *
     * @return  Action Item at the position
     */
    public ActionItem getActionItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside mActionItemList.
        return mActionItemList.get(index);
    }

    /**
     * Set root view.
     *
     * @param id Layout resource id
     */
    public void setRootViewId(int id, Context goContext, boolean pbAll, boolean isPRO) {

        mRootView	= (ViewGroup) inflater.inflate(id, null);

        final List<String[]> vsLista =  new LinkedList<String[]>();

        if (pbAll){

            // Fills the display list and the contact vector together; the adapter counts rows from
            // vsLista but reads names and keys from voWhatsUser.
            G.prcContactsAll(vsLista, voWhatsUser, null, mContext);
            goAdapter = new ArrayAdapter<String[]>(mContext,R.layout.list_item_simple,R.id.txt_menu_rapido,vsLista){

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Get the Item from ListView
                    View view = super.getView(position, convertView, parent);
                    // Every row field is set again on each call, because ArrayAdapter reuses row
                    // views across positions.
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.list_selector));

                    final String vsLlave = voWhatsUser.get(position).getKey();
                    final String vsName = voWhatsUser.get(position).getNombre();

                    final TextView txtName =  (TextView) view.findViewById(R.id.txt_menu_rapido);

                    // The contact picture is loaded by key, and the name goes through
                    // Emoji.fncsEmojis before it is shown.
                    G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido),vsLlave,true);
                    txtName.setText(Emoji.fncsEmojis(vsName, mContext));
                    txtName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Small);
                    txtName.setTextColor(Color.BLACK);

                    return view;
                }

            };
        }else{

            // The favourites branch uses a one-item row layout that also carries an action icon.
            G.prcContactsFav(vsLista, voWhatsUser, null, mContext);
            goAdapter = new ArrayAdapter<String[]>(mContext,R.layout.list_one_item_simple,R.id.txt_menu_rapido,vsLista){

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Get the Item from ListView
                    View view = super.getView(position, convertView, parent);
                    view.setBackground(mContext.getResources().getDrawable(R.drawable.list_selector));

                    final String vsLlave = voWhatsUser.get(position).getKey();
                    final String vsName = voWhatsUser.get(position).getNombre();

                    final TextView txtName =  (TextView) view.findViewById(R.id.txt_menu_rapido);


                    G.setImagenWhats((ImageView) view.findViewById(R.id.img_menu_rapido),vsLlave,true);
                    txtName.setTextAppearance(mContext, android.R.style.TextAppearance_DeviceDefault_Small);
                    txtName.setText(Emoji.fncsEmojis(vsName, mContext));
                    txtName.setTextColor(Color.BLACK);


                    txtName.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
                    // For non-PRO users the action icon is hidden, but its click listener is still
                    // attached below.
                    if (!isPRO)
                        view.findViewById(R.id.img_menu_item_rapido).setVisibility(View.GONE);


                    // Tapping the icon opens the chat for this contact and closes the popup
                    // without setting the ImageView tag.
                    view.findViewById(R.id.img_menu_item_rapido).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Chats.prcMostrar(mContext, voWhatsUser.get(position).getKey(), voWhatsUser.get(position).getNombre(), mContext.getString(R.string.chat_id_head));
                            dismiss();
                        }
                    });

                    return view;
                }

            };

        }



        setContentView(mRootView);
    }


    public void show(final View anchor, final Context goContext, final ImageView poImageView) {

        // Measures before preShow so the root view has a size when the window is set up.
        mRootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        preShow(goContext);

        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setAnimationStyle(R.style.Animations_Dialog);

        // Drops the popup just below the anchor with no offset.
        mWindow.showAsDropDown(anchor, 0, 0);

        // The list is built in a message that the current thread's Looper handles on a later pass,
        // after the window is shown. Handler() binds to the thread calling show, so show must run
        // on a thread that has a Looper.
        Handler goShow = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                final LayoutInflater voInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                final ViewGroup voTabList = (ViewGroup) mRootView.findViewById(R.id.tab_list);

                // With attachToRoot true, inflate returns voTabList itself, so the lookups below
                // search the whole tab area.
                View goChats    = voInflate.inflate(R.layout.item_quick_list,voTabList,true);
                goChats.findViewById(R.id.btn_quick).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dismiss();
                    }
                });

                ListView   voList  = (ListView)goChats.findViewById(R.id.list_quick);
                voList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,   int position, long id) {

                        // The pick is handed back in poImageView's tag as a two-element array, key
                        // then name, before the window closes.
                        poImageView.setTag(new String[]{voWhatsUser.get(position).getKey(), voWhatsUser.get(position).getNombre()});
                        dismiss();
                    }

                });


                voList.setAdapter(goAdapter);

            }
        };

        goShow.sendEmptyMessage(0);

    }

    /**
     * Set listener on window dismissed.
     *
     */

    public void setOnDismissListener(Menu_List.OnDismissListener listener) {
        // Registers this object as the underlying window's dismiss listener so that onDismiss
        // below runs, then keeps the caller's listener for forwarding.
        setOnDismissListener(this);
        mDismissListener = listener;
    }


    @Override
    public void onDismiss() {
        // Forwards only when mDidAction is false and a listener is set; with no listener,
        // dismissal is silent.
        if (!mDidAction && mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    /**
     * Listener for window dismiss
     *
     */
    public interface OnDismissListener {
        public abstract void onDismiss();
    }

    /**
     * Listener for item click
     *
     */
    public interface OnActionItemClickListener {
        public abstract void onItemClick(Menu_List source, int pos, int actionId);
    }

}
