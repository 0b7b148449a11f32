/*
 * Represents a file or folder from device storage and finds thumbnails for it in the Android
 * MediaStore. The File constructor derives the ID, item class, MIME type, extension and size from
 * the file, and gives folders a trailing "/" on their ID. getThumbBitmap() uses getMediaType() to
 * choose a lookup. Each lookup scans a cached MediaStore cursor for a row whose title or display
 * name equals this item's title. setThumbnailImage() runs that lookup on an AsyncTask and puts the
 * result into an ImageView. Each cursor is queried at most once per instance through the shared
 * context, which must be an Activity.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.LocalDBFileItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

import java.io.File;
import java.lang.ref.WeakReference;

public class LocalContentItem extends LocalDBFileItem
{
    /**
     * Columns are read by index: getVideoId reads _ID at 0, DISPLAY_NAME at 2 and TITLE at 4, so
     * reordering this array changes what it compares.
     */
    String[] proj = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.RESOLUTION
    };

    /**
     * getMusicId reads _ID, ALBUM_ID, DISPLAY_NAME and TITLE at positions 0 to 3, so the order
     * here must stay in step with it.
     */
    String[] projMusic = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.TITLE
    };

    /**
     * Only index 1, ALBUM_ART, is read; it holds the file path that getThumbBitmap decodes for
     * music.
     */
    String[] projAlbumArt = new String[] {
            MediaStore.Audio.Albums._ID,
            MediaStore.Audio.Albums.ALBUM_ART
    };

    /**
     * getPhotoId reads _ID at 0, DISPLAY_NAME at 1 and TITLE at 2.
     */
    String[] projPhoto = new String[] {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.TITLE
    };

    /**
     * Filled lazily by the id lookups and then reused, so later lookups on the same item scan the
     * same result set instead of querying again; mAlbumArtCursor is replaced on every matching
     * track.
     */
    Cursor mVideoCursor,mMusicCursor,mAlbumArtCursor,mPhotoCursor;


    public LocalContentItem(String Id, String title, List parentList)
    {
        super(Id, title, AppDataDefine.ItemContentLocal, parentList);
    }

	/**
	 * The ID is parent_id followed by the file name, e.g. parent "a/" and file "song.mp3" give
	 * "a/song.mp3"; the absolute path is passed for both path arguments.
	 */
	public LocalContentItem(File f, String parent_id, List parentList)
    {
        super(parent_id + f.getName(), f.getName(),
                AppDataDefine.ItemContentLocal,
                f.getAbsolutePath(), f.getAbsolutePath(),parentList);
        if( f.isDirectory() == true )
        {
			// The trailing slash lets a folder's ID serve as the parent_id prefix of its children,
			// e.g. "a/" plus "music" becomes "a/music/".
			String id = parent_id + f.getName() + "/";
			setID(id);
            itemClass = AppDataDefine.ItemClassFolder;
        }
        else
        {
            MimetypeTable mimeTable = MimetypeTable.getInstance();
            // With a null title the item keeps whatever class, MIME type and size the superclass
            // set.
            if(this.mTitle == null ) return;
        
            // Takes the text after the last dot, so "clip.final.mp4" gives "mp4"; a name with no
            // dot gives lastIndexOf -1 and the whole name becomes the extension.
            String ext =
                mTitle.substring(mTitle.lastIndexOf(".") + 1, mTitle.length());

            itemClass = mimeTable.getClassTypeByExtension(ext);
            mMime = MimetypeTable.getMimeByExtension(ext);
            mExtension = ext;
            mFileSize = f.length();
            mTranscodingUrl = "";
        }
    }

    @Override
    public Bitmap getThumbBitmap(int size)
    {
        // Only size 1 does any work: it returns the MediaStore micro thumbnail of the video whose
        // title matches, whatever this item's class; every other size falls through to null.
        if(size == 2)
        {

        }
        else if( size == 1 )
        {
            Context context = AppConfig.getSharedInstance().getContext();
            ContentResolver crThumb = context.getContentResolver();
            long _videoId = getVideoId();
            int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
            BitmapFactory.Options options= new BitmapFactory.Options();
            options.inSampleSize = 1;
            return MediaStore.Video.Thumbnails.getThumbnail(crThumb, _videoId, kind, options);

        }
        return null;

    }

    /**
     * Starts a new task per call, so the MediaStore scan runs in the background and the bitmap is
     * set later on the UI thread; AsyncTask.execute must be called from the UI thread.
     */
    public void setThumbnailImage(ImageView imageView) {
        LocalContentThumbnailAsynk localContentThumbnailAsynk = new LocalContentThumbnailAsynk(this, imageView);
        localContentThumbnailAsynk.execute();
    }

    /**
     * Holds the item and the view only weakly so a pending task does not keep them alive; if
     * either has been collected the task leaves the view alone.
     */
    class LocalContentThumbnailAsynk extends AsyncTask<String, Void, Bitmap> {
        private final WeakReference<ImageView> imageViewReference;
        private final WeakReference<LocalContentItem> localContentItemReference;
        private String id;
        private String url;

        public LocalContentThumbnailAsynk(LocalContentItem localContentItem, ImageView imageView) {
            this.localContentItemReference = new WeakReference<LocalContentItem>(localContentItem);
            this.imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params)
        {
            Bitmap thumb=null;
            // A collected item yields null, which onPostExecute ignores.
            LocalContentItem localContentItem = localContentItemReference.get();
            if (localContentItem != null) {
                thumb = localContentItem.getThumbBitmap();
            }
            return thumb;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                // A null bitmap leaves the view's current image in place, so whatever the caller
                // set beforehand stays.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);

                }
            }

            imageViewReference.clear();
            localContentItemReference.clear();
        }
    }

    /**
     * Returns the first non-null bitmap for the item's media type, else null. Music decodes the
     * album-art file path found by getMusicId; video and photo ask MediaStore for a MICRO_KIND
     * thumbnail by row id.
     */
    public Bitmap getThumbBitmap()
    {
   

        Context context = AppConfig.getSharedInstance().getContext();
        ContentResolver crThumb = context.getContentResolver();
        Bitmap bitmap = null;

        int mediaType = getMediaType();

        switch (mediaType)
        {
            case AppDataDefine.ItemClassMusic:
            {
                bitmap = null;
                // The returned string is the album-art file path, so it goes straight to
                // decodeFile; a track without a match or without art yields null.
                String albumId = getMusicId();
                if(albumId != null) {
                    bitmap = BitmapFactory.decodeFile(albumId);
                }

                if(bitmap != null)
                    return bitmap;
            }
                break;

            case AppDataDefine.ItemClassVideo:
            {
                long _videoId = getVideoId();

                // The id lookups return -1 when no row matches, so the > 0 check skips the
                // MediaStore thumbnail call.
                if (_videoId > 0)
                {
                    int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 1 decodes the thumbnail without downscaling.
                    options.inSampleSize = 1;

                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(crThumb, _videoId, kind, options);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }

            }
            break;

            case AppDataDefine.ItemClassPhoto:
            {
                long _photoId = getPhotoId();

                if (_photoId > 0)
                {
                    int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 1;

                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, _photoId, kind, options);
                    if (bitmap != null) {
                        return bitmap;
                    }
                }

            }
            break;

            default:
                break;
        }

        return null;
    }

    @Override
    public int getFunctionality() {
        // Local files add delete and rename to whatever the superclass allows.
        return super.getFunctionality()|
                AppDataDefine.FuncDeletable | AppDataDefine.FuncRenameable;
    }

    /**
     * Scans from the first row on every call and returns the _ID of the first video whose TITLE or
     * DISPLAY_NAME equals this item's title, e.g. item "clip.mp4" matches a row with display name
     * "clip.mp4"; -1 if none match or the query returned null.
     */
    private long getVideoId()
    {
        Context context = AppConfig.getSharedInstance().getContext();
        // managedQuery is an Activity method, so the shared context must be an Activity; any other
        // Context throws ClassCastException here.
        Activity activity = (Activity)context;

        if( mVideoCursor == null )
        {
            mVideoCursor =
                    activity.managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,null,null,null);
        }

        if (mVideoCursor != null)
        {
            mVideoCursor.getCount();
        }

        if(mVideoCursor != null && mVideoCursor.moveToFirst())
        {
            do
            {
                long id = mVideoCursor.getInt(0);
                String displayName = mVideoCursor.getString(2);
                String title = mVideoCursor.getString(4);

                if(this.getTitle().equals(title) || this.getTitle().equals(displayName))
                {
                    return id;
                }
            }while(mVideoCursor.moveToNext());
        }
        return -1;
    }

    /**
     * Finds the first audio row whose title or display name equals this item's title, then queries
     * the albums table by that row's ALBUM_ID and returns its ALBUM_ART path. If that album has no
     * row, the scan goes on to later tracks; null when nothing yields a path.
     */
    private String getMusicId()
    {
        long musicId = -1;
        long albumId = -1;
        Context context = AppConfig.getSharedInstance().getContext();
        Activity activity = (Activity)context;

        if( mMusicCursor == null )
        {
            mMusicCursor =
                    activity.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projMusic,null,null,null);
        }

        if (mMusicCursor != null)
        {
            mMusicCursor.getCount();
        }

        if(mMusicCursor != null && mMusicCursor.moveToFirst())
        {
            do
            {
                musicId = mMusicCursor.getInt(0);
                albumId= mMusicCursor.getInt(1);
                String displayName = mMusicCursor.getString(2);
                String title = mMusicCursor.getString(3);


                if(this.getTitle().equals(title) || this.getTitle().equals(displayName))
                {
                    mAlbumArtCursor =
                            activity.managedQuery(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projAlbumArt,"_id=" + albumId, null,null);

                    if( mAlbumArtCursor.getCount() > 0)
                    {
                        if( mAlbumArtCursor.moveToFirst() )
                        {
                            mAlbumArtCursor.getColumnCount();
                            return mAlbumArtCursor.getString(1);
                        }
                    }
                }

            }while(mMusicCursor.moveToNext());
        }
        return null;
    }

    /**
     * Same scan as getVideoId over the images table, returning the matching image _ID or -1.
     */
    private long getPhotoId()
    {
        Context context = AppConfig.getSharedInstance().getContext();
        Activity activity = (Activity)context;

        if( mPhotoCursor == null )
        {
            mPhotoCursor =
                    activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projPhoto,null,null,null);
        }

        if (mPhotoCursor != null)
        {
            mPhotoCursor.getCount();
        }

        if(mPhotoCursor != null && mPhotoCursor.moveToFirst())
        {
            do
            {
                long id = mPhotoCursor.getInt(0);
                String displayName = mPhotoCursor.getString(1);
                String title = mPhotoCursor.getString(2);

                if(this.getTitle().equals(title) || this.getTitle().equals(displayName))
                {
                    return id;
                }
            }while(mPhotoCursor.moveToNext());
        }
        return -1;
    }
}
