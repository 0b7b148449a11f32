/*
 * Builds and fills one row of a media content list. The constructor inflates a layout once and
 * tags its root with this holder, so that getViewInfo can find the holder again from any view
 * inside the row. setLayout handles browse rows and setLayoutSearch handles search rows; each
 * reads a content item and sets the row's title, info line, thumbnail, text colors, menu button
 * and check box. setSelectedLayout applies the same kind of data to a separate device-list view.
 * Thumbnails are requested from the shared ImageDownloader, with a default drawable chosen by
 * getThumbnail, which, like setLayoutId, also reads the global QueryOption filter. Check box
 * changes and menu taps are reported to one registered OnItemClicked listener, together with the
 * row position stored in the tapped view's tag.
 */
package com.welvavik.mobile.mediaplayer.widget.itemview;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.SearchStaticItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsShareItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;
import com.welvavik.mobile.mediaplayer.thumbnail.ImageDownloader;
import com.welvavik.mobile.mediaplayer.widget.HuListViewButtonLayout;
import com.welvavik.mobile.mediaplayerphone.R;

import java.text.DecimalFormat;

public class ContentListItemView {
	/**
	 * Callback for the row controls. action is ACTION_CHECK or ACTION_MENU. checked carries the
	 * new check state for ACTION_CHECK and is always false for menu taps. pos is the position last
	 * stored in the control's tag by getCheckBox or getMenuView.
	 */
	public interface OnItemClicked {
		public void onItemClicked(int action, boolean checked, int pos);
	}
	
	public static final int ACTION_CHECK = 1;
	public static final int ACTION_MENU = 2;
	private Context mCtx;
	private LayoutInflater mInflater;
	private View mView;
	/**
	 * The constructor always replaces this value with its resId argument. getThumbnail,
	 * setLayoutSearch and setLayout compare it against specific layout ids.
	 */
	private int mLayoutId = R.layout.mp_itemview_contentlist_default;
	/**
	 * Set through setPlayState. In setLayout it makes the play indicator visible only for music
	 * items when multi-select and multi-play mode are both on.
	 */
	private boolean mPlayPositionExist = false;

	private String TAG = ContentListItemView.class.getSimpleName();
	/**
	 * Holds the cursor from the most recent getVideoId call. That call obtains it with
	 * managedQuery, which hands the cursor's lifecycle to the activity.
	 */
	Cursor mVideoCursor;

