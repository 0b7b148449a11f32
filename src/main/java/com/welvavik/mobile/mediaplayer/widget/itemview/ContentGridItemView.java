/*
 * Builds and fills one cell of a content grid. The constructor inflates the given layout and tags
 * the root view with this object, so getViewInfo can find the holder again from any child view by
 * walking up its parents. setLayout binds a ContentItem to the cell in several steps. It starts
 * the thumbnail download, then builds the title text. Next it shows or hides the multi-select
 * checkbox. Last, it sets whether the cell is clickable and whether the dim overlay is visible,
 * both depending on whether the item can be played directly. Checkbox changes are reported through
 * OnItemClicked with the cell position.
 */
package com.welvavik.mobile.mediaplayer.widget.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;
import com.welvavik.mobile.mediaplayer.thumbnail.ImageDownloader;
import com.welvavik.mobile.mediaplayerphone.R;

public class ContentGridItemView  {

	public final static int ACTION_CHECK = 1;
	public final static int ACTION_MENU = 2;
	
	public OnItemClicked mCheckedListener;
	
	private String TAG = ContentGridItemView.class.getSimpleName();
	
	private Context mCtx;
	private LayoutInflater mInflater;
	private View mView;
	/**
	 * This default is always replaced by the layout id passed to the constructor.
	 */
	private int mLayoutId = R.layout.mp_itemview_contentlist_grid_view;
	private int mPosition;
	
	// constructor
	public ContentGridItemView(Context ctx, int resId) {
		mCtx = ctx;
		mLayoutId = resId;
		mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = mInflater.inflate(mLayoutId, null);
		// The tag lets getViewInfo find this holder again from the root view or from any of its
		// children.
		mView.setTag(this);
	}
	
	public void setPosition(int pos) {
		mPosition = pos;
	}
	
	private void setClickable(boolean clickable) {
		mView.setClickable(clickable);
	}

	// get View info tag
	public static ContentGridItemView getViewInfo(View v) {
		// Moves up through the parents until a view tagged with this class is found. It returns
		// null once the parent is no longer a View, as happens at the window root.
		View target = v;
		while (target != null) {
			Object tag = target.getTag();
			if (tag != null && tag instanceof ContentGridItemView) {
				return (ContentGridItemView) tag;
			}
			ViewParent parent = target.getParent();
			target = (parent instanceof View) ? (View) parent : null;
		}
		return null;
	}
	
	// get layout id
	public int getResId() {
		return mLayoutId;
	}
	
	// get current view
	public View getView() {
		return mView;
	}
	
	// get item position
	public int getPosition() {
		return mPosition;
	}
	
	// get title text ui
	public TextView getTitleView() {
		return (TextView)mView.findViewById(R.id.itemview_contentlist_title_txt);
	}
	
	// get thumbnail image ui
	public ImageView getThumbnailView() {
		return (ImageView)mView.findViewById(R.id.itemview_contentlist_thumbnail_img);
	}
	
	public FrameLayout getThumbnailDimFrame() {
		return (FrameLayout)mView.findViewById(R.id.itemview_contentlist_thumb_dim);
	}
	
