/*
 * Feeds a ListView with pairable HMS server rows from a data List, showing each row's title in one
 * text view and its IP in another. bind stores the list and registers a listener so that any list
 * change runs refreshList. bind never calls setAdapter, so the caller must attach this adapter to
 * the ListView itself. getView builds every row from scratch, and the last row gets a taller
 * height and a different background.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.item.PairableHmsServerItem;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerAddHmsAdapter extends BaseAdapter  {
    
    private Context mContext = null;

    private List list = null;
    
    private ListView listView = null;
    
    public HuMediaPlayerAddHmsAdapter(Context context) {
        this.mContext = context;
        
    }
    
    /**
     * forceUIThread is a local fixed at false, so notifyDataSetChanged runs on whatever thread
     * delivered the list event.
     */
    public void refreshList() {
        boolean forceUIThread = false;
        if (forceUIThread == false) {
            notifyDataSetChanged();
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
                
            });
        }
    }
    
    /**
     * The ListView argument is not stored or used here; only the list is kept.
     */
    public void bind(ListView v, List l) {
        this.list = l;
        l.setEventListener(new ListEventListener() {

            @Override
            public void onListChanged(int type, int errorCode) {
                refreshList();
            }
            
        });
    }
    
    @Override
    public int getCount() {
        // bind must run before the ListView queries the adapter, because list is null until then.
        return list.getCount();
    }
    
    @Override
    public Object getItem(int position) {
        return list.getItem(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }
    
    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        
        LayoutInflater vi= (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE );
        // The recycled view passed in is ignored, so a new row is inflated on every call.
        v = vi.inflate(R.layout.mp_itemview_devicelist_pairable_hms, null);
        
        // Only the final row is changed: its height is set to 75.5 dp, converted to pixels, and it
        // gets the dialog button background selector.
        if (position == list.getCount() - 1) {
            View v_layout = v.findViewById(R.id.dialog_pairable_hms_layout);
            v_layout.getLayoutParams().height = 
                    AppConfig.dpToPx(mContext, 75.5f);
            v_layout.setBackgroundResource(R.drawable.selector_dialog_ac_btn_b);
        }
        Item item = list.getItem(position);
        if (v != null) {
            TextView text1 = (TextView) v.findViewById(R.id.text1);
            TextView text2 = (TextView) v.findViewById(R.id.text2);

            // Items that are not PairableHmsServerItem keep the layout's default texts.
            if (item instanceof PairableHmsServerItem) {

                PairableHmsServerItem tmp_item = (PairableHmsServerItem)item;
                String tmp_title = tmp_item.getTitle();
                String tmp_ip = tmp_item.getIP();
                
                // Strip the IP part from the title
                int pos = tmp_title.indexOf(tmp_ip);
                if( pos > -1 ) {
                	tmp_title = tmp_title.substring(0, pos);
                }
	            text1.setText(tmp_title);  
	            text2.setText(tmp_ip);
            }
        }
        
        return v;
    }
}
