/*
 * Backs a server-list screen with HMS server rows in one of two layouts, chosen once at
 * construction: a settings layout that shows the title plus the host, and an add-server layout
 * that shows the title alone. bind attaches the adapter to the ListView and forwards every list
 * change first to refreshList and then to an optional OnReflashListListener. A recycled row is
 * reused only when its ServerListItemView reports the same layout id. Checkbox state is read from
 * each item's user tag, where 0 means unchecked and any other value means checked. When
 * onSettingServerItemClicked reports a toggle, the tag is written and a device set or reset
 * request goes out through the item's WoonSession.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.widget.itemview.ServerListItemView;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerAddServerAdapter extends BaseAdapter {

    private ListView mListView = null;

    private Context mContext = null;
    private HmsServerList mList = null;
    /**
     * true selects the settings layout and false the add-server layout; the choice stays fixed for
     * the adapter's lifetime.
     */
    private boolean isSetting = false;

    private OnReflashListListener mOnReflashListListener = null;
    
    public interface OnReflashListListener {
        public void onListChanged(int type, int errorCode);
    }

    /**
     * Log tag read from a string resource; it is used only when logging the device reset result.
     */
    private String HMS_TAG = null;

    public HuMediaPlayerAddServerAdapter(Context context, boolean mode) {
        this.mContext = context;
        this.isSetting = mode;
        HMS_TAG = mContext.getResources().getString(R.string.str_mediaplayer_hms);
    }
    
    /**
     * Returns the list given to bind, or null before bind.
     */
    public HmsServerList getServerList() {
    	return mList;
    }

    public void refreshList() {
        boolean forceUIThread = false;
        // forceUIThread is fixed at false, so the adapter is notified on the caller's thread.
        if (forceUIThread == false) {
            notifyDataSetChanged();
        } else {

            mListView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }

            });
        }
    }

    public void bind(ListView v, HmsServerList l) {
        this.mList = l;
        this.mListView = v;

        // setAdapter runs before the list listener is registered, so the view can query the list
        // straight away and the list must already be usable.
        mListView.setAdapter(this);
        
        l.setEventListener(new ListEventListener() {

            @Override
            public void onListChanged(int type, int errorCode) {
                // The adapter is refreshed before the external listener runs, so that listener
                // sees rows that are already re-notified.
                refreshList();
                
                if (mOnReflashListListener != null) {
                    mOnReflashListListener.onListChanged(type, errorCode);
                }
            }

        });
    }
    
    public void setOnReflashListListener(OnReflashListListener l) {
        mOnReflashListListener = l;
    }

    @Override
    public int getCount() {
        return mList.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mList.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unused")
    @Override
    public View getView(int position, View v, ViewGroup group) {
        // Default title, shown in add-server mode when the item at this position is null.
        String val = "DMS";

        // DMS, HMS Control

        if (isSetting) {

            int id = R.layout.mp_itemview_setting_server;

            ServerListItemView info = null;
            // isSetting mode Setting layout
            if (v != null) {
                info = ServerListItemView.getViewInfo(v);
                if (info != null) {
                    // A recycled row whose holder was built for a different layout is dropped so
                    // that a new one is inflated below.
                    if (info.getResId() != id) {
                        v = null;
                    }
                } 
            }
            if (v == null) {
                info = new ServerListItemView(mContext, id);
                // Every new holder gets the same shared click listener.
                info.setClickListener(mOnItemClicked);
                v = info.getView();
            }
            
            // The position is reset on every call, so clicks on a recycled row report the row it
            // now shows.
            info.setPosition(position);

            Item item = mList.getItem(position);
            
            if (item != null) {
                
            	if (info != null) {
            		// A user tag of 0 shows unchecked and any other value shows checked;
            		// onSettingServerItemClicked writes 1 or 0 here.
            		if( item.getUserTag() == 0 ) {
                        info.getCheckBox(position).setChecked(false);
                    } else {
                        info.getCheckBox(position).setChecked(true);
                    }
            		
            		val = item.getTitle();
            		// The cast means that, in settings mode, every item in the list must be an
            		// HmsServerItem.
            		String ipadrrs = ((HmsServerItem)item).getHost();
                    
            		if( ipadrrs != null && !ipadrrs.equals("null") ) {
            			info.getTitleView().setText(val + " " +ipadrrs);
            		} else {
            			info.getTitleView().setText(val);
            		}
            		
            		info.getTitleView().setEllipsize(TextUtils.TruncateAt.MIDDLE);
            	}
            }

        } else {

            // Add Server Layout
            int id = R.layout.mp_itemview_add_server;
            ServerListItemView info = null;
            if (v != null) {
                info = ServerListItemView.getViewInfo(v);
                if (info != null) {
                    if (info.getResId() != id) {
                        v = null;
                    }
                }
            }
            if (v == null) {
                info = new ServerListItemView(mContext, id);
                info.setClickListener(mOnItemClicked);
                v = info.getView();
            }
            
            // info stays null only when a recycled row has no holder, and in that case nothing is
            // bound.
            if (info != null) {
                info.setPosition(position);
            
                Item item = mList.getItem(position);

                if (item != null) {
                    
                    if( item.getUserTag() == 0 ) {
                        info.getAddServerCheckBox().setChecked(false);
                    } else {
                        info.getAddServerCheckBox().setChecked(true);
                    }
                    val = item.getTitle();
                } 
            
                // Shows the item title, or "DMS" when the item is null.
                info.getAddServerTitleView().setText(val);
            }

        }

        return v;
    }

    /**
     * One listener shared by all rows; plain item clicks do nothing.
     */
    ServerListItemView.OnItemClicked mOnItemClicked = new ServerListItemView.OnItemClicked() {

        @Override
        public void onItemClicked(int position) {
        }

        @Override
        public void onSettingServerItemClicked(final boolean checked, final int position) {
            // The row is looked up by position; a null item means the toggle is ignored.
            HmsServerItem hmsServerItem = (HmsServerItem) mList.getItem(position);
            
            if (hmsServerItem != null) {
                final String setUDNs = hmsServerItem.getUDN();


                if (checked == true) {
                    
                	// The tag is updated before the request is sent, so the next getView shows the
                	// new state without waiting for the result; the set result itself is ignored.
                	hmsServerItem.setUserTag(1);

                    WoonSession woonSession = hmsServerItem.getWoonSession();
					
                    woonSession.requestDeviceSet(setUDNs, new WoonSession.EventHandler() {

						@Override
						public void onResult(int errorCode) {
							
						}
                    	
                    });

                } else {

                	// Unchecking clears the tag to 0 and sends the matching reset request for the
                	// same UDN.
                	hmsServerItem.setUserTag(0);

                    WoonSession woonSession = hmsServerItem.getWoonSession();
					
                    woonSession.requestDeviceReset(setUDNs, new WoonSession.EventHandler() {

						@Override
						public void onResult(int errorCode) {
                            // The reset result is only logged, whether it succeeded or failed.
                            Log.d(HMS_TAG, "____________requestDeviceReset errorCode : " + errorCode);  
						}
                    	
                    });
                }
            }

        }

    };

}
