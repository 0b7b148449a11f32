/*
 * Grid version of the content adapter: it shows a ContentList in a GridView, picks each cell's
 * layout from its item through ContentGridItemView.setLayoutId, and tracks multi-select checks in
 * a SelectionList. setMultiSelected hides or restores the go-up cell and builds a new selection.
 * The cell checkbox listener sends toggles through setChecked or setUnchecked, which update that
 * selection and report CHECK_CLICKED. bind must run before the grid asks for data, because the
 * count, item and view methods use the list without a null check.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.list.SelectionList;
import com.welvavik.mobile.mediaplayer.widget.itemview.ContentGridItemView;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerContentGridAdapter extends BaseAdapter {
    static final String TAG = HuMediaPlayerContentGridAdapter.class.getSimpleName();
    private Context mCtx = null;
    private ContentList mList = null;
    private GridView mGridView = null;
    private boolean mMultiSelectMode = false;
    private SelectionList mSelectionList = null;
    
    /**
     * Holder of the cell most recently handled by getView; each call overwrites it.
     */
    private ContentGridItemView contentItemView = null; 
    
    private HuMediaPlayerAdapterEventListener mAdapterEventListener = null;
    
    public HuMediaPlayerContentGridAdapter(Context context) {
        this.mCtx = context;
        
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

    public void refreshList() {
        boolean forceUIThread = false;
        if (forceUIThread == false) {
            notifyDataSetChanged();
        } else {
            mGridView.post(new Runnable() {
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
    
    public void setMultiSelected(boolean isMulti) {
        
        mMultiSelectMode = isMulti;
        
        if (mMultiSelectMode) {
           
            // In a subfolder the go-up cell is hidden while selecting; at the root only a repaint
            // is requested.
            if (mList.isRoot() == false) {
                mList.setShowGoUpFlag(false);
            } else {
                notifyDataSetChanged();
            }
            
            // Samples the first real item: item 1 in a subfolder, whose go-up row stays listed
            // until the refresh started above ends, else item 0. A null or non-Woon item gives 9,
            // both delete and play.
            ContentItem tmpContentItem = (ContentItem) mList.getItem(mList.getShowGoUpFlag() ? 0 : 1);
            if (tmpContentItem != null && tmpContentItem instanceof WoonContentItem) {
                
                // Woon items are split by isEditable: an editable one gives 9 and a read-only one
                // gives 1.
                if (((WoonContentItem)tmpContentItem).isEditable()) {
                    mSelectionList = new SelectionList(mList, 9, 
                            null);
                } else {
                    mSelectionList = new SelectionList(mList, 1, 
                            null);
                }
            } else {
                mSelectionList = new SelectionList(mList, 9, 
                        null);
                
            }
        } else {
            // Leaving the mode restores the go-up cell in subfolders but keeps the selection and
            // its checks.
            if (mList.isRoot() == false) {
                mList.setShowGoUpFlag(true);
            } else {
                notifyDataSetChanged();
            }
        }
    }
    
    /**
     * Clears the flag only: it neither restores the go-up cell nor drops the selection.
     */
    public void reset() {
        mMultiSelectMode = false;
     }
    
    public boolean isSelectionDeletable() {
        // Outside multi-select mode this returns false without touching the selection, which may
        // still be null.
        return (mMultiSelectMode && mSelectionList.checkFunctionality(AppDataDefine.FuncDeletable));
    }
    
    public boolean isSelectionMusicPlayable() {
        return (mMultiSelectMode && mSelectionList.checkFunctionality(AppDataDefine.FuncMusicPlayable));
    }
    
    /**
     * Example: when both checks pass, the result is FuncDeletable | FuncMusicPlayable; otherwise
     * the failing bits are left out, down to 0.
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
     * Needs a selection built by setMultiSelected(true); the listener is told after the add, with
     * error code 0.
     */
    public void setChecked(int position) {
        
        mSelectionList.addItem(position);
       
        if (mAdapterEventListener != null) {
            mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CHECK_CLICKED, 0, position);
        }
    
    }
    
    /**
     * Mirrors setChecked: it removes the position, then reports the same event.
     */
    public void setUnchecked(int position) {
        mSelectionList.removeItem(position);
        
        if (mAdapterEventListener != null) {
            mAdapterEventListener.onEvent(HuMediaPlayerAdapterEventListener.CHECK_CLICKED, 0, position);
        }
    }
    
    public void bind(GridView v, ContentList l) {
        mList = l;
        mGridView = v;
        mGridView.setAdapter(this);
    }
    
    @Override
    public View getView(int position, View convertview, ViewGroup group) {
        View view = convertview;
        // A null item keeps the default grid layout; otherwise the cell uses the id returned by
        // setLayoutId. A recycled cell built for another id is dropped so a new one is inflated
        // below.
        int LIST_ITEM_LAYOUT_ID = R.layout.mp_itemview_contentlist_grid_view;
        ContentItem item = (ContentItem)mList.getItem(position);
        if (item != null) {
            LIST_ITEM_LAYOUT_ID = ContentGridItemView.setLayoutId(item);
        }
        
        if (view != null) {
        	contentItemView = ContentGridItemView.getViewInfo(view);
        	
        	if( contentItemView != null ) {
		        if (contentItemView.getResId() != LIST_ITEM_LAYOUT_ID) {
		             view = null;
		            
		        }
        	}
        }
        if (view == null) {
        	contentItemView = new ContentGridItemView(mCtx, LIST_ITEM_LAYOUT_ID);
        	contentItemView.setCheckedListener(mCheckedListener);
            view = contentItemView.getView();
        }
        
        if (contentItemView != null) {
            if (item != null) {
                
                if (item instanceof WoonContentItem) {
                    ((WoonContentItem)item).getThumbnailUrl();
                }
                // The checkbox is synced from the selection only in multi-select mode; outside it
                // this code leaves the checkbox as it was.
                if (mMultiSelectMode) {
                    contentItemView.getCheckBox(position).setChecked(mSelectionList.checked(position));
                }
                
                if( view != null)
                	contentItemView.setLayout(position, view, item, mMultiSelectMode);
            }
            
            // The position is set even for null items, so a click on a recycled cell reports the
            // index it now shows.
            contentItemView.setPosition(position);
        }

        return view;
    }
    
    /**
     * One listener shared by every cell; each toggle becomes setChecked or setUnchecked for that
     * cell's position.
     */
    ContentGridItemView.OnItemClicked mCheckedListener = new ContentGridItemView.OnItemClicked()
    {
        
        @Override
        public void onItemClicked(boolean isChecked, int position) {
            if (isChecked) {
                setChecked(position);
            } else {
                setUnchecked(position);
            }
        }
    };
}
