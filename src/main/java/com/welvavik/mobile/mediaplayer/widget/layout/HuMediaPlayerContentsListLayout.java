/*
 * Shows the items of a ContentList as a scrolling list with a path label, a loading spinner and an
 * empty-list message, and starts the matching player when an item is tapped. initialize() inflates
 * the layout, looks up the views, creates the adapter and wires the list's handlers. setDataList()
 * binds a list, installs its change listener and shows or hides a spacer above the path. Each list
 * change is forwarded to mLayoutClickEventListener as FINISH_GET_CONTENT, then the list is
 * redrawn, the path is updated and the scroll is reset when the folder changed. Long presses open
 * folder, file or Woon ID menus, and adapter events are translated into selection and add-ID
 * events for the listener.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerFFVideoPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerVideoPlayer;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerAdapterEventListener;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerContentBaseAdapter;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.list.SelectionList;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.HuProgressBarLarge;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFolderMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuWoonIdMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_OneButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerContentsListLayout extends HuMediaPlayerLayout {
	private static final String TAG = HuMediaPlayerContentsListLayout.class.getSimpleName();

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
	private ListView mListView;
	/**
	 * Holds the multi-select state and the selection exposed through setMultiSelected(),
	 * getSelectionList() and removeSelectionList().
	 */
	private HuMediaPlayerContentBaseAdapter mBaseAdapter;
   
	private RelativeLayout mNoDataLayout;
	private View mNoDataView;
	private TextView mNoDataTextView;
	private HuProgressBarLarge mLoadingProgress;
	
	/**
	 * Spacer above the path. setDataList() shows or hides it depending on the bound server.
	 */
	private View mContentsPathMarginTopView;
	
	private TextView mPathView;
    /**
     * Character count above which the path text is selected so its marquee scrolls. For example, a
     * 120-character path scrolls and an 80-character one stays still.
     */
    private int PATH_MAX_LENGTH = 100;

    public HuMediaPlayerContentsListLayout(Context context) {
        super(context);
    }
    public HuMediaPlayerContentsListLayout (Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public HuMediaPlayerContentsListLayout (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    /* ------------------------------------------------------ */
    // Init
    /* ------------------------------------------------------ */
    @Override
    public void initialize() {
    	super.initialize();
    	LAYOUT_ID = R.layout.mp_layout_contents_table;
    	
	    mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mInflater.inflate(LAYOUT_ID, this);
	    
	    // content path view
	    mPathView = (TextView)findViewById(R.id.contents_path_txt);
	    
	    // content list view
	    mListView = (ListView)findViewById(R.id.contents_list_view);
	    mBaseAdapter = new HuMediaPlayerContentBaseAdapter(mCtx);
	    
	    getControlEvent();
	    setControlEvent();
    }
    
    public void setDataList(String serverName, ContentList list) {
    	// The layout is made visible and re-measured each time a list is set.
    	setVisibility(View.VISIBLE);
    	requestLayout();
    	
    	// Only a different list is stopped, so rebinding the same list keeps it running.
    	if(mContentList!=null && mContentList!=list) {
    		mContentList.stop();
    	}
    	
    	Log.d(TAG, "setDataList serverName:"+serverName+" list:"+list);
    	
    	mServerName = serverName;
    	setPathViewString(mServerName);
    	
    	mContentList = list;
    	
    	mBaseAdapter.bind(mListView, mContentList);
    	
    	// setListEvent() skips a null list, so list may be null here. The spacer is then shown by
    	// the last branch below.
    	setListEvent();
    	
    	if(list != null && list.getServerItem() != null) {
    		// The name comparison ignores case, so a serverName equal to the my Woon ID string
    		// shows the spacer even when the server item is not of the Woon type.
    		if(list.getServerItem().getType() == AppDataDefine.ItemServerWoon ||
    				(serverName != null && serverName.compareToIgnoreCase(getResources().getString(R.string.str_my_woon_id_id)) == 0)){
    			mContentsPathMarginTopView.setVisibility(View.VISIBLE);
    		}
    		else{
    			mContentsPathMarginTopView.setVisibility(View.GONE);
    		}
    	}
    	else{
    		mContentsPathMarginTopView.setVisibility(View.VISIBLE);
    	}
    }
    
    public void setQueryOption() {
    	if(mContentList != null){
    		mContentList.setQueryOptions(mQueryOption);
    		// Does nothing with no list bound. The root's contents arrive later through
    		// onListChanged.
    		mContentList.openRoot();
    	}
    }
    
    public void setMultiSelected(boolean mode){
    	// The null check lets this run before initialize() without failing.
    	if(mBaseAdapter != null)
    		mBaseAdapter.setMultiSelected(mode);
    }
    
    public void setMultiPlay(boolean mode){
    	if(mBaseAdapter != null)
    		mBaseAdapter.setMultiPlay(mode);
    }
    
    public int getMultiFunctionality(){
    	return mBaseAdapter.getMultiFunctionality();
    }
    
    public SelectionList getSelectionList(){
    	return mBaseAdapter.getSelectionList();
    }
    
    public void removeSelectionList(){
    	// The selection is cleared first and the list redrawn, so the cleared checks disappear.
    	mBaseAdapter.removeSelectList();
    	refreshView();
    }
    
    public void refreshView(){
    	// Only redraws from the data the list already holds. refreshData() reloads the data
    	// instead, and its result comes back through onListChanged.
    	mBaseAdapter.refreshList();
    }
    
    public void refreshData(){
    	// Requires a bound list, since a null mContentList throws here.
    	mContentList.refresh();		
    }
    
    public Handler getRefreshHandler(){
    	return mBaseAdapter.getRefreshHandler();
    }
    
    /* ------------------------------------------------------ */
    // Path
    /* ------------------------------------------------------ */
    private void setPathViewString(String path){
    	mPathView.setText(path);
    	// The marquee settings are posted so they run after the current message, once the new text
    	// is set. Only a path longer than PATH_MAX_LENGTH is selected, so only it scrolls.
    	mPathView.post(new Runnable(){

			@Override
			public void run() {
				mPathView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				mPathView.setSelected(mPathView.length() > PATH_MAX_LENGTH);
				mPathView.setSingleLine(true);
				mPathView.setMarqueeRepeatLimit(-1);	//Infinite loop
			}
    		
    	});
    }
    
    private String getPathViewString(){
    	return mPathView.getText().toString();
    }
    
    public void setPathViewRightMargin(int rightMargin){
    	// Does nothing before initialize() has found the path view.
    	if(mPathView == null)
    		return;
    	
    	// The margin never goes below 8 dp. A request of 4 dp, converted to pixels, is raised to
    	// the pixel value of 8 dp.
    	if(rightMargin < AppConfig.dpToPx(mCtx, 8.0F)){
    		rightMargin = AppConfig.dpToPx(mCtx, 8.0F);
    	}
    	
    	// The cast assumes the path view sits in a RelativeLayout. Any other parent would make
    	// this throw ClassCastException.
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPathView.getLayoutParams();
    	params.rightMargin = rightMargin;
    	mPathView.setLayoutParams(params);
    }
    
    /* ------------------------------------------------------ */
    // Loading
    /* ------------------------------------------------------ */
    public void startLoading() {
    	mNoDataLayout.setVisibility(View.INVISIBLE);
    	mLoadingProgress.START();
    }
    public void stopLoading(boolean listAvailable) {
    	mLoadingProgress.STOP();
    	if(listAvailable==false){
    		// The empty message follows the filter read statically from QueryOption, not from
    		// mQueryOption. Music and video filters each get their own message, and every other
    		// filter gets a generic one.
    		if(QueryOption.getFilter() == QueryOption.FilterMusic)
    			mNoDataTextView.setText(getResources().getString(R.string.str_mesg_3342_id));
    		else if(QueryOption.getFilter() == QueryOption.FilterVideo)
    			mNoDataTextView.setText(getResources().getString(R.string.str_mesg_3338_id));
    		else
    			mNoDataTextView.setText(getResources().getString(R.string.str_mobile_0076_id));
    		
    		// The list is hidden when empty so only the message shows, and is made visible again
    		// when data exists.
    		mListView.setVisibility(View.INVISIBLE);
    		mNoDataLayout.setVisibility(View.VISIBLE);
    	}else{
    		mListView.setVisibility(View.VISIBLE);
    		mNoDataLayout.setVisibility(View.INVISIBLE);
    	}
    	
    }
    
    /* ------------------------------------------------------ */
    // Event
    /* ------------------------------------------------------ */
   
    private void getControlEvent(){
    	mNoDataLayout = (RelativeLayout)findViewById(R.id.content_not_found_layout);
    	mNoDataView = findViewById(R.id.content_not_found_view);
    	mNoDataTextView = (TextView)findViewById(R.id.content_not_found_txt);
    	mLoadingProgress = (HuProgressBarLarge)findViewById(R.id.content_loading_layout);
    	mContentsPathMarginTopView = findViewById(R.id.contents_path_txt_layout_margintop_formywoonid);
    }
    
    
    private void setListEvent(){
    	// With no list bound, no listener is installed and no change callbacks arrive.
    	if(mContentList != null){
    		mContentList.setEventListener(new ListEventListener(){

				@Override
    			public void onListChanged(int mode, int ret) {
    				if(mLayoutClickEventListener != null)
    					mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.FINISH_GET_CONTENT, LAYOUT_ID, HuMediaPlayerContentsListLayout.this, ret, null);
    				// A result code of 5 shows a one-button message whose click handler does
    				// nothing, so it only informs. The refresh below still runs.
    				if(ret == 5){
    					MessageDialog_OneButton dialog = new MessageDialog_OneButton(mCtx);
    	    			dialog.setDialogEvent(new HuDialogClickListener(){
    						@Override
    						public void onDialogClick(boolean value) {}
    	    				
    	    			});
    	    			dialog.showDialog(getResources().getString(R.string.str_mesg_904_id));
    				}
    				
    				refreshView();
    				
    				// The old path is read before the new one is set, so a folder change can be
    				// detected. Scrolling returns to the top only when the path changed, such as
    				// after opening a subfolder, and not on a reload of the same folder.
    				String prePath = getPathViewString();
    				String curPath = mServerName+mContentList.getCurrentFolderPath();		                
	                setPathViewString(curPath);
	                if(!(prePath.equals(curPath)) && mListView.getChildCount() > 0)
	                	mListView.setSelection(0);
	                // The marquee selection is also applied here right away, using the same length
	                // rule as the runnable posted by setPathViewString().
	                if(mPathView.length() > PATH_MAX_LENGTH){
	                	mPathView.setSelected(true);
	                }
	                else{
	                	mPathView.setSelected(false);
	                }
    			}

    		});
    	}
    }
    
    private void setControlEvent(){
    	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The list position indexes the content list directly, so adapter positions must
				// line up with list items.
				ContentItem item = (ContentItem)mContentList.getItem(pos);
				
				if(item != null){
					// Folders are checked first, then the go-up entry. Anything else is handled as
					// a media file.
					if(item.isFolder()){
						// The spinner starts before the folder or parent opens, and onListChanged
						// reports when loading ends.
						startLoading();
    		    		mContentList.openList(pos);
    		    	}else if(item.getType() == AppDataDefine.ItemContentGoUp){
    		    		// "previous" entry: go up one level
    		    		startLoading();
    		    		mContentList.openParent();
    		    	}else{
    		    		// Only items of the local content type count as local. That flag is passed
    		    		// to isDirectPlayable().
    		    		boolean isLocalServer = false;
    		    		if(item.getType() == AppDataDefine.ItemContentLocal)
    		    			isLocalServer = true;

						// An item counts as playable in-app if it can be played directly or
						// through transcoding.
						boolean isPlayable = item.isDirectPlayable(isLocalServer) || item.isTranscodePlayable();
	    		    		switch(item.getMediaType()){
	    		    		case AppDataDefine.ItemClassVideo:
	    		    			if(isPlayable) {
	    		    				// The FFmpeg-based player is used when AppConfig enables it,
	    		    				// and the standard video player otherwise.
	    		    				if(AppConfig.getSharedInstance().isFFMpegEnable()) {
	    		    					HuMediaPlayerFFVideoPlayer.startActivity(mCtx, mContentList, pos);
	    		    				}else {
	    		    					HuMediaPlayerVideoPlayer.startActivity(mCtx, mContentList, pos);
	    		    				}
	    		    			}else {
	    		    				try{
	    		    					Intent videoLinkInent = new Intent(Intent.ACTION_VIEW);
	    		    					videoLinkInent.setDataAndType(Uri.parse(item.getMediaUrl()),"video/*");
	    		    					mCtx.startActivity(videoLinkInent);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
	    		    			}
	    		    			break;
	    		    		case AppDataDefine.ItemClassMusic:
	    		    			// Music and photos that are not playable, and media types with no
	    		    			// case here, do nothing on a tap.
	    		    			if(isPlayable)
	    		    				HuMediaPlayerAudioPlayer.startActivityForConentItem(mCtx, mContentList, pos);
	    		    			break;
	    		    		case AppDataDefine.ItemClassPhoto:
	    		    			if(isPlayable)
	    		    				HuMediaPlayerPhotoPlayer.startActivity(mCtx, mContentList, pos);
	    		    			break;
	    		    		}
    		    	}
				}
			}
		});
		    	
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
				ContentItem item = (ContentItem)mContentList.getItem(pos);
				
				if(item != null){
					
					if(item.isFolder()){
						// Inside this folder branch isFolder() is true, so the last clause reduces
						// to isEditable(). The menu therefore opens only for an editable folder of
						// the Hms or HmsDms type, and short-circuiting runs the cast only after
						// that type check passes.
						if(item.getType() != AppDataDefine.ItemContentDlna && item.getType() != AppDataDefine.ItemContentWoon
							&& (item.getType() == AppDataDefine.ItemContentHms || item.getType() == AppDataDefine.ItemContentHmsDms)
							&& (((WoonContentItem)item).isEditable() || !item.isFolder())) {
							HuFolderMenuDialog dialog = new HuFolderMenuDialog(mCtx, item);
							dialog.showDialog(item.getTitle());
						}
					}
					else{
						// The go-up entry gets no menu, but the long press is still consumed.
						if(item.getType() == AppDataDefine.ItemContentGoUp)
							return true;
						if(item.getType() == AppDataDefine.ItemContentWoonId) {
							HuWoonIdMenuDialog dialog = new HuWoonIdMenuDialog(mCtx);
							dialog.setDialogClickEvent(new HuWoonIdMenuDialog.DialogEvent(){
								@Override
								public void onDialogClickEvent(boolean localOff) {
									// Any choice in the Woon ID menu reloads the list, whatever
									// localOff is.
									refreshData();
								}
							});
							dialog.showDialog(item);
						}
						else {
							HuFileMenuDialog dialog = new HuFileMenuDialog(mCtx);
							dialog.setDialogClickEvent(new HuFileMenuDialog.DialogEvent(){
								@Override
								public void onDialogClickEvent(int which) {
									// After any file menu choice the list reloads, and
									// onListChanged then redraws it.
									mContentList.refresh();
								}
							});
							dialog.showDialog(item);
						}
					}
				}
				// Returning true consumes the long press, even for a null item, so the item click
				// handler does not also fire.
				return true;
			}
		});
		
		mBaseAdapter.setAdapterEventListener(new HuMediaPlayerAdapterEventListener(){

			@Override
			public void onEvent(int msgId, int lParam, int wParam) {
				// Messages are logged and translated only when a listener is set. CHECK_CLICKED
				// becomes MULTIPLE_SELECT_CHANGED, CREATE_MY_WOON_ID becomes ADD_MY_WOON_ID, and
				// any other message is dropped after logging.
				if(mLayoutClickEventListener != null) {
					
					Log.d(TAG, "____BaseAdapter eventListener : "+msgId+" ("+wParam+")");
					
					if(msgId == HuMediaPlayerAdapterEventListener.CHECK_CLICKED)
						mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.MULTIPLE_SELECT_CHANGED, LAYOUT_ID, HuMediaPlayerContentsListLayout.this, 0, null);
					else if(msgId == HuMediaPlayerAdapterEventListener.CREATE_MY_WOON_ID)
						mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.ADD_MY_WOON_ID, LAYOUT_ID, HuMediaPlayerContentsListLayout.this, 0, null);
				}
					
			}
			
		});
    }

    public int getMediaType(){
    	return mMediaType;
    }
    
    
}
