package com.welvavik.mobile.mediaplayer.data.list;

import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

public class LocalServerList extends List {
    public LocalServerList(String title) {
        super("filelist://", title, AppDataDefine.ListServerLocal);
    }
}