	/**
	 * Projection for the media-store query in getVideoId. Only the _ID column is read back.
	 */
	String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.SIZE,
		MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION,
		MediaStore.Video.Media.DATE_ADDED,
		MediaStore.Video.Media.RESOLUTION};

	public ContentListItemView(Context ctx, int resId) {
		mCtx = ctx;
		mLayoutId = resId;
		mInflater = ((LayoutInflater) mCtx
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The layout is inflated with no parent, so the root stays detached until a list adapter
		// or other caller attaches it.
		mView = mInflater.inflate(
			mLayoutId, 
			null);
		// Lets getViewInfo map any view in this row back to the holder. Calling setTag on the root
		// from elsewhere would break that lookup.
		mView.setTag(this);
	}
	
	public void setPlayState(boolean exist){ 
		mPlayPositionExist = exist; 
	}
	
	public void setClickable(boolean clickable){
		mView.setClickable(clickable);
	}
	
	/**
	 * Walks from the given view up through its parents and returns the first tag that is a
	 * ContentListItemView, or null when the chain ends without one. For example, a tapped check
	 * box carries an Integer tag, so the walk continues up to the row root and returns its holder.
	 */
	public static ContentListItemView getViewInfo(View view) {
		while(view != null) {
			Object tag = view.getTag();
			if(tag != null && 
				tag instanceof ContentListItemView) {
				return (ContentListItemView)tag;
			}
			view = (View)view.getParent();
		}
		return null;
	}
	
	public int getResId() {
		return mLayoutId;
	}
	public View getView() {
		return mView;
	}

	/**
	 * Each of these lookups runs findViewById on every call; nothing is cached.
	 */
	private TextView getTitleView() {
		return (TextView)mView.findViewById(R.id.itemview_contentlist_title_txt);
	}

	private TextView getCountView() {
		return (TextView)mView.findViewById(R.id.itemview_contentlist_count_txt);
	}

	private TextView getInfoView() {
		return (TextView)mView.findViewById(R.id.itemview_contentlist_file_info_txt);
	}
	private ImageView getThumbnailFrame() {
		return (ImageView)mView.findViewById(R.id.itemview_contentlist_thumb_frame);
	}
	private FrameLayout getThumbnailDimFrame() {
		return (FrameLayout)mView.findViewById(R.id.itemview_contentlist_thumb_dim);
	}
	
	/**
	 * Resets the frame background to the file-frame drawable on every call. setLayout then
	 * overrides it with transparent once it has an item.
	 */
	private View getThumbnailViewLayout() {
		View view = mView.findViewById(R.id.itemview_contentlist_thumbnail_img_layout);
		view.setBackgroundResource(R.drawable.mpapp_d_img_thumb_file_01);
		return view;
	}
	/**
	 * Each call also clears the image and paints a white background. Callers therefore fetch it
	 * before handing it to the downloader, never after.
	 */
	private ImageView getThumbnailView() {
		ImageView view = (ImageView)mView.findViewById(R.id.itemview_contentlist_thumbnail_img);
		view.setBackgroundColor(Color.rgb(255, 255, 255));
		view.setImageBitmap(null);
		return view;
	}
	
	public View getPlayIndicatorView() {
		return mView.findViewById(R.id.itemview_contentlist_play_indicator);
	}
	
	/**
	 * Stores pos in the tag and replaces the listener on every call. setLayout calls this several
	 * times for the same row. The listener reads the position from the tag when the event fires,
	 * so a recycled row reports its current position.
	 */
	public CheckBox getCheckBox(int pos) {
		CheckBox chk = (CheckBox)mView.findViewById(R.id.itemview_contentlist_file_indicator_check);
		chk.setTag(pos);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Check changes that happen before setCheckedListener is called are dropped.
				if(mCheckedListener != null) {
					Integer pos = (Integer)buttonView.getTag();
					mCheckedListener.onItemClicked(ACTION_CHECK, isChecked, pos);
				}
			}
		});
		return chk;
	}
	
	/**
	 * Same tag-and-listener pattern as getCheckBox, but it reports ACTION_MENU with checked fixed
	 * to false.
	 */
	public View getMenuView(int pos) {
		HuListViewButtonLayout m = (HuListViewButtonLayout)mView.findViewById(R.id.itemview_contentlist_file_indicator_menu);
		m.setTag(pos);
		m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCheckedListener != null && v!= null) {
					Integer pos = (Integer)v.getTag();
					mCheckedListener.onItemClicked(ACTION_MENU, false, pos);
				}
			}
			
		});
		return m;
	}

	/**
	 * Maps an item class code to a default thumbnail drawable. For ItemClassFile the choice
	 * follows the global filter: under FilterMusic it returns the music 02_02 drawable, and with
	 * no matching filter the file 02_02 drawable. Every branch for ItemClassVideo yields
	 * video_02_01. setLayout also passes item.getType() for WoonId items, which matches the
	 * ItemContentWoonId case. Any unmatched code falls back to file_02_01.
	 */
	public int getThumbnail(int Class){
		
		int nReturn;
		
		switch (Class) {
		case AppDataDefine.ItemClassFile:
			if(QueryOption.getFilter() == QueryOption.FilterVideo) nReturn = R.drawable.mpapp_img_default_video_02_02;
			else if(QueryOption.getFilter() == QueryOption.FilterMusic) nReturn = R.drawable.mpapp_img_default_music_02_02;
			else if(QueryOption.getFilter() == QueryOption.FilterPhoto) nReturn = R.drawable.mpapp_img_default_photo_02_02;
			else
				nReturn = R.drawable.mpapp_img_default_file_02_02;
			break;
		case AppDataDefine.ItemClassVideo:
			if(QueryOption.getFilter() == QueryOption.FilterVideo){
		        if(mLayoutId != R.layout.mp_itemview_searchlist_file){
		        	nReturn = R.drawable.mpapp_img_default_video_02_01;
		        }else{
		        	nReturn = R.drawable.mpapp_img_default_video_02_01;
		        }
			}
			else nReturn = R.drawable.mpapp_img_default_video_02_01;
			break;
		case AppDataDefine.ItemClassMusic:
			nReturn = R.drawable.mpapp_img_default_music_02_01;
			break;
		case AppDataDefine.ItemClassPhoto:
			nReturn = R.drawable.mpapp_img_default_photo_02_01;
			break;
		case AppDataDefine.ItemContentWoonId:
			nReturn = R.drawable.mpapp_img_default_woonid;
			break;
			
		default:
			nReturn = R.drawable.mpapp_img_default_file_02_01;
			break;
		}
		
		return nReturn;
	}
	
	/**
	 * Hands the thumbnail's unique URL (used as key) and its fetch URL to the shared
	 * ImageDownloader along with the default drawable. A null content passes empty strings for
	 * both; folder and local rows use that path.
	 */
	private void getBitmapThumbnailWithDefault(ContentItem content, ImageView targetView, int default_res) {
		if(content != null) {
			String uri = content.getThumbnailUrl();
			String key = content.getThumbnailUniqueUrl();
			ImageDownloader.getInstance().downloadWithDefault(key, uri, targetView, default_res);
		} else {
			ImageDownloader.getInstance().downloadWithDefault("", "", targetView, default_res);
		}
	}
	
	
	/**
	 * Only Type 1 does any work; every other value, including 2, returns null. For Type 1 the
	 * video id is looked up by title, and the media store is asked for its MICRO_KIND thumbnail.
	 * When no title matches, getVideoId yields -1 and that id is passed on.
	 */
	public Bitmap getThumbBitmap(int Type, ContentItem contentItem)
	{
		if( Type == 2)
			return null;
		
		if( Type == 1) {
			Bitmap bmp = null;
			// The context from AppConfig must be an Activity, because getVideoId casts it.
			Context context = AppConfig.getSharedInstance().getContext();
			ContentResolver crThumb = context.getContentResolver();
			long videoId = getVideoId(contentItem);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 1 decodes without downsampling.
			options.inSampleSize = 1;
			bmp = MediaStore.Video.Thumbnails.getThumbnail(crThumb, videoId, MediaStore.Images.Thumbnails.MICRO_KIND, options);
			return bmp == null ? null: bmp;
		}
		return null;
	}
	
	// Id of the first video in the external media store whose title or display name is the
	// item's title, or -1
	private long getVideoId(ContentItem contentItem) {
		
		// Stays -1 when the query returns null or matches no rows.
		long nRetID = -1;
		
		Activity ac = (Activity) AppConfig.getSharedInstance().getContext();
		// The title is bound twice, so a video matches when either its TITLE or its DISPLAY_NAME
		// equals it. The ? placeholders keep the title out of the SQL text.
		mVideoCursor = ac.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
				MediaStore.Video.Media.TITLE + "=? OR " + MediaStore.Video.Media.DISPLAY_NAME + "=?",
				new String[] { contentItem.getTitle(), contentItem.getTitle() }, null);
		if(mVideoCursor != null)
			mVideoCursor.getCount();
		
		if(mVideoCursor != null && mVideoCursor.moveToFirst()){
			// The variable first holds the column index and is then overwritten with the id value
			// from the first row. For example, index 0 becomes id 57.
			nRetID = mVideoCursor.getColumnIndex(MediaStore.Video.Media._ID);
			nRetID = mVideoCursor.getInt((int)nRetID);
		}
		
		return nRetID;
	}
	
	/**
	 * Static, and contentItem is not read. It returns the video-file layout only under FilterVideo
	 * and the default layout for every other filter.
	 */
	public static int setLayoutId(ContentItem contentItem) {
		int layoutId = R.layout.mp_itemview_contentlist_default;
		if(QueryOption.getFilter() == QueryOption.FilterVideo){
			layoutId = R.layout.mp_itemview_contentlist_video_file;
		}
		else if(QueryOption.getFilter() == QueryOption.FilterMusic){
			layoutId = R.layout.mp_itemview_contentlist_default;
		}
		else if(QueryOption.getFilter() == QueryOption.FilterPhoto){
			layoutId = R.layout.mp_itemview_contentlist_default;
		}
		else if(QueryOption.getFilter() == QueryOption.FilterAll){
			layoutId = R.layout.mp_itemview_contentlist_default;
		}
		else {
			layoutId = R.layout.mp_itemview_contentlist_default;
		}
		return layoutId;
	}
	
	public void setLayoutSearch(int position, View row, Item item, boolean bLocalContentSearch) {
		TextView title = getTitleView();
		// WoonId items show their ID rather than a title; every other type shows its title.
		if(title != null && item != null){
			if(item.getType() == AppDataDefine.ItemContentWoonId) title.setText(item.getID());
			else
				title.setText(item.getTitle());
		}
		TextView count = getCountView();
		// The count is filled only for the search-header layout. There the item must be a
		// SearchStaticItem, or the cast throws. A negative count is shown as 0.
		if(count != null && (mLayoutId == R.layout.mp_itemview_searchlist_header)){
			int itemCount = ((SearchStaticItem) item).getCount();
			
			if(itemCount < 0)
				itemCount = 0;
			count.setText(itemCount+"");
		}
		
			
		if(!bLocalContentSearch) { // Search Content Item 
			// Non-local search items must be ContentItem instances. The info line is always hidden
			// in this mode.
			ContentItem contentItem = (ContentItem) item;
			//객체 아이템 설정 처리..
			TextView info = getInfoView();
			if(info != null){
				info.setVisibility(View.GONE);
			}
			ImageView thumbnail = getThumbnailView();
			if(thumbnail != null && contentItem != null){
				// Folders, go-up entries and folder-class media all get the go-up selector as
				// their only image.
				if(contentItem.isFolder() || contentItem.getType() == AppDataDefine.ItemContentGoUp
						|| contentItem.getMediaType() == AppDataDefine.ItemClassFolder)
				{
					getBitmapThumbnailWithDefault(null, thumbnail, R.drawable.selector_icon_contents_folder_go_up);
				} else {
					getBitmapThumbnailWithDefault(contentItem, thumbnail, getThumbnail(contentItem.getMediaType()));
					
					// bHDN is true only for local items and changes how isDirectPlayable judges
					// the item.
					boolean bHDN = false;
					if(item.getType() == AppDataDefine.ItemContentLocal) {
						bHDN = true;
					}

					View menu = getMenuView(position);
					if(AppDataDefine.ItemContentGoUp == item.getType()) menu.setVisibility(View.INVISIBLE);
					else
						menu.setVisibility(View.VISIBLE);
					
					// Items that can be neither played directly nor transcoded, other than WoonId
					// items, are greyed out: title in grey 180 and info in grey 200. Otherwise the
					// selector color lists restore normal colors.
					if(!contentItem.isDirectPlayable(bHDN) && 
						!contentItem.isTranscodePlayable() && 
						contentItem.getType() != AppDataDefine.ItemContentWoonId) {
						getTitleView().setTextColor(Color.rgb(180, 180, 180));
						getInfoView().setTextColor(Color.rgb(200, 200, 200));
					} else {
						getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_title));
						getInfoView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_info));
					}
				}
			}
		}
	}
	
	
	
	/**
	 * Binds a browse row in this order: thumbnail, title, info text, colors and visibility, menu,
	 * multi-select controls. row is not read. A null item leaves "Loading.." and ".."
	 * placeholders.
	 */
	public void setLayout(int position, View row, ContentItem item, boolean bMultiSelectMode, boolean multiPlayMode) {
		View thbFrame = getThumbnailViewLayout();
		ImageView thbnail = getThumbnailView();
		if(thbFrame != null && thbnail != null && item != null) {
			// Replaces the frame drawable that getThumbnailViewLayout just applied.
			thbFrame.setBackgroundColor(Color.TRANSPARENT);
			
			// Folder and go-up rows use selector drawables as the background instead of a
			// downloaded image.
			if(item.isFolder() || item.getType() == AppDataDefine.ItemContentGoUp) {
				thbFrame.setBackgroundColor(Color.TRANSPARENT);
			
				if(item.getType() == AppDataDefine.ItemContentGoUp)
				{
					thbnail.setBackgroundResource(R.drawable.selector_icon_contents_folder_go_up);
				}
				else {
					thbnail.setBackgroundResource(R.drawable.selector_icon_contents_folder);
				}
			} else {
				// Local items never download and show only the default for their media type.
				// WoonId items choose their default by type instead of by media type.
				if(item.getType() == AppDataDefine.ItemContentLocal) {
					getBitmapThumbnailWithDefault(null, thbnail, getThumbnail(item.getMediaType()));
				} else if(item.getType() == AppDataDefine.ItemContentWoonId) {
					getBitmapThumbnailWithDefault(item, thbnail, getThumbnail(item.getType()));
				} else {
					getBitmapThumbnailWithDefault(item, thbnail, getThumbnail(item.getMediaType()));
				}
			}
		}
		TextView title = getTitleView();
		if(title != null && item != null){
			if(item.getType() == AppDataDefine.ItemContentWoonId) {
				title.setText(item.getID());
			} else {
			if(MimetypeTable.isIncludeExtension(item.getTitle()) ||
					item.getMediaType() == AppDataDefine.ItemClassFolder ||
					item.getType() == AppDataDefine.ItemContentGoUp ||
					item.getType() == AppDataDefine.ItemContentLocal){
					title.setText(item.getTitle());
				}
				else
				{
					title.setText(item.getTitle());
				}
				
				//item type bold
				if(item.getMediaType() == AppDataDefine.ItemClassFolder ||
					item.getType() == AppDataDefine.ItemContentGoUp){
					title.setTypeface(null, Typeface.BOLD);
				}
				else{
					title.setTypeface(null, Typeface.NORMAL);
				}
			}
		}
		else{
			if(title != null)
				title.setText("Loading..");
		}
		
		TextView info = getInfoView();
		if(info != null && item != null){
			info.setText(getContentInfo(item));
		} else if(info != null) {
			info.setText("..");
		}

		if(item != null){
			// Folder rows use normal colors, make the root unclickable and hide the info line.
			if(item.isFolder() || item.getType() == AppDataDefine.ItemContentGoUp){
				getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_title));
				getInfoView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_info));
				mView.setClickable(false);
				if(item.getType() == AppDataDefine.ItemContentHms || item.getType() == AppDataDefine.ItemContentHmsDms) {
					if(item.getType() == AppDataDefine.ItemContentLocal) return;
					item.getMediaType();
				}
				getInfoView().setVisibility(View.GONE);
			}
			else{
				// bHDN is true for local and WoonId items.
				boolean bHDN = false;
				if(item.getType() == AppDataDefine.ItemContentLocal ||
						item.getType() == AppDataDefine.ItemContentWoonId) {
					bHDN = true;
					getInfoView().setVisibility(View.GONE);
				} else {
					getInfoView().setVisibility(View.VISIBLE);
				}
				
				if(item.getType() == AppDataDefine.ItemContentHms ||
				   item.getType() == AppDataDefine.ItemContentHmsDms) {
					QueryOption.getFilter();
				}
				// This overrides the visibility set just above: the info line ends up shown only
				// for non-local music items.
				if(item.getType() != AppDataDefine.ItemContentLocal &&
						item.getMediaType() == AppDataDefine.ItemClassMusic) {
					getInfoView().setVisibility(View.VISIBLE);
				}
				else getInfoView().setVisibility(View.GONE);
				
				// Same greying rule as in setLayoutSearch.
				if(!item.isDirectPlayable(bHDN) && 
						!item.isTranscodePlayable() && 
						item.getType() != AppDataDefine.ItemContentWoonId) {
					getTitleView().setTextColor(Color.rgb(180, 180, 180));
					getInfoView().setTextColor(Color.rgb(200, 200, 200));
				} else {
					getTitleView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_title));
					getInfoView().setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_contentlist_info));
				}
			}
		}
		
		//menu
		View menu = getMenuView(position);
		// The menu is hidden for go-up rows and for Dlna or Woon folders.
		if(item != null) { 			
			if(item.getType() == AppDataDefine.ItemContentGoUp ||
					(item.isFolder() && item.getType() == AppDataDefine.ItemContentDlna) ||
					(item.isFolder() && item.getType() == AppDataDefine.ItemContentWoon))
			{
				menu.setVisibility(View.INVISIBLE);
			} else {
				menu.setVisibility(View.VISIBLE);
				
				// Items of type Hms or HmsDms must be WoonContentItem, or the cast throws. Folders
				// of these types that are not editable hide the menu.
				if(item.getType() == AppDataDefine.ItemContentHms ||
						item.getType() == AppDataDefine.ItemContentHmsDms) {
					if(!((WoonContentItem) item).isEditable() && item.isFolder()) menu.setVisibility(View.INVISIBLE);
					else
						menu.setVisibility(View.VISIBLE);
				}
			}

			// In multi-play mode neither the menu nor the check box accepts taps. In plain
			// multi-select the check box is tappable and gets the check drawable. Each getCheckBox
			// call re-sets the tag and the listener.
			if(bMultiSelectMode) {
				if(multiPlayMode){
					getMenuView(position).setClickable(false);
					getCheckBox(position).setClickable(false);
				}else{
					getMenuView(position).setClickable(false);
					getCheckBox(position).setClickable(true);
					getCheckBox(position).setButtonDrawable(R.drawable.selector_itemview_content_list_indicator_check);
				}
				
				// The music play indicator is hidden unless a play position exists and multi-play
				// mode is on.
				if(item.getMediaType() == AppDataDefine.ItemClassMusic){
					getPlayIndicatorView().setVisibility(View.INVISIBLE);
					if(mPlayPositionExist && multiPlayMode)
						getPlayIndicatorView().setVisibility(View.VISIBLE);
				}
				getCheckBox(position).setVisibility(View.VISIBLE);
			} else {
				// Outside multi-select the check box is hidden. The play indicator is hidden only
				// on the default layout.
				getMenuView(position).setClickable(true);
				getCheckBox(position).setVisibility(View.INVISIBLE);
				if(mLayoutId == R.layout.mp_itemview_contentlist_default)
					getPlayIndicatorView().setVisibility(View.INVISIBLE);
			}
		}
	}
	
	
	/**
	 * Works on the passed view rather than this holder's root, using device-list ids. That view
	 * must contain the thumbnail and title views, since neither is null-checked. Marking views
	 * selected switches their selector drawables and colors.
	 */
	public void setSelectedLayout(View view, ContentItem item) {
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.itemview_devicelist_item_layout);
		
		View dthbnail = view.findViewById(R.id.itemview_devicelist_device_thumb);
		dthbnail.setSelected(true);
		dthbnail.setBackgroundResource(getThumbnail(item.getMediaType()));
		
		TextView title = (TextView) view.findViewById(R.id.itemview_devicelist_device_txt);
		title.setSelected(true);
		
		if(item.getType() == AppDataDefine.ItemContentWoonId) {
			title.setText(item.getID());
		} else {
		if(MimetypeTable.isIncludeExtension(item.getTitle()) ||
				item.getMediaType() == AppDataDefine.ItemClassFolder ||
				item.getType() == AppDataDefine.ItemContentGoUp ||
				item.getType() == AppDataDefine.ItemContentLocal) { // folder
				title.setText(item.getTitle());
		} else  {
			// Adds an extension to the title, for example "song" and "mp3" give "song.mp3". When
			// the item has no extension, one is looked up from its MIME type.
			if (item.getExtension() != null && item.getExtension().length() > 0) 
				title.setText(item.getTitle() + "." + item.getExtension());
			else {
				String extension = MimetypeTable.getExtensionByMime(item.getMime());
				title.setText(item.getTitle() + "." + extension);
			}
		}
		}

		title.setTextColor(mCtx.getResources().getColorStateList(R.color.select_color_itemview_devicelist_title));
		
		View menu = view.findViewById(R.id.itemview_contentlist_file_indicator_menu);
		// The menu is optional in this view, so it is configured only when present.
		if(menu != null) {
			menu.setSelected(true);
			menu.setBackgroundResource(R.drawable.selector_itemview_content_list_indicator_menu);
		}
	}
	
	/**
	 * Builds the secondary line of text. Video rows show the duration and the date joined by " /
	 * ", or the date alone with a leading space. Music rows show the duration and artist joined
	 * the same way, skipping the literal "null". Photo rows show the formatted size. HmsShareItem
	 * and all other types give an empty string.
	 */
	private String getContentInfo(ContentItem content) {
		String resultinfo = "";

		if(content instanceof HmsShareItem) {
			
			return resultinfo;
		}
		
		if(content.getMediaType() == AppDataDefine.ItemClassVideo) {
			if(content.getDuration() > 0) {
				String duration = formatDuration(content.getDuration());
				// formatDuration returns "00:00:00" for 24 hours or more, so such durations are
				// left out.
				if(!duration.equals("00:00:00")) {
					resultinfo += duration;
				}
			}
			
			String date = content.getDate();
			if(date != null && date.length() > 0 && !date.equals("00-00-00")) {
				if(resultinfo.length() > 0) {
					resultinfo += " / "+ date;
				} else {
					resultinfo += " "+ date;
				}
			}
			
		} else if(content.getMediaType() == AppDataDefine.ItemClassMusic) {
			if(content.getDuration() > 0) {
				String duration = formatDuration(content.getDuration());
				if(!duration.equals("00:00:00")) {
					resultinfo += duration;
				}
			}
			
			String artist = content.getArtist();
			if(artist != null && artist.length() > 0 && !artist.equals("null")) {
				if(resultinfo.length() > 0) {
					resultinfo += " / "+ artist;
				} else {
					resultinfo += artist;
				}
			}
			
		} else if(content.getMediaType() == AppDataDefine.ItemClassPhoto) {
			if(content.getFileSize() > 0) {
				String strFileSize = formatSize(content.getFileSize());
				if(strFileSize != null && !strFileSize.contains("0.00"))
					resultinfo += formatSize(content.getFileSize());
			}
		}
		return resultinfo;
	}
	
    /**
     * Binary units: MB is 1,048,576 bytes and GB is 1,073,741,824 bytes.
     */
    private static final double KB = 1024;
    
    private static final double MB = KB*KB;
    
    private static final double GB = KB*KB*KB;

	/**
	 * Picks the largest unit the size reaches and shows at most two decimals. For example, 1536
	 * gives 1.5KB, 2,621,440 gives 2.5MB and 500 gives 500bytes.
	 */
	public static String formatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		return size >= GB ? df.format(size / GB) + "GB"
				: (size >= MB ? df.format(size / MB) + "MB" : (size >= KB ? df
						.format(size / KB) + "KB" : ((int) size) + "bytes"));
	}
	
	/**
	 * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725
	 * gives sec 5 and min 62, so min_tmp is 2 and hour is 1, producing "01:02:05". Any value of
	 * 86,400 or more returns "00:00:00".
	 */
	public static String formatDuration(long sec) {
		int temp = (int)sec%60;
		int min = (int)sec / 60;

		int sec_tmp = temp;
		int min_tmp = min%60;
		int hour_tmp = min/60;
		
		String str_sec = "";
		String str_min = "";
		String str_hour = "";
		
		if(hour_tmp<10){
			str_hour = "0"+hour_tmp;
		}else{
			str_hour = String.valueOf(hour_tmp);
		}
 		if(min_tmp<10){
			str_min = "0"+min_tmp;
		}else{
			str_min = String.valueOf(min_tmp);
		}
		if(sec_tmp<10){
			str_sec = "0"+sec_tmp;
		}else{
			str_sec =String.valueOf(sec_tmp);
		}

		if(sec < 24*60*60) {
			return (str_hour+":"+str_min+":"+str_sec);
		} else {
			return "00:00:00";
		}
	}
	
	/**
	 * One listener serves both the check box and the menu. The view listeners read this field when
	 * an event fires, so replacing it also affects rows that are already bound.
	 */
	public OnItemClicked mCheckedListener;
	public void setCheckedListener(OnItemClicked listener) {
		mCheckedListener = listener;
	}
}
