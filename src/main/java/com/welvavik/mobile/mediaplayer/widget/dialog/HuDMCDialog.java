/*
 * Shows a dialog that lets the user drag the current media item onto a network renderer to play it
 * there. onCreate picks a layout by orientation and binds views and touch and drag handlers. It
 * then creates a RendererManager whose list and single-renderer callbacks feed the two
 * refreshRenderer overloads. These keep the renderers that report playable and are past STATE_INIT
 * in mPlayableRendererList, which backs the ViewPager through MyPagerAdaper. A self-rescheduling
 * handler repeats the renderer search while none is listed, and dropping the content card on a
 * ready, playable renderer page calls startPlay.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.lib.dlna.Metadata;
import com.welvavik.mobile.mediaplayer.lib.dlna.PushServer;
import com.welvavik.mobile.mediaplayer.lib.dlna.Renderer;
import com.welvavik.mobile.mediaplayer.lib.dlna.RendererList;
import com.welvavik.mobile.mediaplayer.lib.dlna.RendererManager;
import com.welvavik.mobile.mediaplayer.lib.dlna.RendererManager.EventRendererListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class HuDMCDialog extends Dialog {
	static final String TAG = HuDMCDialog.class.getSimpleName();
	// class member
	private ContentItem item;
	/**
	 * Position handed to the renderer through setPlayPosition before playback starts; it stays 0
	 * unless setCurrentPlayTime is called first.
	 */
	private int mCurrentTime;
	private ExitEventListener evtListener;
	
	// view control for xml view
	private View mDialogActiveLayout;
	private RelativeLayout mDialogArrowLayout;
	private View mDialogArrowLeft;
	private View mDialogArrowRight;
	private View mDialogLoadingLayout;
	
	private View mDialogInactiveLayout;
	private ViewPager mCanvasViewPager;
	private LinearLayout mCanvasView;
	private RelativeLayout mContentView;
	private TextView mContentTitleView;
	private TextView mNoDetectDescription;
	private TextView mDescription;
	
	private TextView mContentUnderTitleView;
	
	
	private OnPageChangeListener mPageChangeListener;
	/**
	 * Kept the same size as mCanvasView's children, but it holds separate view objects, and the
	 * list refresh binds renderers to these entries rather than to the canvas children.
	 */
	private ArrayList<View> mCanvasViewList = new ArrayList<View>();
	/**
	 * Rebuilt on each list refresh with the views whose renderer is past STATE_INIT and playable;
	 * getCount logs its size, while the page count comes from mPlayableRendererList.
	 */
	private ArrayList<View> mCanvasViewPlayalbeList = new ArrayList<View>();

	private MyPagerAdaper mPagerAdapter;
	
	private RendererManager mRendererManager;
	public Context mContext;

	/**
	 * Seconds between search passes; the handler multiplies it by 1000, so 10 gives a 10000 ms
	 * delay.
	 */
	private int SEARCH_DURATION = 10;
	
	// repeats the renderer search while no renderer has been found
	private Handler mSearchHandler = new Handler() {
		// Counts handled messages. The first one, sent from onCreate, only searches; from the
		// second one, ten seconds later, an empty list also swaps in the inactive layout.
		int searchCount = 0;
	
		@Override
		public void handleMessage(Message msg) {
			searchCount++;
			Log.d(TAG, "mSearchHandler count:"+ mRendererManager.getRendererListCount() + " searchCount:"+searchCount);
			if (mRendererManager.getRendererListCount() == 0) {
				mRendererManager.rendererSearch();
				
				if(searchCount > 1) {
					Log.d(TAG, "DMC InactiveLayout");
					mDialogActiveLayout.setVisibility(View.INVISIBLE);
					mDialogInactiveLayout.setVisibility(View.VISIBLE);
					
					// Returning true consumes every touch on the overlay, so nothing beneath it
					// reacts.
					mDialogInactiveLayout.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
				}
			}
			// Rescheduled on every pass whether or not renderers were found, so the loop keeps
			// running until onStop removes pending messages.
			mSearchHandler.sendEmptyMessageDelayed(0, SEARCH_DURATION*1000);
			super.handleMessage(msg);
		}
	};

	/**
	 * Incremented on every updateRendererView call, so it counts bindings rather than distinct
	 * devices.
	 */
	int deviceCount = 0;
	/**
	 * Backing data for the pager: getCount and instantiateItem read it, and both refreshRenderer
	 * overloads fill it.
	 */
	RendererList mPlayableRendererList = new RendererList();

	public void setCurrentPlayTime(int time) {
		mCurrentTime = time;
	}

	/**
	 * Only stores its arguments; views and the renderer manager are set up in onCreate, which
	 * Dialog runs on the first show.
	 */
	public HuDMCDialog(Context context, ContentItem item, ExitEventListener evt) {
		super(context);
		this.mContext = context;
		this.item = item;
		this.evtListener = evt;
	}

	public void showDialog() {
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.mp_dialog_dmc_landscape);
		} else {
			setContentView(R.layout.mp_dialog_dmc);
		}

		// getControlByXml must run before setControlEvent, which uses the content view, arrows and
		// pager it binds.
		getControlByXml();
		setControlEvent();

		mRendererManager = new RendererManager();
		mRendererManager.setEventRendererListener(new EventRendererListener() {
			// The first onChangeRenderList call is ignored; each later one rebuilds the pages
			// through refreshRenderer and notifies the adapter.
			boolean isFistCall = true;

			@Override
			public void onChangeRenderList(RendererList rendererList) {
				if(!isFistCall)
				{
					refreshRenderer(rendererList);
					if(mPagerAdapter != null)
					{
						mPagerAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					isFistCall = false;
				}
				
			}

			@Override
			public void onChangeRender(Renderer renderer) {
				refreshRenderer(renderer);
			}
		});

		// The listener is registered before this, so any callback raised during initilize reaches
		// it; the search loop starts only after the manager is initialized with the item's MIME
		// type.
		mRendererManager.initilize(item.getMime());
		mSearchHandler.sendEmptyMessage(0);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Shuts down the renderer manager before the search loop is stopped.
		mRendererManager.finalize();

		mSearchHandler.removeMessages(0);
		// Nulled only after its queue is cleared, because the loop's own reschedule goes through
		// this field.
		mSearchHandler = null;
		
		// Reports 0 on every stop, whether the dialog was closed by the exit button, the OK button
		// or otherwise.
		if(evtListener != null)
			evtListener.onResult(0);
	}

	public void getControlByXml() {
		mDialogActiveLayout = findViewById(R.id.dialog_dmc_layout_active);

		// Size.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// In landscape only, the window is fixed to 398 by 333 dp converted to pixels;
			// portrait keeps the layout's own size.
			int width = AppConfig.dpToPx(mContext, 398);
			int height = AppConfig.dpToPx(mContext, 333);

			getWindow().setLayout(width, height);
		}

		mDialogArrowLayout = (RelativeLayout) findViewById(R.id.dialog_dmc_arrow_layout);
		mDialogArrowLeft = findViewById(R.id.dialog_dmc_arrow_left);
		mDialogArrowRight = findViewById(R.id.dialog_dmc_arrow_right);
		mDialogLoadingLayout = (RelativeLayout) findViewById(R.id.dialog_dmc_loading_layout);
		
		mDialogInactiveLayout = findViewById(R.id.dialog_dmc_layout_inactive);
		mCanvasView = (LinearLayout) findViewById(R.id.dialog_dmc_canvas);
		mCanvasViewPager = (ViewPager) findViewById(R.id.dialog_dmc_canvas_viewpager);

		// Attached before the renderer manager exists, so the pager starts empty while
		// mPlayableRendererList has no entries.
		mPagerAdapter = new MyPagerAdaper();
		mCanvasViewPager.setAdapter(mPagerAdapter);
		
		mContentView = (RelativeLayout) findViewById(R.id.dialog_dmc_content_view);
		mContentTitleView = (TextView) findViewById(R.id.dialog_dmc_content_title);
		mContentUnderTitleView = (TextView) findViewById(R.id.dialog_dmc_content_title_under);
		mNoDetectDescription = (TextView) findViewById(R.id.dialog_dmc_no_detect_description);
		mDescription = (TextView) findViewById(R.id.dialog_dmc_content_decription);

		// Both labels get the item title; this is skipped if either one is absent from the chosen
		// layout.
		if (mContentTitleView != null && mContentUnderTitleView != null) {
			mContentTitleView.setText(item.getTitle());
			mContentUnderTitleView.setText(item.getTitle());
		}
		
		// Starts hidden; the search handler or the list refresh shows it when no playable renderer
		// is found.
		mDialogInactiveLayout.setVisibility(View.INVISIBLE);
	}

	private void setControlEvent() {
		View.OnClickListener exitListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HuDMCDialog.this.dismiss();
			}
		};

		Button exitBtn = (Button) findViewById(R.id.dialog_exit_btn);
		Button okBtn = (Button) findViewById(R.id.dialog_ok);

		exitBtn.setOnClickListener(exitListener);
		okBtn.setOnClickListener(exitListener);

		// Any touch on the content card starts a drag, with the touched view as local state and a
		// fixed plain-text clip; the title and background are hidden during the drag and restored
		// at ACTION_DRAG_ENDED below.
		mContentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mContentView.setBackgroundResource(R.drawable.popup_bg_device_02_p);
				ClipData data = ClipData.newPlainText("source", "Media");
				mContentView.startDrag(data, new View.DragShadowBuilder(v), v, 0);
				mContentTitleView.setVisibility(View.INVISIBLE);
				mContentView.setBackgroundDrawable(null);
				return true;
			}
		});

		mContentView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {

				int action = event.getAction();
				// Returning true for every action, including ACTION_DRAG_STARTED, keeps this view
				// receiving the rest of the drag, so ACTION_DRAG_ENDED reaches it and restores the
				// card.
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					break;
				case DragEvent.ACTION_DROP:
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					mContentTitleView.setVisibility(View.VISIBLE);
					mContentView.setBackgroundResource(R.drawable.popup_bg_device_02_p);
					break;
				}
				return true;
			}
		});
		
		View.OnClickListener dialogArrowBntClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamps the target page to 0 .. page count - 1.
				int curPos = mCanvasViewPager.getCurrentItem();
				// Example: with 3 pages, right on page 2 stays on 2, and left on page 1 moves to
				// 0.
				switch(v.getId())
				{
				case R.id.dialog_dmc_arrow_left :
					if(curPos <= 0)
					{
						curPos = 0;
					}
					else
					{
						curPos--;
					}
					mCanvasViewPager.setCurrentItem(curPos);
					break;
				case R.id.dialog_dmc_arrow_right :
					if(curPos >= mPagerAdapter.getCount()-1)
					{
						curPos = mPagerAdapter.getCount()-1;
					}
					else
					{
						curPos++;
					}
					mCanvasViewPager.setCurrentItem(curPos);
					break;
				default :
					Log.e("DEBUG", "dialogArrowBntClickListener default");
					break;
				}
				
				
			}
		};
		
		mDialogArrowLeft.setOnClickListener(dialogArrowBntClickListener);
		mDialogArrowRight.setOnClickListener(dialogArrowBntClickListener);
		
		
		mPageChangeListener = new OnPageChangeListener() {
			@Override
			public void onPageSelected(int postion) {
				// Both arrows are shown first, then the one at an end is hidden. With a single
				// page, position 0 takes the first branch, so only the left arrow is hidden; the
				// arrow layout as a whole is toggled in updateRendererView.
				mDialogArrowLeft.setVisibility(View.VISIBLE);
				mDialogArrowRight.setVisibility(View.VISIBLE);
				if(postion <= 0)
				{
					mDialogArrowLeft.setVisibility(View.INVISIBLE);
					
				}
				else if(postion >= mPagerAdapter.getCount()-1)
				{
					mDialogArrowRight.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
		};
		
		mCanvasViewPager.setOnPageChangeListener(mPageChangeListener);
	}

	private void updateRendererView(View view, Renderer renderer) {
		Log.e("DEBUG", "updateRendererView " + view + "  (" + renderer.getTitle() + ")");
		// The tag lets the drag listener find the renderer on a drop and lets
		// refreshRenderer(Renderer) find the view to update.
		view.setTag(renderer);
		TextView rendererName = (TextView) view.findViewById(R.id.dialog_dmc_renderer_name);
		TextView contentName = (TextView) view.findViewById(R.id.dialog_dmc_renderer_title);

		rendererName.setText(renderer.getTitle());
		contentName.setText(renderer.getPlayingTitle());
		View playableView = view.findViewById(R.id.dialog_dmc_renderer_playable);
		// Ready shows the playable indicator unpressed and busy hides it pressed; any other state
		// leaves the indicator as it was.
		if (renderer.getState() == Renderer.STATE_READY) {
			playableView.setVisibility(View.VISIBLE);
			playableView.setPressed(false);
			switch (renderer.getPlayState()) {
			default:
				break;
			}
		} else if (renderer.getState() == Renderer.STATE_BUSY) {
			playableView.setVisibility(View.INVISIBLE);
			playableView.setPressed(true);
		}
		deviceCount++;

		// The arrows are shown as a group only when the manager reports at least two playable
		// renderers, independent of the pager's own count.
		if(mRendererManager.getPlayableRendererCount() >= 2)
		{
			mDialogArrowLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			mDialogArrowLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Start Playing Item in Renderer
	 * 
	 * @param renderer
	 */
	private void startPlay(Renderer renderer) {
		Log.e(TAG, renderer.getTitle());
		// DLNA items reuse their own URL and metadata. Local items get a URL built by the shared
		// PushServer and generated metadata with an empty thumbnail. Any other type gets generated
		// metadata with the item's thumbnail. Every branch sets the play position before
		// playWithMetadata.
		if(item.getType() == AppDataDefine.ItemContentDlna)
		{
			renderer.setPlayPosition(mCurrentTime);
			renderer.playWithMetadata(item.getMediaUrl(), item.getMetaData(), item.getTitle());
		} else if(item.getType() == AppDataDefine.ItemContentLocal) {

			String url = PushServer.getSharedInstance().createString(item.getMediaUrl(),
					item.getTitle(), item.getMime(), item.getExtension());
			String metadata = Metadata.getMetadata(url, "", item.getTitle(), item.getMime(), "",
					item.getMediaType());

			renderer.setPlayPosition(mCurrentTime);
			renderer.playWithMetadata(url, metadata, item.getTitle());
		} else {
			String metadata = Metadata.getMetadata(item.getMediaUrl(), item.getThumbnailUrl(),
					item.getTitle(), item.getMime(), "", item.getMediaType());

			renderer.setPlayPosition(mCurrentTime);
			renderer.playWithMetadata(item.getMediaUrl(), metadata, item.getTitle());
		}
	}

	private View createRendererView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Inflated with a null root, as the class-level InflateParams suppression allows; the
		// caller attaches it to the pager or canvas afterwards.
		View newView = inflater.inflate(R.layout.mp_dialog_renderer, null);
		newView.setOnDragListener(new View.OnDragListener() {

			@Override
			public boolean onDrag(View v, DragEvent event) {

				int action = event.getAction();
				// Entering highlights the page only for a ready, playable renderer, and a drop
				// starts playback only after the same check; returning true for
				// ACTION_DRAG_STARTED keeps the view receiving the later drag events.
				switch (action) {
				case DragEvent.ACTION_DRAG_STARTED:
					break;
				case DragEvent.ACTION_DRAG_ENTERED:
					Renderer renderer = (Renderer) v.getTag();
					if (renderer != null && renderer.getState() == Renderer.STATE_READY
							&& renderer.getPlayable()) {
						v.setPressed(true);
					}
					break;
				case DragEvent.ACTION_DRAG_EXITED:
					v.setPressed(false);
					break;
				case DragEvent.ACTION_DROP:
					Log.e("newView", "ACTION_DROP");

					renderer = (Renderer) v.getTag();

					if (renderer != null && renderer.getState() == Renderer.STATE_READY
							&& renderer.getPlayable()) {
						startPlay(renderer);
					}
					break;
				case DragEvent.ACTION_DRAG_ENDED:
					break;
				}
				return true;
			}
		});

		return newView;
	}

	private void refreshRenderer(RendererList rendererList) {
		// Example: of 3 renderers, one still in STATE_INIT and two ready and playable, the pager
		// gets 2 pages while the canvas below keeps 3 child views.
		mPlayableRendererList.clearRenderer();
		for(int i=0; i < rendererList.getCount(); i++)
		{
			Renderer renderer = rendererList.getItem(i);
			if(	renderer.getState() != Renderer.STATE_INIT &&
				renderer.getPlayable())
			{
				mPlayableRendererList.addRenderer(renderer);
			}
		}
		
		if(mPagerAdapter != null)
		{
			mPagerAdapter.notifyDataSetChanged();
		}
		
		
		// The canvas and mCanvasViewList are trimmed from the end, or grown, to the full renderer
		// count rather than the playable count, which keeps the two the same size.
		while (mCanvasView.getChildCount() > rendererList.getCount()) {

			mCanvasView.removeViewAt(mCanvasView.getChildCount() - 1);
			mCanvasViewList.remove(mCanvasViewList.size() -1);

			mCanvasViewPager.getAdapter().notifyDataSetChanged();
		}

		while (mCanvasView.getChildCount() < rendererList.getCount()) {
			// Two separate createRendererView calls are made, so the canvas child and the list
			// entry are different views.
			mCanvasView.addView(createRendererView());
			mCanvasViewList.add(createRendererView());

			mCanvasViewPager.getAdapter().notifyDataSetChanged();
		}

		int index = 0;
		View view = null;
		Renderer renderer = null;
		boolean isVisibleItemPlayableList = false;
		
		mCanvasViewPlayalbeList.clear();
		if(mPagerAdapter != null)
		{			
			mPagerAdapter.notifyDataSetChanged();
		}
		
		while (index < mCanvasView.getChildCount()) {
			view = mCanvasView.getChildAt(index);
			// Replaces the canvas child just read: each renderer is bound to the mCanvasViewList
			// entry at the same index.
			view = mCanvasViewList.get(index);
			renderer = rendererList.getItem(index);
			
			if (view != null && renderer != null) {
				updateRendererView(view, renderer);
			}
			
			if(	renderer.getState() != Renderer.STATE_INIT &&
				renderer.getPlayable() == true)
			{
				isVisibleItemPlayableList = true;
				mCanvasViewPlayalbeList.add(view);
				
				if(mPagerAdapter != null)
				{			
					mPagerAdapter.notifyDataSetChanged();
				}
			}
			index++;
		}
		
		// Posted so the adapter is notified once more after the current message, when the pager
		// has taken in the changes made above.
		mCanvasViewPager.post(new Runnable() {
			@Override
			public void run() {
				if(mPagerAdapter != null)
				{			
					mPagerAdapter.notifyDataSetChanged();
				}
			}
		});

		// With no playable renderer, the touch-consuming inactive overlay replaces the active
		// layout; otherwise the active layout is shown and the loading and inactive layouts are
		// hidden.
		if(isVisibleItemPlayableList == false)
		{
			Log.d(TAG, "DMC InactiveLayout");
			mDialogInactiveLayout.setVisibility(View.VISIBLE);
			mDialogInactiveLayout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			mDialogActiveLayout.setVisibility(View.INVISIBLE);
		}
		else
		{
			Log.d(TAG, "DMC ActiveLayout");
			mDialogActiveLayout.setVisibility(View.VISIBLE);
			mDialogLoadingLayout.setVisibility(View.INVISIBLE);
			mDialogInactiveLayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Refresh renderer view
	 * 
	 * @param renderer
	 */
	private void refreshRenderer(Renderer renderer) {
		// Matching is by UDN. An unknown renderer is appended when it is playable and its state
		// is non-zero, as refreshRenderer(RendererList) keeps them; a known one is replaced in place.
		Renderer playableItem = mPlayableRendererList.getRenderer(renderer.getUDN());
		
		if(playableItem != null)
		{
			// Every entry with a matching UDN is replaced, because the loop does not stop at the
			// first match.
			for(int i=0; i < mPlayableRendererList.getCount(); i++)
			{
				if(mPlayableRendererList.getItem(i).getUDN().equals(renderer.getUDN()))
				{
					mPlayableRendererList.updateRenderer(i, renderer);
				}
			}
		}
		else if(renderer.getState() != Renderer.STATE_INIT && renderer.getPlayable())
		{
			mPlayableRendererList.addRenderer(renderer);
		}
		
		if(mPagerAdapter != null)
		{
			mPagerAdapter.notifyDataSetChanged();
		}
		
		int index = 0;
		View view = null;
		// Views are matched by object identity with their tag, not by UDN, so a new Renderer
		// object with a known UDN updates the list but no view, and ends at the log below.
		while (index < mCanvasView.getChildCount()) {
			view = mCanvasView.getChildAt(index);
			view = mCanvasViewList.get(index);
			Renderer myRenderer = (Renderer) view.getTag();
			
			if (myRenderer != null && myRenderer == renderer) {

				updateRendererView(view, renderer);
				if(mPagerAdapter != null)
				{
					mPagerAdapter.notifyDataSetChanged();
				}
				return;
			}
			index++;
		}
		Log.e("DEBUG", "can't find renderer");
	}

	public interface ExitEventListener {
		void onResult(int type);
	}
	
	private class MyPagerAdaper extends PagerAdapter
	{
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new view, bound to the renderer at that position in
            // mPlayableRendererList.
            View v = createRendererView();
            updateRendererView(v, mPlayableRendererList.getItem(position));
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
        	Log.d("MyPagerAdaper", "MyPagerAdaper size:"+mCanvasViewPlayalbeList.size());
            return mPlayableRendererList != null ? mPlayableRendererList.getCount() : 0;
        }
        

        @Override
        public boolean isViewFromObject(View v, Object obj) {
            return v == obj;
        }
        
        @Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Each notify replays onPageSelected for the current page, so arrow visibility follows
			// changes in the page count.
			mPageChangeListener.onPageSelected(mCanvasViewPager.getCurrentItem());
		}
        
        public int getItemPosition(Object object) {
        	// POSITION_NONE makes the pager destroy and re-create every page on each notify, so
        	// pages always match the current list.
        	return PagerAdapter.POSITION_NONE;
        	
        }
        

	}

}
