/*
 * Shows a two-page user guide. Page 2 starts hidden, and the next button swaps it in for page 1.
 * The close button finishes the activity, and the do-not-display button first saves a setting that
 * turns the guide off. After layout, both text labels are shrunk until their text is no wider than
 * the view.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerUserGuideActivity extends Activity implements View.OnClickListener {
    public static String TAG = HuMediaPlayerUserGuideActivity.class.getSimpleName();

    View rootView;

    TextView mAddHomeTextV, mAddFrinedTextV;
    Button mCloseBtn, mDoNotDisplayBtn, mNextBtn;
    View mPage1, mPage2;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_user_guide);

        rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        mCloseBtn = (Button) findViewById(R.id.userguide_close_btn);
        mDoNotDisplayBtn = (Button) findViewById(R.id.userguide_do_not_display_btn);
        mNextBtn = (Button) findViewById(R.id.userguide_next_btn);
        mPage1 = findViewById(R.id.userguide_page1_layout);
        mPage2 = findViewById(R.id.userguide_page2_layout);

        // Only page 1 shows at first; the next button is the only way to reveal page 2.
        mPage2.setVisibility(View.INVISIBLE);

        mNextBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mDoNotDisplayBtn.setOnClickListener(this);

        mAddHomeTextV = (TextView) findViewById(R.id.userguide_addahomeserver_txt);
        // Posting delays the fit until after the view is laid out. Called here directly, getWidth
        // would still be 0 and the loop would shrink the text down to 1px.
        mAddHomeTextV.post(new Runnable() {
            public void run() {
                setTextSize(mAddHomeTextV);
            }
        });
        mAddFrinedTextV = (TextView) findViewById(R.id.userguide_addafriend_txt);
        mAddFrinedTextV.post(new Runnable() {
            public void run() {
                setTextSize(mAddFrinedTextV);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.userguide_next_btn:
                mPage1.setVisibility(View.INVISIBLE);
                mPage2.setVisibility(View.VISIBLE);
                break;

            case R.id.userguide_do_not_display_btn:
                // Turns the guide off in the shared properties and writes them out. It then falls
                // through with no break into the close case, so this button also finishes the
                // activity.
                HuMediaPlayerProperties pref = HuMediaPlayerProperties.getSharedInstance(getApplicationContext());
                pref.setUserGuidePageShow(false);
                pref.SaveSettings();
            case R.id.userguide_close_btn:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        BitmapDrawable bd = ((BitmapDrawable) rootView.getBackground());

        super.onDestroy();
    }

    /**
     * Resets the label to 20dp, then lowers the size one pixel at a time until the measured text
     * is no wider than the view. For example, at 2x density 20dp is 40px; if the text measures
     * 300px in a 250px view, the size drops to 39px, 38px and so on until it fits. The size is
     * read again in px on each pass, and the loop stops at 1px so it ends even when nothing fits.
     */
    private void setTextSize(TextView textview) {
        textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        String textString = textview.getText().toString();
        int textAreaWidth = textview.getWidth();
        Paint paint = textview.getPaint();
        while (paint.measureText(textString) > textAreaWidth) {
            float oldSize = textview.getTextSize();
            float newSize = oldSize - 1;
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
            textview.invalidate();
            Log.d(TAG, "textSize:" + newSize);
            if (newSize <= 1) {
                break;
            }
        }
    }

}
