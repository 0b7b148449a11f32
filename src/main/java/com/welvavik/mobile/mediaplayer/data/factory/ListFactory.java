/*
 * Two action codes, rename 1 and copy 2, kept separate from AppDataDefine's action codes.
 */
package com.welvavik.mobile.mediaplayer.data.factory;

public class ListFactory {

    public static final int ActionRename = 1;
    public static final int ActionCopy = 2;
}
