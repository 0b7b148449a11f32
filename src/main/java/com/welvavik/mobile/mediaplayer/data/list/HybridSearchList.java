/*
 * Runs one search across the media servers of a HybridServerList and presents all answers as a
 * single flat list. Each SearchServer owns one server's result list and contributes a header row
 * followed by its results; getCount and getItem walk the servers in order to map a flat position
 * to a server and an offset. startSearch restarts every server's query, and result lists report
 * later changes through one shared listener that re-notifies this list.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;

import java.util.ArrayList;

public class HybridSearchList extends ContentList {

    static final String Tag = HybridSearchList.class.getSimpleName();
    ArrayList<SearchServer> serverList = new ArrayList<SearchServer>();
    ListEventListener listEventListener;

    @Override
    public int getCount() {
        int count = 0;
        for (SearchServer searchServer : serverList) {
            count += searchServer.getCount();
        }
        return count;
    }

    @Override
    public Item getItem(int pos) {
        // Each server's block is skipped by subtracting its size. Example: with blocks of 3 and 2
        // rows, pos 4 is past the first block, becomes 1 in the second, and returns its first
        // result; a pos past all blocks gives null.
        for (SearchServer searchServer : serverList) {
            int count = searchServer.getCount();
            if (pos < count)
                return searchServer.getItem(pos);
            pos -= count;
        }
        return null;
    }

    @Override
    public void refresh() {
        // Repeats the last query; before any startSearch there is nothing to redo.
        if (mQueryOption != null )
            startSearch(mQueryOption);
    }

    public HybridSearchList(HybridServerList list) {
        super("hybridlist://", "Search", AppDataDefine.ListContentHybrid, null);
        // Only HMS, HMS DMS and local server rows get a search block; headers, buttons and other
        // server types are skipped.
        for (int i = 0; i < list.getCount(); i++) {
            Item item = list.getItem(i);
            switch (item.getType()) {
                case AppDataDefine.ItemServerHms:
                case AppDataDefine.ItemServerHmsDms:
                case AppDataDefine.ItemServerLocal:
                    serverList.add(new SearchServer((ServerItem)item));
                    break;
            }
        }

        // Shared by every server's result list; only the error is forwarded, because the total is
        // recomputed from all blocks by getCount.
        listEventListener = new ListEventListener() {
            @Override
            public void onListChanged(int total, int error) {
                invokeEventListChanged(error);
            }
        };
    }

    public void startSearch(QueryOption qo) {
        mQueryOption = qo;
        for (SearchServer server : serverList) {
            server.startSearch(qo);
        }
        // Sent at once, so views show each header with zero results while the servers are still
        // answering.
        invokeEventListChanged(0);
    }

    class SearchServer {
        SearchServer(ServerItem server) {
            this.server = server;
            contentList = null;
        }
        ServerItem server;
        ContentList contentList;
        int searchCount;
        // One header row plus the server's search results
        int getCount() {
            int count = 1;
            if (contentList != null) {
                int localcount = contentList.getCount();
                // A negative count adds no rows, leaving just the header.
                localcount = ((localcount < 0) ? 0 : localcount);
                count += localcount;
            }
            return count;
        }
        Item getItem(int pos) {
            if (pos == 0) {
                String title;
                if (server.getType() == AppDataDefine.ItemServerWoon) {
                    title = server.getID();
                } else {
                    title = server.getTitle();
                }
                return (contentList != null) ?
                    ItemFactory.createSearchStaticItem(title, contentList.getCount()) :
                    ItemFactory.createSearchStaticItem(title, 0);
            }
            if (contentList != null) {
                int i = pos - 1;
                if (i < contentList.getCount()) {
                    return contentList.getItem(i);
                }
            }
            return null;
        }
        void startSearch(QueryOption qo) {
            if (contentList != null) {
                // The previous result list is stopped and released so its rows vanish before the
                // new query answers.
                contentList.stop();
                contentList = null;
            }
            final int search = ++searchCount;
            server.openServerGetContentList(qo, new OpenServerEventListener() {
                @Override
                public void onResult(int result, ServerItem server, ContentList contentList) {
                    // On a non-zero result the list stays null, and the header reports 0 results.
                    // The answer to a search started before the latest one is dropped.
                    if (result == AppDataDefine.ActionSuccess && search == searchCount) {
                        SearchServer.this.contentList = contentList;
                        // From now on this list's loads reach listeners through listEventListener;
                        // the assignment alone sends no event.
                        SearchServer.this.contentList.setEventListener(listEventListener);
                    }
                }
            });
        }
    }
}
