/*
 * Inflates one row of a server list and binds an Item to it: the title text, an icon and title
 * colour chosen from the item type and connection status, an expand/collapse indicator and a "new"
 * marker. The inflated root carries this object as its tag, so getViewInfo can find the row object
 * from any view inside the row. Clicks on the indicator and changes to the check box reach
 * OnItemClicked with the row position kept in that child view's tag. Nothing is reported until
 * setClickListener has supplied a listener. setLayout and setSelectedLayout bind the same data and
 * differ in the selected state they apply.
 */
package com.welvavik.mobile.mediaplayer.widget.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerWoonIdItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayer.widget.HuListViewButtonLayout;
import com.welvavik.mobile.mediaplayerphone.R;

public class ServerListItemView {
	
	/**
	 * Root of the inflated row. Every find*ById lookup in this class searches under it.
	 */
	private View mView;
	/**
	 * Only read back by getResId. Changing it with setLayoutId does not re-inflate mView.
	 */
	private int mLayoutId;
	private Context mCtx;
	private LayoutInflater mInflater;
	/**
	 * Kept for callers through getPosition. The click callbacks read positions from view tags
	 * instead.
	 */
	private int mPosition;
	/**
	 * Null until setClickListener is called. Both listeners check it, so events before then are
	 * dropped.
	 */
	public OnItemClicked mItemClicked;
	
	public interface OnItemClicked {
		void onItemClicked(int position);
		void onSettingServerItemClicked(boolean isChecked, int position);
	}
	
	public ServerListItemView(Context ctx, int resId) {
		mCtx = ctx;
		mLayoutId = resId;
		
		// Inflating with a null root leaves the view detached. Layout params from the XML root are
		// not resolved against any parent.
		mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(mLayoutId, null);
		// This tag is what getViewInfo looks for when it walks up from a child view.
		mView.setTag(this);
	}
	
	public void setPosition(int pos) {		
		mPosition = pos;
	}
	
	public void setLayoutId(int resId) {
		mLayoutId = resId;
	}
	
	public void setClickable(boolean flag) {
		mView.setClickable(flag);
	}
	
	/**
	 * Walks from v up through its parents and returns the first tag that is a ServerListItemView.
	 * Tags of other types are skipped, and null is returned when no ancestor holds one.
	 */
	public static ServerListItemView getViewInfo(View v) {
		View p = v;
		while(p != null) {
			Object o = p.getTag();
			if(o != null) {
				if(o instanceof ServerListItemView) {
					return (ServerListItemView) o;
				}
			}
			p = (View)p.getParent();
		}
		return null;
	}
	
	public int getResId() {
		return mLayoutId;
	}
	
	public View getView() {
		return mView;
	}
	
	public int getPosition() {
		return mPosition;
	}
	
	public View getNewTagView() {
		return mView.findViewById(R.id.itemview_devicelist_device_new);
	}
	
	public TextView getTitleView() {		
		return (TextView)mView.findViewById(R.id.itemview_devicelist_device_txt);
	}
	
	public View getSelectedView() {
		return mView.findViewById(R.id.itemview_devicelist_device_selected_bg_layout);
	}
	
	public CheckBox getAddServerCheckBox() {
		return (CheckBox)mView.findViewById(R.id.itemview_add_server_checkbox);
	}
	
	public TextView getAddServerTitleView() {
		return (TextView)mView.findViewById(R.id.itemview_add_server_checkbox_text);
	}

