/*
 * Fills a search-result ListView from a ContentList. Group entries are drawn with a header layout
 * and all other entries with the default content-row layout. bind installs the adapter and
 * registers a list listener, so each list change re-renders the rows. Tapping an entry's more
 * button opens a folder, woon-id or file menu dialog, chosen from the item, and whichever dialog
 * reports a result refreshes the ContentList.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFolderMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuWoonIdMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.itemview.ContentListItemView;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerSearchAdapter extends BaseAdapter {

	static final String Tag = HuMediaPlayerSearchAdapter.class.getSimpleName();
	private ContentList mList;
	private ListView mListView;
	private int mLayout_headerId;
	private int mLayout_normalId;
        
	private Context mCtx ;
	
	public HuMediaPlayerSearchAdapter(Context ctx) {
		mCtx = ctx;
		// Both layouts are fixed at construction, and no setter changes them later.
		mLayout_headerId = R.layout.mp_itemview_searchlist_header;
		mLayout_normalId = R.layout.mp_itemview_contentlist_default;
	}

	/**
	 * Only the menu action is handled, and any other action is ignored. The item at the clicked
	 * position is cast to ContentItem.
	 */
	ContentListItemView.OnItemClicked mCheckedListener = new ContentListItemView.OnItemClicked() {

		@Override
		public void onItemClicked(int action, boolean enable, int position) {
			// 2: "more" button of an item
			if(action == ContentListItemView.ACTION_MENU)
			{
				final ContentItem item = (ContentItem)mList.getItem(position);
				// Folders are checked first, so a folder never gets the woon-id menu, even if its
				// type matches.
				if(item.isFolder()) {
					HuFolderMenuDialog d = new HuFolderMenuDialog(mCtx, item);
					d.setDialogClickEvent(new HuFolderMenuDialog.DialogEvent() {
						@Override
						public void onDialogClickEvent(int result) {
							mList.refresh();
						}
					});
					d.showDialog(item.getTitle());
				}
				else {
					// 4131: woon id item
					if(item.getType() == AppDataDefine.ItemContentWoonId) {
						HuWoonIdMenuDialog d = new HuWoonIdMenuDialog(mCtx);
						d.setDialogClickEvent(new HuWoonIdMenuDialog.DialogEvent() {
							@Override
							public void onDialogClickEvent(boolean bRefresh) {
								mList.refresh();
							}
						});
						d.showDialog(item);
					}
					else {
						HuFileMenuDialog d = new HuFileMenuDialog(mCtx);
						d.setDialogClickEvent(new HuFileMenuDialog.DialogEvent() {
							@Override
							public void onDialogClickEvent(int result) {
								mList.refresh();
							}
						});
						d.showDialog(item);
					}
				}
			}	
		}
	};

	/**
	 * Notifies the list view's observers so that visible rows are rebuilt through getView.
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
	}

	/**
	 * Must run before the list view asks for rows, because getCount and getView read mList.
	 */
	public void bind( ListView list_view, ContentList list ) {
        	mList = list;
        	mListView = list_view;
        	mListView.setAdapter(this);

        	list.setEventListener(new ListEventListener() {
            	@Override
            	public void onListChanged(int status, int count) {
            		refreshList();
            	}
            });

	}

	public int getCount() {
		return mList.getCount();
	}

	public Object getItem(int position) {
		return mList.getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView ;

        Item item = mList.getItem(position);
       	// Only ItemGeneral entries switch to the header layout, and every other type uses the
       	// default row.
       	int resid = mLayout_normalId;
		ContentListItemView info = null;

		if (item != null) {
			item.getTitle();
			switch (item.getType()) {
			case AppDataDefine.ItemGeneral:
				resid = mLayout_headerId;
				break;
			default:
				break;
			}
		}
        
		// A recycled row is reused only if it was inflated from the same layout, so header rows
		// and content rows never take each other's views.
		if (v != null) {
            info = ContentListItemView.getViewInfo(v);
            if (info != null) {
            	if (info.getResId() != resid) {
            		v = null;
            	}
            }
        }

        if (v == null) {
        	info = new ContentListItemView(mCtx, resid);
            info.setCheckedListener(mCheckedListener);
            v = info.getView();
        }

        if(item != null && info != null) {
        	// ContentItem entries get the search layout with the flag false and are made
        	// non-clickable. Any other Item gets the flag true and is made clickable.
        	if(item instanceof ContentItem) {
        		info.setLayoutSearch(position, v, item, false);
				info.setClickable(false);
        	}
        	else {
        		info.setLayoutSearch(position, v, item, true);
				info.setClickable(true);
        	}
        }

        return v;
	}
	
}
