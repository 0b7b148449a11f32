/*
 * Lists the entries of one local folder as items, loading them on a background AsyncTask. refresh
 * hands the current folder's Id to LocalAsyncTask. When the filter is FilterAll and there is no
 * search text, it calls loadDirectory for that single folder; otherwise it calls searchFile, which
 * walks every subfolder. The result comes back on the UI thread through LocalEventHandler, which
 * stores the list and notifies listeners. The mQuerying and mCancel flags are shared between
 * refresh and both loading loops, and together they let a refresh issued during a query abort and
 * restart it.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.os.AsyncTask;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.item.LocalContentItem;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;
import com.welvavik.mobile.mediaplayerphone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class LocalContentList extends ContentList {

	public interface LocalEventHandler {
		void onResult(ArrayList<Item> list);
	}

	/**
	 * Runs one query off the UI thread and hands the result to the handler given at construction.
	 */
	private class LocalAsyncTask extends AsyncTask<String, Void, ArrayList<Item>> {
		QueryOption mQueryOption;
		LocalEventHandler evt;

		LocalAsyncTask(QueryOption qo, LocalEventHandler evt) {
			mQueryOption = qo;
			this.evt = evt;
		}

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			ArrayList<Item> list;
			int filter = QueryOption.getFilter();

			// Plain browsing only happens with no media filter and empty search text; any filter
			// bit or keyword switches to a recursive search.
			if (filter == QueryOption.FilterAll && mQueryOption.getSearchString().length() == 0) {
				list = loadDirectory(params[0], mQueryOption);
			} else {
				list = searchFile(params[0], mQueryOption);
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Item> ret) {
			evt.onResult(ret);
		}
	}

	public class OrderComparator implements Comparator<Item> {
		@Override
		public int compare(Item arg0, Item arg1) {
			return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
		}
	}

	/**
	 * Id must be non-empty, because its last character is read; a missing trailing slash is added,
	 * so "/sdcard/Music" becomes "/sdcard/Music/".
	 */
	public LocalContentList(String Id, String title, ServerItem browseItem, String startPath) {
		super(Id, title, AppDataDefine.ListContentLocal, browseItem);
		if (Id.charAt(Id.length()-1) != '/') {
			setID(Id + "/");
		}
	}

	public ArrayList<Item> loadDirectory(String baseDir, QueryOption qo) {
		ArrayList<Item> list = new ArrayList<Item>();
		ArrayList<Item> fileList = new ArrayList<Item>();

		File f = new File(baseDir);
		// listFiles returns null when the path is not a readable directory, and in that case only
		// the go-up item, if any, is returned.
		File[] dirList = f.listFiles();

		if (dirList != null) {
			// File sorts by pathname, which fixes which entries fall inside the query cap below.
			Arrays.sort(dirList);

			int max = dirList.length;
			// The cap limits entries examined rather than items kept, so folders and unsupported
			// files count toward it: with a cap of 10 and 12 entries, only the first 10 sorted
			// names are looked at.
			if (qo.getQueryMax() > 0 && qo.getQueryMax() < max) {
				max = qo.getQueryMax();
			}
			
			for (int i = 0; i < max; i++) {
				f = dirList[i];

				// A cancel discards partial work and yields an empty list, which refresh's handler
				// then ignores.
				if(mCancel) {
					list = new ArrayList<Item>();
					return list;
				}

				LocalContentItem in = new LocalContentItem(f, baseDir, this);
				// Folders are always kept, while files are kept only if MimetypeTable knows their
				// extension.
				if (in.isFolder()) {
					list.add(in);
					continue;
				} else {
					MimetypeTable mt = MimetypeTable.getInstance();
					if (mt.isExistInTable(in.mExtension)) {
						fileList.add(in);
					}
				}
			}
			// folders first, then files, each sorted by title
			Collections.sort(list, new OrderComparator());
			Collections.sort(fileList, new OrderComparator());
			// Files are appended after the sorted folders, so folders come first.
			if (fileList != null) list.addAll(fileList);
		}
		if(shouldMakeGoUpButton()) {
			// The go-up item is inserted at index 0 after sorting, so it always stays on top.
			String title = AppConfig.getSharedInstance().getResources().getString(R.string.str_upper_folder_id);
			list.add(0, ItemFactory.createGoUpButtonItem(title));
		}
		return list;
	}

	protected String getExtension(String value) {
		// The text after the last dot, or empty when there is none: "a.tar.gz" gives "gz" and
		// "clip." gives "".
		int ix = value.lastIndexOf('.');
		String ext="";
		if(ix >=0) ext = value.substring(ix+1); 
		return ext;
	}

	protected boolean isVideoFile(File file) {
		// A file without an extension is never treated as video.
		boolean ret=true;
		String ext = getExtension(file.getName());
		if(ext.length()>0) {
			int type = MimetypeTable.getInstance().getClassTypeByExtension(ext);
			if(type != AppDataDefine.ItemClassVideo) ret=false; 
		} else ret = false;
		return ret;
	}

	protected  boolean isMusicFile(File file)
	{
		String ext = getExtension(file.getName());
		if (ext.length()>0 && MimetypeTable.getInstance().getClassTypeByExtension(ext) == AppDataDefine.ItemClassMusic) {
			return true;
		}
		return false;
	}

	protected  boolean isPhotoFile(File file)
	{
		String ext = getExtension(file.getName());
		if (ext.length()>0 && MimetypeTable.getInstance().getClassTypeByExtension(ext) == AppDataDefine.ItemClassPhoto) {
			return true;
		}			
		return false;
	}

	public ArrayList<Item> searchFile(String baseDir, QueryOption qo)
	{
		ArrayList<Item> list = new ArrayList<Item>();
		ArrayList<File> dirList2 = new ArrayList<File>();
		File file;

		// Each media class is a separate bit of the static filter, so several classes can be
		// requested at once.
		boolean vFilter = (QueryOption.getFilter() & QueryOption.FilterVideo) == QueryOption.FilterVideo;
		boolean mFilter = (QueryOption.getFilter() & QueryOption.FilterMusic) == QueryOption.FilterMusic;
		boolean pFilter = (QueryOption.getFilter() & QueryOption.FilterPhoto) == QueryOption.FilterPhoto;
		String keyword = qo.getSearchString();
		boolean containsAll;

		// With no class bit set, every file passes the type test and only the keyword can reject
		// it.
		containsAll = (vFilter||mFilter||pFilter)==false;

		// breadth-first walk over the folder tree
		dirList2.add(new File(baseDir));


		while(dirList2.size() > 0) {
			// Taking from the front while appending subfolders at the back visits the tree level
			// by level.
			file = dirList2.remove(0);

			File[] dirList = file.listFiles();
			// Items record the absolute path of their own containing folder, not the search root.
			String baseDir2 = file.getAbsolutePath();

			if (dirList != null) {
				Arrays.sort(dirList);

				for (int i = 0; i < dirList.length; i++) {

					file = dirList[i];

					if(mCancel) {
						list = new ArrayList<Item>();
						return list;
					}

					if (file.isDirectory()) {
						dirList2.add(file);
						continue;
					} else {
						// A file passes if it matches any requested class. For example, with music
						// and photo bits set, a photo file fails the music test and then passes
						// the photo test.
						boolean bFilter=containsAll;
						if (bFilter == false && vFilter) {
							bFilter = isVideoFile(file);
						}
						if (bFilter == false && mFilter) {
							bFilter = isMusicFile(file) ? true : false;
						}
						if (bFilter == false && pFilter) {
							bFilter = isPhotoFile(file) ? true : false;
						}
						// The keyword is a case-insensitive substring match on the file name:
						// "live" matches "Live Set.mp3".
						if (keyword.length() > 0 && file.getName().toLowerCase().contains(keyword.toLowerCase())==false) bFilter=false;
						if (bFilter) {
							LocalContentItem lci = new LocalContentItem(file, baseDir2, this);
							MimetypeTable mt = MimetypeTable.getInstance();
							if (mt.isExistInTable(lci.mExtension)) {
								list.add(lci);
								// Unlike loadDirectory, the cap here counts kept items and stops
								// the whole walk as soon as it is reached.
								if(qo.getQueryMax() > 0 && list.size() >= qo.getQueryMax()) {
									return list;
								}
							}
						}
					}
				}
			}
		}

		return list;
	}

	@Override
	public void refresh()
	{
		// Nothing to load until a current folder has been set.
		if (mCurrentFolder == null) return;
		String baseDir = mCurrentFolder.Id;

		// A second refresh during a query only asks the running task to stop; the restart happens
		// in onResult below.
		if(mQuerying) {
			mCancel = true;
			return;
		}

		mQuerying = true;
		mCancel = false;

		LocalAsyncTask task = new LocalAsyncTask(mQueryOption, new LocalEventHandler() {
			@Override
			public void onResult(ArrayList<Item> list) {
				// After a cancelled run, refresh is issued again only while the list is started,
				// and that new run resets mCancel.
				mQuerying = false;
				if(mCancel) {
					if(isStarted()) refresh();
				} else {
					setArrayList(list);
					invokeEventListChanged(0);
				}
			}
		});

		// The thread-pool executor lets this query run alongside other AsyncTasks instead of
		// waiting behind them.
		if(AppConfig.getSharedInstance().useAsyncTaskThreadPool()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, baseDir);
		} else {
			task.execute(baseDir);
		}
	}



}
