/*
 * Shows the items of a ContentList in a grid inside this layout, along with a path label, a
 * loading spinner and an empty-list panel. initialize() inflates the layout, looks up the views,
 * creates the adapter and wires the grid's click handlers. setDataList() then binds a list and
 * installs its change listener, so it must follow initialize(). setQueryOption() pushes the
 * inherited mQueryOption into the bound list and opens its root. Each reported list change is
 * forwarded to mLayoutClickEventListener as FINISH_GET_CONTENT before the grid and path are
 * refreshed.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerAdapterEventListener;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerContentGridAdapter;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.HuProgressBarLarge;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFolderMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerContentsGridLayout extends HuMediaPlayerLayout {
	private static final String TAG = HuMediaPlayerContentsGridLayout.class.getSimpleName();

	/**
	 * Set in initialize() to the inflated layout resource, and also sent as the source id in every
	 * event passed to mLayoutClickEventListener.
	 */
	private int LAYOUT_ID;
	
	private LayoutInflater mInflater;
	private String mServerName;
    private ContentList mContentList;
    private int mMediaType;

    // component
	private GridView mGridView;
	/**
	 * Created in initialize(). getMultiFunctionality() uses it without a null check, so calling
	 * that before initialize() throws a NullPointerException.
	 */
	private HuMediaPlayerContentGridAdapter mBaseAdapter;
   
	private RelativeLayout mNoDataLayout;
	private HuProgressBarLarge mLoadingProgress;
	
	private TextView mPathView;

    public HuMediaPlayerContentsGridLayout(Context context) {
        super(context);
    }
    public HuMediaPlayerContentsGridLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HuMediaPlayerContentsGridLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /* ------------------------------------------------------ */
    // Init
    /* ------------------------------------------------------ */
    @Override
    public void initialize() {
    	super.initialize();
    	LAYOUT_ID = R.layout.mp_layout_contents_grid_table;
    	
	    mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this as the root attaches the views as children, which is what lets the
	    // findViewById calls below find them.
	    mInflater.inflate(LAYOUT_ID, this);
	    
	    // content path view
	    mPathView = (TextView)findViewById(R.id.contents_path_txt);
	    
	    // content grid view
	    mGridView = (GridView)findViewById(R.id.contents_grid_view);
	    mBaseAdapter = new HuMediaPlayerContentGridAdapter(mCtx);
	    
	    // The empty panel and spinner are looked up before the click handlers are set, since a
	    // folder tap calls startLoading(), which uses both.
	    getControlEvent();
	    setControlEvent();
    }
    
    public void setDataList(String serverName, ContentList list) {
    	// Only a different list is stopped, so passing the same list again leaves it running. list
    	// must not be null, because setListEvent() calls a method on it.
    	if(mContentList!=null && mContentList!=list) {
    		mContentList.stop();
    	}
    	
    	mServerName = serverName;
    	// Until the first list change arrives, the path shows only the server name.
    	setPathViewString(mServerName);
    	
    	mContentList = list;
    	
    	mBaseAdapter.bind(mGridView, mContentList);
    	
    	setListEvent();
    	
    }
    
    public void setQueryOption() {
    	if(mContentList != null){
    		// Does nothing when no list is bound. The root's contents are not returned here; they
    		// arrive later through the onListChanged callback set in setListEvent().
    		mContentList.setQueryOptions(mQueryOption);
    		mContentList.openRoot();
    	}
    }
    
    public void setMultiSelected(boolean mode){
    	// The null check lets this run before initialize() without failing.
    	if(mBaseAdapter != null)
    		mBaseAdapter.setMultiSelected(mode);
    }
    
    public int getMultiFunctionality(){
    	return mBaseAdapter.getMultiFunctionality();
    }
    
    
    /* ------------------------------------------------------ */
    // Loading
    /* ------------------------------------------------------ */
    public void startLoading() {
    	// The empty panel is hidden while loading so it does not show under the spinner.
    	mNoDataLayout.setVisibility(View.INVISIBLE);
    	mLoadingProgress.START();
    }
    public void stopLoading(boolean listAvailable) {
    	mLoadingProgress.STOP();
    	// Shows the empty panel only when the caller reports no list. This class never calls
    	// stopLoading() itself, so the spinner started by a folder tap stays until a caller does.
    	if(listAvailable==false){
    		mNoDataLayout.setVisibility(View.VISIBLE);
    	}else{
    		mNoDataLayout.setVisibility(View.INVISIBLE);
    	}
    	
    }
    
    /* ------------------------------------------------------ */
    // Path
    /* ------------------------------------------------------ */
    private void setPathViewString(String path){
    	mPathView.setText(path);
    }
    
    /* ------------------------------------------------------ */
    // Event
    /* ------------------------------------------------------ */
   
    private void getControlEvent(){
    	mNoDataLayout = (RelativeLayout)findViewById(R.id.content_not_found_layout);
    	mLoadingProgress = (HuProgressBarLarge)findViewById(R.id.content_loading_layout);
    }
    
    
    private void setListEvent(){
    	mContentList.setEventListener(new ListEventListener(){

			@Override
			public void onListChanged(int mode, int ret) {
				if(mLayoutClickEventListener != null)
					mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.FINISH_GET_CONTENT, LAYOUT_ID, HuMediaPlayerContentsGridLayout.this, ret, null);
				
				mBaseAdapter.refreshList();
                // The folder path is appended straight to the server name, with no separator added
                // here.
                setPathViewString(mServerName+mContentList.getCurrentFolderPath());
			}
    		
    	});
    }
    
    private void setControlEvent(){
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The grid position is used directly as an index into the content list, so adapter
				// positions must match list positions.
				ContentItem item = (ContentItem)mContentList.getItem(pos);
				
				if(item != null){
					// Folders open in place. Among files only photos react to a tap, and every
					// other type is ignored.
					if(item.isFolder()){
						// The spinner starts before the folder opens, and completion is reported
						// through onListChanged.
						startLoading();
    					mContentList.openList(pos);
    				}else{
    					// media type 4: photo
    					if(item.getMediaType() == AppDataDefine.ItemClassPhoto){
                            HuMediaPlayerPhotoPlayer.startActivity(mCtx, mContentList, pos);
                        }
    				}
				}
			}
		});
		    	
		mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				ContentItem item = (ContentItem)mContentList.getItem(pos);
				
				// Returning true below consumes the long press, so the plain item click does not
				// also fire.
				if(item.isFolder()){
					HuFolderMenuDialog dialog = new HuFolderMenuDialog(mCtx, item);
					dialog.showDialog(item.getTitle());
				}
				else{
					HuFileMenuDialog dialog = new HuFileMenuDialog(mCtx);
					dialog.setDialogClickEvent(new HuFileMenuDialog.DialogEvent(){
						@Override
						public void onDialogClickEvent(int which) {
							// After any file menu choice the list reloads, and its change callback
							// then redraws the grid.
							mContentList.refresh();
						}
					});
					dialog.showDialog(item);
				}
				return true;
			}
		});
		
		mBaseAdapter.setAdapterEventListener(new HuMediaPlayerAdapterEventListener(){

			@Override
			public void onEvent(int msgId, int lParam, int wParam) {
				// Every adapter event, whatever its msgId, is forwarded as MULTIPLE_SELECT_CHANGED
				// with a result of 0.
				if(mLayoutClickEventListener != null)
					mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.MULTIPLE_SELECT_CHANGED, LAYOUT_ID, HuMediaPlayerContentsGridLayout.this, 0, null);
			}
			
		});
    }
    
    public int getMediaType(){
    	return mMediaType;
    }
    
    
}
