/*
 * Fragment that only inflates the grid layout as its view; it holds no state and loads nothing
 * itself.
 */
package com.welvavik.mobile.mediaplayer.bitmap.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavik.mobile.mediaplayerphone.R;

/**
 * The grid page of ImageGridActivity.
 */
public class ImageGridFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.image_grid_fragment, container, false);
    }
}
