/*
 * Loads the entries of one folder on a Woon server into this list, either as a plain folder
 * listing or as a search narrowed by media type and search text. refresh sends the request through
 * the server's WoonSession. The session callback passes the raw entries to LocalAsyncTask, which
 * turns them into items off the main thread, with folders ahead of files. onPostExecute then hands
 * the items back through LocalEventHandler to setArrayList and invokeEventListChanged. The
 * inherited mQuerying and mCancel flags stop refreshes from overlapping: a refresh during a query
 * only raises mCancel, and the finishing query drops its result and starts again.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.os.AsyncTask;
import android.util.Log;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.ArrayList;
import java.util.Comparator;

public class WoonContentList extends ContentList {
    static final String Tag  = WoonContentList.class.getSimpleName();
    /**
     * Read by the background task for each WoonContentItem it builds, so a setContentType call
     * affects items built after it.
     */
    private int mContentType = AppDataDefine.ItemContentWoon;
    private WoonSession mWoonSession;
    private WoonServerItem mServerItem;
    ArrayList<WoonAPI.Entry> contents;
    private final boolean bUseEntry = false;
    public WoonContentList(String ID, String title,  WoonServerItem serverItem) {
        super(ID, title, AppDataDefine.ListContentWoon, serverItem);
        mServerItem = serverItem;
        // The session is fetched once here, and every metadata and search request from refresh
        // goes through it.
        mWoonSession = serverItem.getWoonSession();
        contents = null;
    }
    
    public int getCount() {
        return super.getCount();
    }

    public Item getItem(int pos) {
        return super.getItem(pos);
    }

    public ServerItem getServerItem() {
        return mServerItem;
    }
    
    public void refresh() {
        // A second refresh while one is running does not send a new request. It only marks the
        // running one as cancelled, and that query calls refresh again when it finishes, if the
        // list is still started.
        if (mQuerying) {
            mCancel = true;
            return;
        }
        mQuerying = true;
        mCancel = false;

        // Callback for the plain folder listing; it does nothing at all when result is null.
        WoonSession.EventMetadataHandler evtHandler = new WoonSession.EventMetadataHandler() {
            public void onMetadataResult(WoonSession.EntryResult result, int error) {
                if (result != null) {
                    WoonAPI.Entry entry = result.getEntry();
                    if(error == WoonSession.RESULT_OK) {
                        if (entry != null && entry.contents != null) {
                            // Entry conversion can be long for big folders, so it runs in an
                            // AsyncTask; the handler below runs from onPostExecute on the main
                            // thread.
                            LocalAsyncTask task = new LocalAsyncTask(entry.contents, mQueryOption, new LocalEventHandler() {
                                @Override
                                public void onResult(ArrayList<Item> list)
                                {
                                    mQuerying = false;
                                    // A result produced after a cancel request is thrown away
                                    // rather than shown, and a fresh query is started only while
                                    // the list is still started.
                                    if(mCancel) {
                                        if (isStarted()) {
                                            refresh();
                                        }
                                    } else {
                                        setArrayList(list);
                                        invokeEventListChanged(0);
                                    }
                                }
                            });
                            // AppConfig decides whether conversions run in parallel on the thread
                            // pool or through execute(), which queues them one after another with
                            // other AsyncTasks.
                            if (AppConfig.getSharedInstance().useAsyncTaskThreadPool()) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                task.execute();                            
                            }                        
                        } else {
                            // A successful reply with no contents gives an empty list with code 0,
                            // so listeners see an empty folder rather than an error.
                            mQuerying = false;
                            setArrayList(new ArrayList<Item>());
                            invokeEventListChanged(0);
                        }
                    } else {
                        // On a failed request the old items are replaced by an empty list and the
                        // session's error code is passed on to listeners.
                        mQuerying = false;
                        setArrayList(new ArrayList<Item>());
                        invokeEventListChanged(error);
                    }
                }
            }

        };
        // Same flow as the metadata handler, except that the search callback delivers the entry
        // directly instead of wrapped in a result.
        WoonSession.EventSearchHandler evtSearchHandler = new WoonSession.EventSearchHandler() {
            public void onMetadataResult(WoonAPI.Entry entry, int error) {
                if(error == WoonSession.RESULT_OK) {
                    if (entry != null && entry.contents != null) {
                        Log.e(Tag, "data retrieve " + entry.contents.size());
                        LocalAsyncTask task = new LocalAsyncTask(entry.contents, mQueryOption, new LocalEventHandler() {
                            @Override
                            public void onResult(ArrayList<Item> list)
                            {
                                Log.e(Tag, "woon content process all " + mCancel);
                                mQuerying = false;
                                if(mCancel) {
                                    if (isStarted()) {
                                        refresh();
                                    }
                                } else {
                                    setArrayList(list);
                                    invokeEventListChanged(0);
                                }
                            }
                        });

                        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool()) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();                            
                        }
                    } else {
                        mQuerying = false;
                        setArrayList(new ArrayList<Item>());
                        invokeEventListChanged(0);
                    }
                } else {
                    mQuerying = false;
                    setArrayList(new ArrayList<Item>());
                    invokeEventListChanged(error);
                }
                
            }
            
            
        };
                    
        // The filter is read from QueryOption statically, but the search text comes from this
        // list's own mQueryOption; the plain listing is used only when both ask for everything.
        if (QueryOption.getFilter() == QueryOption.FilterAll &&
            mQueryOption.getSearchString().length() == 0) {
            mWoonSession.requestMetadata(mCurrentFolder.Id, evtHandler);
        } else {
            // Build a comma separated type list from the filter bits (1 = video, 2 = audio, 4 = image)
            String type = "";
            if ((QueryOption.getFilter() & QueryOption.FilterVideo) == QueryOption.FilterVideo) {
                if (type.length() > 0) type += ",";
                type += "video";
            }   
            if ((QueryOption.getFilter() & QueryOption.FilterMusic) == QueryOption.FilterMusic) {
                if (type.length() > 0) type += ",";
                type += "audio";
            }

            if ((QueryOption.getFilter() & QueryOption.FilterPhoto) == QueryOption.FilterPhoto) {
                if (type.length() > 0) type += ",";
                type += "image";
            }

            // Example: with the video and music bits set, type becomes "video,audio"; with none of
            // the three bits set it falls back to "item".
            if (type.length() == 0) {
                type = "item";
            }
            
            mWoonSession.requestSearch(mCurrentFolder.Id, type, mQueryOption.getSearchString(), evtSearchHandler);
        }
    }

    public WoonSession getWoonSession() {
        return mWoonSession;
    }
    
    /**
     * Changes the list type kept by the base class as well as the content type given to new items.
     */
    public void setContentType(int listType, int contentType) {
        setType(listType);
        mContentType = contentType;
    }

    private class LocalAsyncTask extends AsyncTask<String, Void, ArrayList<Item>> {
        ArrayList<WoonAPI.Entry> contents;
        QueryOption mQueryOption;
        LocalEventHandler evt;
        LocalAsyncTask(ArrayList<WoonAPI.Entry> content, QueryOption queryOption, LocalEventHandler evt) {
            this.contents = content;
            this.mQueryOption = queryOption;
            this.evt = evt;

        }
        
        @Override
        protected ArrayList<Item> doInBackground(String... args) {
            ArrayList<Item> listFinal = null;
            ArrayList<WoonAPI.Entry> listOrg = contents;
            ArrayList<Item> listDir = new ArrayList<Item>();
    
            ArrayList<Item> listFile = new ArrayList<Item>();

            for (int i = 0; i < listOrg.size(); i++) {
                WoonAPI.Entry e = listOrg.get(i);
                WoonContentItem curItem = new WoonContentItem(e, mContentType, WoonContentList.this);

                // Folders come first, followed by files
                if (curItem.isFolder()) {
                    listDir.add(curItem);
                } else {
                    listFile.add(curItem);
                }
                // Only files count toward the limit, and the check comes after adding. With a
                // maximum of 50, the loop stops right after the 50th file, keeping any folders met
                // before it; a maximum of 0 or less means no limit.
                if (mQueryOption.getQueryMax() > 0 && listFile.size() >= mQueryOption.getQueryMax()) {
                    break;
                }                    
                // Checked once per entry, so a refresh made during a long conversion ends it early
                // with an empty list, which onResult then discards because mCancel is set.
                if (mCancel) {
                    listFinal = new ArrayList<Item>();
                    return listFinal;
                }

                if (i % 100 == 0) {
                    Log.e(Tag, "data process " + i + "/" + listOrg.size());
                }

            }
            

            if(listFile != null){
                // Files go after all folders, and each group keeps the order in which the server
                // sent it; nothing is sorted here.
                listDir.addAll(listFile);
            }

            listFinal = listDir;

            // The go-up entry goes in at index 0, above the folders, when the base class asks for
            // it.
            if (shouldMakeGoUpButton())
                listFinal.add(0, ItemFactory.createGoUpButtonItem(AppConfig.getSharedInstance().getResources().getString(R.string.str_upper_folder_id)));

            return listFinal;
        }
        
        @Override
        protected void onPostExecute(ArrayList<Item> ret) {
            // Runs on the main thread, so the handler can change the list and notify listeners
            // directly.
            evt.onResult(ret);
        }
    }

    public interface LocalEventHandler {
        public void onResult(ArrayList<Item> data);
    }


    /**
     * Orders items by title, ignoring case, so "apple" sorts before "Banana".
     */
    public class OrderComparator implements Comparator<Item> {
        public int compare(Item arg0, Item arg1) {
            return arg0.getTitle().compareToIgnoreCase(arg1.getTitle());
        }
    }
}
