/*
 * Fragment whose arguments carry an image key and a source url. onCreate reads them back, and
 * onCreateView keeps the ImageView. Once the host activity exists, onActivityCreated asks the
 * HuMediaPlayerPhotoPlayer's ImageFetcher to load the image into that view. The same step also
 * makes the activity the view's click listener. Under any other host the view stays empty.
 */
package com.welvavik.mobile.mediaplayer.bitmap.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayerphone.R;

/**
 * One page of the photo player: the photo, loaded through the player's ImageFetcher. Taps on it go
 * to the player's click listener, which shows and hides the controls.
 */
public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_KEY = "extra_image_key";
    private static final String IMAGE_DATA_URL = "extra_image_data";
    private String mImageKey;
    private String mImageUrl;
    private ImageView mImageView;

    /**
     * The player's handler is not kept: the pager adapter sends the page messages itself.
     */
    public static ImageDetailFragment newInstance(String uniqueUrl, String url, Handler handler) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        // Values go through the arguments bundle rather than fields, so they come back when the
        // system recreates the fragment.
        args.putString(IMAGE_DATA_KEY, uniqueUrl);
        args.putString(IMAGE_DATA_URL, url);
        f.setArguments(args);

        return f;
    }

    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set by newInstance; a fragment built through the bare constructor
        // would fail here.
        mImageKey = getArguments().getString(IMAGE_DATA_KEY);
        mImageUrl = getArguments().getString(IMAGE_DATA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        // Kept so onActivityCreated can load into it, since the host activity is not reachable yet
        // in onCreateView.
        mImageView = (ImageView) v.findViewById(R.id.imageView);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (HuMediaPlayerPhotoPlayer.class.isInstance(getActivity())) {
            ((HuMediaPlayerPhotoPlayer) getActivity()).getImageFetcher().loadImage(mImageKey, mImageUrl, mImageView);
            // The cast requires the photo player to implement View.OnClickListener; otherwise this
            // throws ClassCastException.
            mImageView.setOnClickListener((View.OnClickListener) getActivity());
        }
    }
}
