/*
 * Runs a text search across the servers in AppConfig's shared server list and shows the results in
 * a list. onCreate starts a HybridSearchList and binds it to the list view through an adapter;
 * goSearch builds a fresh QueryOption from the typed text and the current media-type filter and
 * hands it to that list. Searches are started from the type-filter listener and after either file
 * context-menu dialog reports back. Tapping a result starts the matching player or an external
 * viewer; a long press opens a folder, file or WoonId menu depending on the item.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerFFVideoPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerVideoPlayer;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerSearchAdapter;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.list.HybridSearchList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.widget.HuFileTypeFilterLayout;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFolderMenuDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuWoonIdMenuDialog;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerSearchActivity extends Activity {
	private EditText mEditText;
	private ImageButton mDeleteBtn;
	private ImageButton mExitBtn;
	private ListView mListView;
	private HuFileTypeFilterLayout mTypeFilter;
	/**
	 * Media type chosen in the filter bar; 0 until the filter listener reports a choice, and
	 * passed unchanged to addFilter in every search.
	 */
	private int mMediaTypeFilter = 0;
	/**
	 * Shared by the adapter and both list listeners; list view positions are looked up in it
	 * directly.
	 */
	private HybridSearchList mSearchList;
	private HuMediaPlayerSearchAdapter mBaseAdapter;
	private InputMethodManager mInputMethodManager;
	
	String TAG = HuMediaPlayerSearchActivity.class.getSimpleName();
	
	static public void startActivity(Context ctx) {
	    Intent intent = new Intent(ctx, HuMediaPlayerSearchActivity.class);
        ctx.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_activity_search);
		mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);	
		getControlByXml();	
		// The search list is started before the adapter binds to it, and both exist before
		// setControlEvent installs listeners that read them.
		HybridServerList list = AppConfig.getSharedInstance().getHybridServerList();
		mSearchList = new HybridSearchList(list);
		mSearchList.start();
		mBaseAdapter = new HuMediaPlayerSearchAdapter(this);
        mBaseAdapter.bind(mListView, mSearchList);
		setControlEvent();
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		super.onResume();
	}	

	protected void onPause() {
	    // Resets the filter on the QueryOption singleton; goSearch builds its own new QueryOption
	    // each time, so this is a different object from those.
	    QueryOption.getInstance().resetFilter();
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	private void getControlByXml() {
		mDeleteBtn = (ImageButton)findViewById(R.id.search_text_delete_btn);
		mExitBtn = (ImageButton)findViewById(R.id.search_exit_btn);
		mListView = (ListView)findViewById(R.id.search_result_list_view);
		mEditText = (EditText)findViewById(R.id.search_edittext);
		mTypeFilter = (HuFileTypeFilterLayout)findViewById(R.id.search_type_filer_btn_layout);
				
		// Gives the keyboard a search action key, which the editor-action listener in
		// setControlEvent handles.
		mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
				
		mEditText.requestFocus();
		// The keyboard is requested 100 ms later instead of at once, so the call runs after the
		// freshly focused field has been laid out.
		mEditText.postDelayed(new Runnable(){

			@Override
			public void run() {
				mInputMethodManager.showSoftInput(mEditText, 0);				
			}
		}, 100);
		
		// Results stay hidden until the first non-empty search, and the delete button until text
		// is typed.
		if (mListView != null) {
			mListView.setVisibility(ListView.INVISIBLE);
		}
		mDeleteBtn.setVisibility(ImageButton.INVISIBLE);
	}
	
	private void setControlEvent() {
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mEditText != null){
					// Clearing the text fires both text watchers with length 0, which hide this
					// button again; no search runs, so the list keeps its last results.
					mEditText.setText(null);
					mEditText.requestFocus();
					mInputMethodManager.showSoftInput(mEditText, 0);
				}
			}
		});
		
		mExitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Keeps the delete button visible exactly while the field is non-empty; the second watcher
		// below applies the same rule on each change.
		mEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (arg0.length() > 0) {
					mDeleteBtn.setVisibility(ImageButton.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(ImageButton.INVISIBLE);
				}
			}
		});
		
		mEditText.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				if (arg0.length() > 0) {
					mDeleteBtn.setVisibility(ImageButton.VISIBLE);
				} else {
					mDeleteBtn.setVisibility(ImageButton.INVISIBLE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled: it hides the keyboard and sets the type
				// filter to 0. Returning false lets default handling of the action run as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);					
					mTypeFilter.setFilter(0);
				}
				return false;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				ContentItem item = (ContentItem) mSearchList.getItem(position);
				// Only ItemContentLocal is passed as true to isDirectPlayable. Transcode playback is
				// accepted either way.
				boolean localServer = item.getType() == AppDataDefine.ItemContentLocal;		
				boolean isPlayable = item.isDirectPlayable(localServer) || item.isTranscodePlayable();			
				// Only video, music and photo are handled. Music or photo that cannot be played
				// does nothing.
				switch (item.getMediaType()) {
				case AppDataDefine.ItemClassVideo: // video
					// The list holds just this one item, and index 0 passed to the player points
					// at it.
					ContentList videoList = new ContentList(item.getID(), item.getTitle(), 1,
							item, 0);
					if (isPlayable) {
						// The FFmpeg flag in AppConfig chooses between the two video players; both
						// receive the same one-item list.
						if (AppConfig.getSharedInstance().isFFMpegEnable()) {
							HuMediaPlayerFFVideoPlayer.startActivity(HuMediaPlayerSearchActivity.this, videoList, 0);
						} else {
							HuMediaPlayerVideoPlayer.startActivity(HuMediaPlayerSearchActivity.this, videoList, 0);
						}
					} else {
						try {
                            Intent videoLinkInent = new Intent(Intent.ACTION_VIEW);
                            videoLinkInent.setDataAndType(Uri.parse(item.getMediaUrl()), "video/*");
                            startActivity(videoLinkInent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
					}
					break;
				case AppDataDefine.ItemClassMusic: // music
					if (isPlayable) {
						ContentList musicList = new ContentList(item.getID(), item.getTitle(), 2,
								item, 0);
						HuMediaPlayerAudioPlayer.startActivityForConentItem(HuMediaPlayerSearchActivity.this, musicList, 0);
					}
					break;
				case AppDataDefine.ItemClassPhoto: // photo
					if (isPlayable) {
						ContentList photoList = new ContentList(item.getID(), item.getTitle(), 4,
								item, 0);
						HuMediaPlayerPhotoPlayer.startActivity(HuMediaPlayerSearchActivity.this, photoList, 0);
					}
					break;
				default:
					break;
				}
			}
		});
		
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {
                ContentItem item = (ContentItem) mSearchList.getItem(position);
                if(item != null){
                // Within this branch the item is already a folder, so the condition holds only for
                // an Hms or HmsDms folder whose isEditable() is true.
                if (item.isFolder()) {
                    // folder menu only for item types ItemContentHms and ItemContentHmsDms
                    if (item.getType() != AppDataDefine.ItemContentDlna && item.getType() != AppDataDefine.ItemContentWoon
                            && (item.getType() == AppDataDefine.ItemContentHms || item.getType() == AppDataDefine.ItemContentHmsDms)
                            && (((WoonContentItem)item).isEditable() || !item.isFolder())) {
                        HuFolderMenuDialog huFolder = new HuFolderMenuDialog(HuMediaPlayerSearchActivity.this, item);
                        huFolder.showDialog(item.getTitle());
                    }
                } else { // for file dialog
                        // ItemContentGoUp gets no menu at all.
                        if (item.getType() != AppDataDefine.ItemContentGoUp) {
                            // WoonId entries get their own menu; every other file type except GoUp
                            // gets the generic file menu.
                            if (item.getType() == AppDataDefine.ItemContentWoonId) {
                                HuWoonIdMenuDialog woonId = new HuWoonIdMenuDialog(HuMediaPlayerSearchActivity.this);
                                woonId.setDialogClickEvent(new HuWoonIdMenuDialog.DialogEvent() {
                                    
                                    @Override
                                    public void onDialogClickEvent(boolean val) {
                                        // The reported value is ignored; the search is rerun with
                                        // the current text and filter.
                                        goSearch();
                                    }
                                });
                                
                                woonId.showDialog(item);                        
                            } else {
                                HuFileMenuDialog huFile = new HuFileMenuDialog(HuMediaPlayerSearchActivity.this);
                                huFile.setDialogClickEvent(new HuFileMenuDialog.DialogEvent() {
                                    
                                    @Override
                                    public void onDialogClickEvent(int action) {
                                        // The chosen action is ignored here as well; any report
                                        // from the menu reruns the search.
                                        goSearch();
                                    }
                                });
                                
                                huFile.showDialog(item);
                            }
                        }
                    }
                }
                // Every long press is consumed, even when no menu was shown, so no item click
                // follows it.
                return true;
            }
        });
		
		mTypeFilter.setHuFileTypeFilterListener(new HuFileTypeFilterLayout.HuFileTypeFilterListener() {
			
			public void onSelectedFileTypeFilter(int mediaType) {
				// The choice is stored before searching, so goSearch and later reruns from the
				// menus use it.
				mMediaTypeFilter = mediaType;
				goSearch();
			}
		});
	}
	
	/**
	 * Does nothing for empty text, leaving the list as it was. Otherwise the list is made visible
	 * and a new query is sent: for example, "abc" with filter 2 gives a QueryOption with filter 2,
	 * search string "abc" and query max 100.
	 */
	private void goSearch() {
		String searchText = mEditText.getText().toString();		
		if (searchText.length() > 0) {
			if (mListView != null) {
				mListView.setVisibility(ListView.VISIBLE);
			}
			QueryOption qo = new QueryOption();
			qo.resetFilter();
			qo.addFilter(mMediaTypeFilter);
			qo.setSearchString(searchText);			
			qo.setQueryMax(100);
			mSearchList.startSearch(qo);
		}
	}
}