	/**
	 * Installs a new change listener on every call, replacing the previous one. Once this returns,
	 * any setChecked that changes the state fires onSettingServerItemClicked, including one made
	 * by the caller while binding.
	 */
	public CheckBox getCheckBox(int pos) {
		CheckBox cbBox = (CheckBox)mView.findViewById(R.id.itemview_devicelist_check_box);
		cbBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(mItemClicked != null) {
					// Reads the position from the view's tag at the moment of the change. If the
					// row is rebound later, the most recently stored pos is reported.
					int tag = (Integer)buttonView.getTag();
					mItemClicked.onSettingServerItemClicked(isChecked, tag);
				}
			}
		});
		cbBox.setTag(pos);
		return cbBox;
	}
	
	public View getThumbnailView() {
		return mView.findViewById(R.id.itemview_devicelist_device_thumb);
	}
	
	/**
	 * Shows the up arrow when isOpened and the down arrow otherwise. The arrows change only if
	 * both are present in the layout.
	 */
	public HuListViewButtonLayout getIndicator(int pos, boolean isOpened) {
		
		HuListViewButtonLayout parent = (HuListViewButtonLayout) mView.findViewById(R.id.itemview_devicelist_device_indicator);
		
		View down = mView.findViewById(R.id.itemview_devicelist_indicator_down);
		View up  = mView.findViewById(R.id.itemview_devicelist_indicator_up);
		
		if(isOpened) {
			if(down != null && up != null) {
				up.setVisibility(View.VISIBLE);
				down.setVisibility(View.INVISIBLE);
			}
	    } else {
	    	if(down != null && up != null) {
	    		up.setVisibility(View.INVISIBLE);
	    		down.setVisibility(View.VISIBLE);
	    	}
	    }
		
		// A negative pos skips tagging and the listener, so a listener attached by an earlier call
		// stays in place. The returned view may be null.
		if(parent != null && pos >= 0) {
			parent.setTag(pos);
			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(mItemClicked != null) {
						// This local shadows the method parameter and takes its value from the
						// clicked view's tag.
						int pos = (Integer)v.getTag();
						mItemClicked.onItemClicked(pos);
					}
				}
			});
		}
		return parent;
	}
	
	/**
	 * Returns a drawable id for the item and also sets the title colour as a side effect. Unknown
	 * types keep the arrow default and the current colour. For the server types, StatusDead gives
	 * the disconnect icon with the not-connected colour, StatusLiveNotReachable gives the
	 * not-reachable icon, and StatusLive gives the normal icon. Any other status keeps the arrow
	 * default and leaves the colour unchanged. Example: an ItemServerWoon with
	 * StatusLiveNotReachable gets isConnected true and hasError true, which selects the
	 * not-reachable woon icon.
	 */
	public int getThumbnail(Item item) {
		int resId = R.drawable.mpapp_c_btn_arrow_02_n;
		int type = item.getType();
		boolean isConnected = false;
		
		// woon status: 0 = disconnected, 1 = not reachable, 2 = connected
		switch(type) {
		case AppDataDefine.ItemServerLocal:
			resId = R.drawable.selector_icon_phone_n;
			getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
			break;
		case AppDataDefine.ItemClickable:
			
			// The add-friend entry gets the woon add icon. Every other clickable entry gets the
			// hms add icon.
			if(item.getID().equals(AppDataDefine.IdAddMyFriend)) {
				resId = R.drawable.selector_icon_woon_add_n;
			} else {
				resId = R.drawable.selector_icon_hms_add_n;
			}
			getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
			break;
		case AppDataDefine.ItemServerWoon:
			isConnected = ((WoonServerItem)item).getWoonStatus() != WoonServerItem.StatusDead;
			if(!isConnected) {
				resId = R.drawable.selector_icon_disconnect_woon_n;
				getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title_not_connected));
			} else {
				boolean hasError = ((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLiveNotReachable;
				if(hasError) {
					resId = R.drawable.selector_icon_not_reachable_woon_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				} else if(((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLive) {
					resId = R.drawable.selector_icon_woon_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				}
			}
			break;
		case AppDataDefine.ItemServerHms:
			// The item is cast to WoonServerItem, so items of this type must be that class or a
			// subclass, or the cast throws ClassCastException.
			isConnected = ((WoonServerItem)item).getWoonStatus() != WoonServerItem.StatusDead;
			if(!isConnected) {
				resId = R.drawable.selector_icon_disconnect_hms_n;
				getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title_not_connected));
			} else {
				boolean hasError = ((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLiveNotReachable;
				if(hasError) {
					resId = R.drawable.selector_icon_not_reachable_hms_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				} else if(((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLive) {
					resId = R.drawable.selector_icon_hms_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				}
			}
			break;
		case AppDataDefine.ItemServerHmsId:
			// The status comes from the wrapped HMS server item, but the woon icon set is used.
			isConnected = ((HmsServerWoonIdItem)item).getHmsServeritem().getWoonStatus() != WoonServerItem.StatusDead;
			if(!isConnected) {
				resId = R.drawable.selector_icon_disconnect_woon_n;
				getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title_not_connected));
			} else {
				boolean hasError = ((HmsServerWoonIdItem)item).getHmsServeritem().getWoonStatus() == WoonServerItem.StatusLiveNotReachable;
				if(hasError) {
					resId = R.drawable.selector_icon_not_reachable_woon_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				} else if(((HmsServerWoonIdItem)item).getHmsServeritem().getWoonStatus() == WoonServerItem.StatusLive) {
					resId = R.drawable.selector_icon_woon_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				}
			}
			break;
		case AppDataDefine.ItemServerHmsDms:
			isConnected = ((WoonServerItem)item).getWoonStatus() != WoonServerItem.StatusDead;
			if(!isConnected) {
				resId = R.drawable.selector_icon_disconnect_hms_device_n;
				getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title_not_connected));
			} else {
				boolean hasError = ((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLiveNotReachable;
				if(hasError) {
					resId = R.drawable.selector_icon_not_reachable_hms_device_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				} else if(((WoonServerItem)item).getWoonStatus() == WoonServerItem.StatusLive) {
					resId = R.drawable.selector_icon_hms_device_n;
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
				}
			}
			break;
		case AppDataDefine.ItemServerDlna:
			resId = R.drawable.selector_icon_dms_n;
			getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
			break;
		case AppDataDefine.ItemServerPairableHmsServer:
			resId = R.drawable.selector_icon_hms_n;
			getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
		// The pairable case has no break and flows into default, which only breaks.
		default:
			break;	
		}
				
		return resId;
	}
	
	/**
	 * Binds a row in its unselected state. Only the background layout is looked up in li; every
	 * other view comes from mView, so li is expected to be this row's view.
	 */
	public void setLayout(int position, View li, Item item, boolean isOpened) {
		
		RelativeLayout layout = (RelativeLayout)li.findViewById(R.id.itemview_devicelist_item_layout);
		if(layout != null)
			layout.setBackgroundResource(R.drawable.selector_itemview_device_list);
		
		View v = getSelectedView();
		if(v != null)
			v.setVisibility(View.INVISIBLE);
		
		TextView txt = getTitleView();
		if(txt != null) {
			txt.setSelected(false);
			if(item.getType() == AppDataDefine.ItemServerWoon) {
				txt.setText(item.getID());
			}
			else if(item.getType() == AppDataDefine.ItemServerHms) {
				if(((HmsServerItem)item).getHost() != null && !((HmsServerItem)item).getHost().equals("0.0.0.0")) {
					String title_host = item.getTitle();
					title_host += " ";
					title_host += ((HmsServerItem)item).getHost();
					txt.setText(title_host);
				} else {
					txt.setText(item.getTitle());
				}
			}
			else {
				txt.setText(item.getTitle());
			}
		}
		
		View img = getThumbnailView();
		if(img != null) {
			img.setSelected(false);
			// getThumbnail also recolours the title, so the title colour always follows the item
			// status here.
			img.setBackgroundResource(getThumbnail(item));
		}
		
		// The indicator is visible only for ItemServerHms rows. It still gets its click listener
		// for other types, but stays invisible there.
		img = getIndicator(position, isOpened);
		if(img != null && item.getType() == AppDataDefine.ItemServerHms) {
			img.setVisibility(View.VISIBLE);
			img.setSelected(false);				
		} else if(img != null) {
			img.setVisibility(View.INVISIBLE);				
		}
		 
		// The "new" marker shows only on the my-woon-id row, and only while the stored flag is
		// set. The visible branch has no null check, so the layout must contain the marker view
		// for that row.
		if(AppDataDefine.IdMyWoonId.equals(item.getID())) {
			if(HuMediaPlayerProperties.getSharedInstance(mCtx).getNewMyWoonID()) {
				getNewTagView().setVisibility(View.VISIBLE);
			} else {
				if(getNewTagView() != null) {
					getNewTagView().setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if(getNewTagView() != null) {
				getNewTagView().setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Same binding as setLayout, with the selected state set and the selected background shown. It
	 * does not reset the row background. The title and thumbnail views are used without null
	 * checks, so the layout must contain both.
	 */
	public void setSelectedLayout(int position, View li, Item item, boolean isOpened) {
		
		RelativeLayout layout = (RelativeLayout)li.findViewById(R.id.itemview_devicelist_item_layout);
		
		View v = getSelectedView();
		if(v != null)
			v.setVisibility(View.VISIBLE);			
		
		TextView txt = getTitleView();
		txt.setSelected(true);
		if(item.getType() == AppDataDefine.ItemServerWoon) {
			txt.setText(item.getID());
		}
		else if(item.getType() == AppDataDefine.ItemServerHms) {
			if(((HmsServerItem)item).getHost() != null && !((HmsServerItem)item).getHost().equals("0.0.0.0")) {
				String title_host = item.getTitle();
				title_host += " ";
				title_host += ((HmsServerItem)item).getHost();
				txt.setText(title_host);
			} else {
				txt.setText(item.getTitle());
			}
		}
		else {
			txt.setText(item.getTitle());
		}
				
		View img = getThumbnailView();
		img.setSelected(true);
		img.setBackgroundResource(getThumbnail(item));
		
		img = getIndicator(position, isOpened);
		if(img != null && item.getType() == AppDataDefine.ItemServerHms) {
			img.setVisibility(View.VISIBLE);	
			img.setSelected(true);
		} else if(img != null) {
			img.setVisibility(View.INVISIBLE);
		}
		
		if(AppDataDefine.IdMyWoonId.equals(item.getID())) {
			if(HuMediaPlayerProperties.getSharedInstance(mCtx).getNewMyWoonID()) {
				getNewTagView().setVisibility(View.VISIBLE);
			} else {
				if(getNewTagView() != null) {
					getNewTagView().setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if(getNewTagView() != null) {
				getNewTagView().setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Must be called before clicks or check changes can be reported. It replaces any earlier
	 * listener.
	 */
	public void setClickListener(OnItemClicked listener) {
		mItemClicked = listener;
	}
}
