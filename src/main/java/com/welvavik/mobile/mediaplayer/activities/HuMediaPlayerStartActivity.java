/*
 * Shows the splash screen; its start button opens HuMediaPlayerMainActivity and closes this
 * screen. onCreate inflates the layout and caches the three loading images. startAnimation
 * switches the spinner and its two covers to spinning and visible, and finishAnimation switches
 * them back to stopped and invisible. onDestroy runs finishAnimation before the base teardown.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerStartActivity extends Activity {
    String TAG = HuMediaPlayerStartActivity.class.getSimpleName();

    private ImageView mLoadingView;
    private ImageView mLoadingCover;
    private ImageView mLoadingCoverBottom;

    View rootView;

    public static void startActivity(Context ctx, ContentList list, int idx) {
        Intent intent = new Intent(ctx, HuMediaPlayerStartActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_start);

        // Holds the top view of the layout, which is the first child of the system content frame,
        // that is, the root inflated by setContentView.
        rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        mLoadingView = (ImageView) findViewById(R.id.add_hms_discovery_loading_bar);
        mLoadingCover = (ImageView) findViewById(R.id.add_hms_discovery_loading_cover);
        mLoadingCoverBottom = (ImageView) findViewById(R.id.add_hms_discovery_loading_cover_bottom);

        View startBtn = findViewById(R.id.splash_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HuMediaPlayerStartActivity.this, HuMediaPlayerMainActivity.class);
                startActivity(intent);
                // Finishing right after startActivity takes the splash off the back stack, so Back
                // from the main screen does not come here again.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the spinner and hides the images before the base class tears the activity down.
        finishAnimation();
        super.onDestroy();
    }

    private void startAnimation(){
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);
        // The rotation resource is set to repeat without end, so the spinner keeps turning until
        // finishAnimation clears it.
        if( rotation != null )
            rotation.setRepeatCount(Animation.INFINITE);

        // The spinner starts rotating before the three images are made visible.
        mLoadingView.startAnimation(rotation);

        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingCover.setVisibility(View.VISIBLE);
        mLoadingCoverBottom.setVisibility(View.VISIBLE);
    }

    private void finishAnimation() {
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.INVISIBLE);
        mLoadingCover.setVisibility(View.INVISIBLE);
        mLoadingCoverBottom.setVisibility(View.INVISIBLE);
    }
}
