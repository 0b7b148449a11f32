/*
 * Feeds a ListView of media servers from a HybridServerList. bind installs the adapter on the list
 * view and registers a list listener, so each list change runs refreshList. refreshList re-renders
 * the rows and then calls the optional DeviceListChangedEvent. getView picks a header or normal
 * row layout by item type, reuses a recycled row only if it was built from that same layout, and
 * draws the selected row in its highlighted form. Row clicks come back through mOnItemClicked,
 * where a click on a server header toggles the expanded state that every row receives.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.widget.itemview.ServerListItemView;

public class HuMediaPlayerDeviceBaseAdapter extends BaseAdapter {

	public interface DeviceListChangedEvent {
		void onDeviceListChange();
	}


	static final String tag = HuMediaPlayerDeviceBaseAdapter.class.getSimpleName();

	private Context mCtx ;
	private HybridServerList mList;

	private int mLayout_headerId;
	private int mLayout_normalId;

	private ListView mListView;
	private String mSelectedId;
	private int mSelectedType;
	/**
	 * -1 means no row is selected, because positions start at 0.
	 */
	private int mSelectedPosition = -1;

	/**
	 * Holds the value last returned by the list's toggle. It is passed to every row so the row can
	 * draw itself expanded or collapsed.
	 */
	private boolean expanded;
	
	DeviceListChangedEvent mDeviceChangedEvent;

	public HuMediaPlayerDeviceBaseAdapter(Context ctx) {
		mCtx = ctx;
	}

	/**
	 * One listener is shared by every row view created in getView. The settings-item callback does
	 * nothing.
	 */
	ServerListItemView.OnItemClicked mOnItemClicked = new ServerListItemView.OnItemClicked() {

		@Override
		public void onItemClicked(int position) {
			if (mList != null) {
				Item item = mList.getItem(position);
				// 8225: my woon server header
				if (item.getType() == AppDataDefine.ItemServerHms) {
					expanded = mList.toggleExpandMyWoon();
				}
			}

		}

		@Override
		public void onSettingServerItemClicked(boolean enable, int position) {
		}
	};

	public int getCount() {
		return mList.getCount();
	}

	public Object getItem(int pos) {
		return mList.getItem(pos);
	}

	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Runs on list events and on selection changes. The device-list listener is called only after
	 * the adapter has notified its observers.
	 */
	public void refreshList() {
		boolean screenUpdateFromAsyncThread = false;
		if (!screenUpdateFromAsyncThread) {
			notifyDataSetChanged();
		} else {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}
		
		if(mDeviceChangedEvent != null)
			mDeviceChangedEvent.onDeviceListChange();
	}

	/**
	 * Must be called before the list view asks for rows, because getCount and getView read mList.
	 */
	public void bind(ListView listview, HybridServerList list) {
		mList = list;
		mListView = listview;
		mListView.setAdapter(this);

		mList.setEventListener(new ListEventListener() {
			@Override
			public void onListChanged(int status, int count) {
				refreshList();
			}
		});
	}


	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		refreshList();
	}
	public void setSelectServerInfo(int type, String ID) {
		mSelectedType = type;
		mSelectedId = ID;
		refreshList();
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * The header and normal layout ids start at 0, so both must be set before any row is created.
	 */
	public void setHeaderLayout(int layout) {
		mLayout_headerId = layout;
	}

	public void setNormalLayout(int layout) {
		mLayout_normalId = layout;
	}


	public View getView(int position, View convertView,
			ViewGroup parent) {

		View v = convertView ;
		// Item types outside the switch keep the normal layout and stay non-clickable.
		int resid = mLayout_normalId;
		ServerListItemView info = null;

		boolean isClickable = false;

		Item item = mList.getItem(position);

		if (item != null) {

			switch (item.getType()) {
			case AppDataDefine.ItemGeneral:
				isClickable = true;
				resid = mLayout_headerId;
				break;
			case AppDataDefine.ItemServerWoon:
			case AppDataDefine.ItemServerHms:
			case AppDataDefine.ItemServerHmsDms:
			case AppDataDefine.ItemServerPairableHmsServer:
			case AppDataDefine.ItemServerLocal:
				isClickable = false;
				resid = mLayout_normalId;
				break;
			default:
				break;
			}
		}

		// A recycled row is kept only if it was built from the chosen layout. A header view
		// offered for a server row, or the other way round, is dropped and a new row is inflated.
		if (v != null) {
	        info = ServerListItemView.getViewInfo(v);
	        if (info != null) {
	        	if (info.getResId() != resid) {
	        		v = null;
	        	}
        	}
	    }

		if (v == null) {
			info = new ServerListItemView(mCtx, resid);
			info.setClickListener(mOnItemClicked);
            v = info.getView();
		}

		if ((item != null) && (info != null)) {
			if (item.getType() != AppDataDefine.ItemGeneral) {
				// The highlighted form is used only at the selected position. It is never used for
				// the add-woon, add-friend or delete-woon action rows, even when they are
				// selected, and header rows always use the plain layout.
				if (mSelectedPosition == position 
						&& (!item.getID().equals(AppDataDefine.IdAddMyWoon) 
						&& !item.getID().equals(AppDataDefine.IdAddMyFriend) 
						&& !item.getID().equals(AppDataDefine.IdDeleteMyWoon))) {
					info.setSelectedLayout(mSelectedPosition, v, item, expanded);
				} else {
					info.setLayout(position, v, item, expanded);
				}
			} else {
				info.setLayout(position, v, item, expanded);
			}  
			
			if(isClickable)
				info.setClickable(true);
			else
				info.setClickable(false);
		}

		// The row stores its current position, which changes each time the view is recycled.
		if (info != null) {
			info.setPosition(position);
		}
		return v;
	}
	
	public void setDeviceListChangeListener(DeviceListChangedEvent l)
	{
		mDeviceChangedEvent = l;
	}
}
