/*
 * Reads the picture embedded in an audio source with MediaMetadataRetriever and decodes it into a
 * Bitmap at reduced size. The Context passed to the constructor is stored, but no method here
 * reads it.
 */
package kr.co.garvora.media.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;

public class MediaThumbnail {
    private Context mContext = null;
    public MediaThumbnail(Context ctx) {
        mContext = ctx;
    }
    
    @Deprecated
    public void setAudioThumbnailView(ImageView iv, String url) {
        
    }
    
    /**
     * Returns null when the source has no embedded picture or when setDataSource throws
     * IllegalArgumentException. Any other exception propagates, but only after the finally block
     * has released the retriever.
     */
    public Bitmap getAudioThumbnail(String url) {
        MediaMetadataRetriever dataRetriever = new MediaMetadataRetriever();
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 keeps every second pixel in each direction, so 600x600 artwork
        // decodes to a 300x300 bitmap.
        options.inSampleSize = 2;
        Bitmap imageBitmap = null;
        
        try {
            dataRetriever.setDataSource(url);
            byte [] artwork = dataRetriever.getEmbeddedPicture();
            
            if (artwork != null) {
                BitmapFactory bitmapFactory = new BitmapFactory();
                imageBitmap = bitmapFactory.decodeByteArray(artwork, 0, artwork.length, options);
            }
        } catch (java.lang.IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            try {
                dataRetriever.release();
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        
        return imageBitmap;
    }
}