	// get checkbox view
	public CheckBox getCheckBox(int position) {
		// Each call stores the position in the checkbox tag and replaces its change listener, so a
		// recycled cell reports its current position. For example, after getCheckBox(7), checking
		// the box calls onItemClicked(true, 7).
		CheckBox multiSelectBox = (CheckBox) mView.findViewById(R.id.itemview_contentlist_file_indicator_check);
		multiSelectBox.setTag(position);
		multiSelectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if(mCheckedListener != null) {
					int tag = (Integer)view.getTag();
					mCheckedListener.onItemClicked(isChecked, tag);
				}			
			}		
		});
		
		return multiSelectBox;
	}
	
	// get thumbnail resource
	public int getThumbnail(int itemClass) {
		// Maps an item class to a default drawable. Any unknown class falls back to the photo
		// image.
		int resId = 0;
		switch(itemClass) {
		case AppDataDefine.ItemClassFolder :
			resId = R.drawable.selector_icon_contents_folder;
			break;
		case AppDataDefine.ItemClassVideo :
			if(QueryOption.getFilter() == QueryOption.FilterVideo) {
				resId = R.drawable.mpapp_img_default_video_01_01;
			} else {
				resId = R.drawable.mpapp_img_default_video_01_01;
			}
			break;
		case AppDataDefine.ItemClassMusic :
			resId = R.drawable.mpapp_img_default_music_01_01;
			break;
		case AppDataDefine.ItemClassPhoto :
			resId = R.drawable.mpapp_img_default_photo_01_01;
			break;
		case AppDataDefine.ItemClassFile :
			resId = R.drawable.mpapp_img_default_file_01_01;
			break;
		default :
			resId = R.drawable.mpapp_img_default_photo_01_01;
			break;
		}
			
		return resId;
	}
	
	// bitmap thumbnail
	private void getBitmapThumbnailWithDefault(ContentItem item, ImageView view, int default_resource) {
		if(item == null) {
			ImageDownloader.getInstance().downloadWithDefault("", "", view, default_resource);
		} else {
			ImageDownloader.getInstance().downloadWithDefault(item.getThumbnailUniqueUrl(), item.getThumbnailUrl(), view, default_resource);
		}
	}
	
	/**
	 * Clears the background and bitmap first, so a recycled cell does not briefly show the
	 * previous item's image. A default resource of 0 means no placeholder is shown while the
	 * download runs.
	 */
	private void getBitmapThumbnailWithoutDefault(ContentItem item, ImageView view) {
		view.setBackgroundResource(0);
		view.setImageBitmap(null);
		if(item == null) {
			ImageDownloader.getInstance().downloadWithDefault("", "", view, 0);
		} else {
			ImageDownloader.getInstance().downloadWithDefault(item.getThumbnailUniqueUrl(), item.getThumbnailUrl(), view, 0);
		}
	}
	
	/**
	 * The result does not depend on the item; every item uses the grid layout.
	 */
	public static int setLayoutId(ContentItem item) {	
		return R.layout.mp_itemview_contentlist_grid_view;
	}
	
	// set layout
	public void setLayout(
			int position, 
			View convertView,			
			ContentItem item, 
			boolean multiSelectMode) {
								
		ImageView img = getThumbnailView();		
		if (img != null) {	
			// Null items, folders and go-up entries have no thumbnail of their own, so the
			// download is requested with empty URLs instead.
			if((item == null) ||
					(item.isFolder()) || 
					(item.getType() == AppDataDefine.ItemContentGoUp) ||
					(item.getMediaType() == AppDataDefine.ItemClassFolder)) {
				getBitmapThumbnailWithoutDefault(null, img);
			} else {
				getBitmapThumbnailWithoutDefault(item, img);
			}										
		}
		
		TextView txt = getTitleView();			
		if (txt != null && item != null) {
						
			// Woon id entries show their id instead of a title.
			if(item.getType() == AppDataDefine.ItemContentWoonId) {

				txt.setText(item.getID());
			} else if(MimetypeTable.isIncludeExtension(item.getTitle()) ||
					(item.getMediaType() == AppDataDefine.ItemClassFolder) ||
					(item.getType() == AppDataDefine.ItemContentGoUp) ) {
				
				txt.setText(item.getTitle());
			} else {
			  String extention = null;
			  
				// If the item has no extension, one is derived from its mime type. For example,
				// title "clip" with extension "" and a mime that maps to "mp4" is shown as
				// "clip.mp4".
				if(item.getExtension() == null || item.getExtension().length() <= 0) {
					extention = MimetypeTable.getExtensionByMime(item.getMime());
				} else {
					extention = item.getExtension();
				}
				txt.setText(item.getTitle() + "." + extention);
			}			
		} else if (txt != null) {
			// A null item means the data has not arrived yet.
			txt.setText("Loading..");
		}
						
		// for Multi selected mode
		if(multiSelectMode) {
			getCheckBox(position).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the checkbox's space, so the layout does not shift
			// when multi-select is toggled.
			getCheckBox(position).setVisibility(View.INVISIBLE);
		}
		
		// The item is always checked as a non-local server item.
		boolean isLocalServer = false;
		
		if(item != null) {
			// Directly playable items have the dim overlay hidden and the root made non-clickable.
			// Other items are dimmed and made clickable. The state is left as it was when the item
			// is null.
			if(item.isDirectPlayable(isLocalServer)) {		
				mView.setClickable(false);				
				
				getThumbnailDimFrame().setVisibility(View.GONE);
			} else {
				mView.setClickable(true);
				getThumbnailDimFrame().setVisibility(View.VISIBLE);				
			}
		}
	}
		
	// Checkbox 처리 기능
	public void setCheckedListener(OnItemClicked listener) {
		mCheckedListener = listener;
	}
	
	/**
	 * Receives the new checked state of the checkbox and the position stored in its tag.
	 */
	public interface OnItemClicked {
		void onItemClicked(boolean status, int item);
	}
}
