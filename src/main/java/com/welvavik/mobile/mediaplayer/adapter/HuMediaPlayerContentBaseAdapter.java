/*
 * Drives a content ListView from a ContentList, with a multi-select mode that tracks checked rows
 * in a SelectionList and a context menu on each row. After bind, setMultiSelected hides or
 * restores the go-up row and builds a new SelectionList, with code 9 or 1 chosen from a sampled
 * item. The row checkbox listener routes toggles to setChecked or setUnchecked, which update that
 * selection and report CHECK_CLICKED. Menu dialogs refresh the list and may report
 * CREATE_MY_WOON_ID to the registered listener. No list listener is registered, so refreshes come
 * from refreshList or from any message sent to the Handler returned by getRefreshHandler.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.LocalContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.list.SelectionList;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFolderMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuWoonIdMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.itemview.ContentListItemView;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerContentBaseAdapter extends BaseAdapter {
    static final String TAG = HuMediaPlayerContentBaseAdapter.class.getSimpleName();
    private Context mCtx = null;
    private ContentList mList = null;
    private ListView mListView = null;
    private boolean mMultiSelectMode = false;
    private boolean mMultiPlayMode = false;
    /**
     * Null until setMultiSelected(true) runs with a bound list; it is kept, with its checks, after
     * multi-select ends.
     */
    private SelectionList mSelectionList = null;
    
    /**
     * Holder of the row most recently handled by getView; each call overwrites it.
     */
    private ContentListItemView contentItemView = null;

    private HuMediaPlayerAdapterEventListener mAdapterEventListener = null;
    /**
     * Created with no Looper argument, so it runs refreshList on the thread that built the
     * adapter; the message content is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
        }
    };
    
    public HuMediaPlayerContentBaseAdapter(Context context) {
        this.mCtx = context;
        
    }
    
    @Override
    public int getCount() {
    	// Returns 0 before bind, so an unbound ListView sees an empty list.
    	if( mList != null) {
    		return mList.getCount();
    	}
    	
        return 0;
    }
    
    @Override
    public Object getItem(int position) {
    	
    	if( mList != null) {
    		return mList.getItem(position);
    	}
    	
        return null;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    

    public void refreshList() {
        boolean forceUIThread = false;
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
    
    public void setAdapterEventListener(HuMediaPlayerAdapterEventListener l) {
        mAdapterEventListener = l;
    }
    
    /**
     * Entering the mode replaces any earlier selection, so previous checks are lost.
     */
    public void setMultiSelected(boolean isMulti) {
        
        mMultiSelectMode = isMulti;
        
        if (mMultiSelectMode) {
        	
            if( mList != null ) {
                // In a subfolder the go-up row is hidden while selecting; at the root only a
                // repaint is requested.
                if (mList.isRoot() == false) {
                    mList.setShowGoUpFlag(false);
                } else {
                    notifyDataSetChanged();
                }
                
                ContentItem tmpContentItem = null;
                
                // Index 0 is sampled when the go-up flag still reads set, and index 1 when it
                // reads cleared. For example, in a subfolder the flag was just cleared above, so
                // item 1 is sampled.
                if( mList.getShowGoUpFlag() ) {
                    tmpContentItem = (ContentItem) mList.getItem(0);
                } else {
                    tmpContentItem = (ContentItem) mList.getItem(1);
                }
                
                // An editable Woon item gives 9 and a read-only one gives 1. A LocalContentItem
                // gives 9, and any other item, including null, gives 1.
                if (tmpContentItem != null && tmpContentItem instanceof WoonContentItem) {
                    
                    if (((WoonContentItem)tmpContentItem).isEditable()) {
                        mSelectionList = new SelectionList(mList, 9, 
                        null);
                    } else {
                        mSelectionList = new SelectionList(mList, 1, 
                        null);
                    }
                } else if (tmpContentItem instanceof LocalContentItem) {
                    mSelectionList = new SelectionList(mList, 9, 
                    null);
                } else {
                    mSelectionList = new SelectionList(mList, 1, 
                    null);
                }
            }
            
        } else {
            // Leaving the mode restores the go-up row in subfolders but keeps the selection object
            // and its checks.
            if( mList != null ){
                if (mList.isRoot() == false) {
                    mList.setShowGoUpFlag(true);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Only stored here; getView passes it through to each row's setLayout.
     */
    public void setMultiPlay(boolean mode) {
    	mMultiPlayMode = mode;
    }
    
    /**
     * Clears the flag only: it neither restores the go-up row nor drops the selection.
     */
    public void reset() {
       mMultiSelectMode = false;
    }
    
    /**
     * Returns the current selection, or null when none has been built.
     */
    public SelectionList getSelectionList() {
    	if( mSelectionList != null ) {
    		return mSelectionList;
    	}
    	
        return null;
    }
    
    /**
     * Unchecks every row but keeps the same SelectionList.
     */
    public void removeSelectList(){
    	if( mSelectionList != null ) {
    		mSelectionList.removeAllItem();
    	}
    	
    }
    
    public boolean isSelectionDeletable() {
        // The short-circuit means the selection is consulted only in multi-select mode; outside it
        // the result is false.
        return (mMultiSelectMode && mSelectionList.checkFunctionality(AppDataDefine.FuncDeletable));
    }
    
    public boolean isSelectionMusicPlayable() {
        return (mMultiSelectMode && mSelectionList.checkFunctionality(AppDataDefine.FuncMusicPlayable));
    }
    
    /**
     * Example: when both checks pass, the result is FuncDeletable | FuncMusicPlayable. Outside
     * multi-select mode it is 0.
     */
    public int getMultiFunctionality() {
        int f = 0;
        if (isSelectionDeletable())  {
            f |= AppDataDefine.FuncDeletable;
        }
        if (isSelectionMusicPlayable())  {
            f |= AppDataDefine.FuncMusicPlayable;
        }
        return f;
    }
    
    /**
     * Needs a selection built by setMultiSelected(true). The listener is told after the add, with
     * error code 0 and the toggled position.
     */
    public void setChecked(int position) {
    	
    	mSelectionList.addItem(position);
			    	
	    	if( mAdapterEventListener != null ) {
	    		mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CHECK_CLICKED, 0, position);
	    	}
	
	    	
    	
    }
    
    /**
     * Mirrors setChecked: it removes the position, then reports CHECK_CLICKED with the same
     * arguments.
     */
    public void setUnchecked(int position) {

    	
        mSelectionList.removeItem(position);
    	
        if( mAdapterEventListener != null ) {
    		mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CHECK_CLICKED, 0, position);
    	}
    	
    }
    
    public void bind(ListView v, ContentList l) {
        mList = l;
        mListView = v;
        // Unlike the server adapters, bind registers no list listener, so refreshes must come from
        // refreshList or the refresh Handler.
        mListView.setAdapter(this);
    }

    public Handler getRefreshHandler() {
        return mHandler;
    }
    
    
    
    @Override
    public View getView(int position, View convertview, ViewGroup group) {
        
        View view = convertview;
        // mList is used without a null check here, so bind must run before the ListView draws.
        ContentItem item = (ContentItem)mList.getItem(position);
    	
    	if( item != null) {
    		// Any value setLayoutId returns is ignored; the row layout is always the default one,
    		// so a recycled row with a holder always matches.
    		ContentListItemView.setLayoutId(item);
    	}
    	
    	int LIST_ITEM_LAYOUT_ID =  R.layout.mp_itemview_contentlist_default;
    	
        if (view != null) {
        	contentItemView = ContentListItemView.getViewInfo(view);
        	
        	if( contentItemView != null ) {
        		if (contentItemView.getResId() != LIST_ITEM_LAYOUT_ID) {
        			view = null;
                }
        	}
        }
        if (view == null) {
        	contentItemView = new ContentListItemView(mCtx, LIST_ITEM_LAYOUT_ID);
        	contentItemView.setCheckedListener(mCheckedListener);
            view = contentItemView.getView();
        }
        
        if (contentItemView != null) {
        	if( item != null ) {

                // When the selection allows music play, both the checked state and the playing
                // marker come from the selection. Otherwise the checkbox follows the selection if
                // one exists and the playing marker is cleared.
                if (isSelectionMusicPlayable()) {
                    contentItemView.getCheckBox(position).setChecked(mSelectionList.checked(position));
                    contentItemView.setPlayState(mSelectionList.isPlayingPosition(position));
                } else {
                	
                	if( mSelectionList != null ) {
                		contentItemView.getCheckBox(position).setChecked(mSelectionList.checked(position));
                	}
                	
                	contentItemView.setPlayState(false);
                }
                contentItemView.setLayout(position, view, item, mMultiSelectMode, mMultiPlayMode);
            } else {
            	// A null item is laid out with no content and with both modes off.
            	contentItemView.setLayout(position, view, null, false, false);
            }
        }
        return view;
    }
    
/**
 * One listener shared by every row; the action decides between toggling the checkbox and opening a
 * menu.
 */
ContentListItemView.OnItemClicked mCheckedListener = new ContentListItemView.OnItemClicked() {
        
        @Override
		public void onItemClicked(int action, boolean isChecked, int position) {
        	
        	// 1: check box toggled, 2: context menu requested
        	if( action == ContentListItemView.ACTION_CHECK ) {
        	
        		if (isChecked) {
		            setChecked(position);
		        } else {
		            setUnchecked(position);
		        }
		        
        	} else if( action == ContentListItemView.ACTION_MENU ) {
        		
        		// The dialog is chosen by item: folders get the folder menu, items of type
        		// ItemContentWoonId get the Woon id menu, and all other items get the file menu.
        		ContentItem item = (ContentItem)mList.getItem(position);
        		
        		try {
        			
			        if (item.isFolder()) {
			        	 
	                     HuFolderMenuDialog menuDialog = new HuFolderMenuDialog(mCtx, item);
	                     menuDialog.setDialogClickEvent(new HuFolderMenuDialog.DialogEvent()
	                     {
	                         @Override
	                         public void onDialogClickEvent(int which) {
	                             
	                             // Any folder-menu choice reloads the list and reports
	                             // CREATE_MY_WOON_ID with zero error and position.
	                             mList.refresh();
	                             
	                             if (mAdapterEventListener != null) {
	                                 mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CREATE_MY_WOON_ID, 0, 0);
	                                 
	                             }
	                         }
	                     });
	                     menuDialog.showDialog(item.getTitle());
	                     
			        } else if( item.getType() == AppDataDefine.ItemContentWoonId ) {
			        	
			        	HuWoonIdMenuDialog menuDialog = new HuWoonIdMenuDialog(mCtx);
			        	menuDialog.setDialogClickEvent(new HuWoonIdMenuDialog.DialogEvent()
                        {
                            @Override
                            public void onDialogClickEvent(boolean complete) {
                               
                                // The Woon id menu reloads the list whatever complete says, and
                                // reports no event.
                                mList.refresh();
                            }
			        	});
			        	
                        menuDialog.showDialog(item);
			        	
			        } else {
			        	HuFileMenuDialog menuDialog = new HuFileMenuDialog(mCtx);
			        	menuDialog.setDialogClickEvent(new HuFileMenuDialog.DialogEvent()
                        {

							@Override
							public void onDialogClickEvent(int action) {

								// Every file-menu action except ActionAddShare reloads the list;
								// CREATE_MY_WOON_ID is reported for every action.
								if (action != AppDataDefine.ActionAddShare) {
									mList.refresh();
								}
								 
								 if (mAdapterEventListener != null) {
                                     mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CREATE_MY_WOON_ID, 0, 0);
                                     
                                 }
							}
						});

                        menuDialog.showDialog(item);
			        }
        		} catch ( NullPointerException e ) {
        			// A null item at this position, or a null met while building the dialog, is
        			// printed and no menu appears.
        			e.printStackTrace();
        		}
        	}
        	
		}
    };
}
