package com.welvavik.mobile.mediaplayer.data.list;

import com.welvavik.mobile.mediaplayer.data.List;

public class LocalServerList extends List {
    public LocalServerList(String title) {
        super("filelist://", title, 16432);
    }
}
