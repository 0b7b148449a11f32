/*
 * Spinner offering four fixed filter labels (all files, video, music, photo) read from string
 * resources. Every constructor runs initialize, which builds the labels, attaches an inner
 * ArrayAdapter and selects index 0. The collapsed view comes from a custom layout built in
 * getView, and the dropdown uses the platform's checked list item. setPath stores a path and asks
 * the adapter to refresh.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuSpinner extends Spinner {
    
    private static String TAG = HuSpinner.class.getSimpleName();
    
    private Context mContext = null;
    private SpinerAdapter mAdapter;
    private String[] mFilterStrings;
    private LayoutInflater mInflater;
    private String mServerName;
    private ContentList mContentList;
    private String mPath;

    public HuSpinner(Context context) {
        super(context);
        mContext = context;
        initialize();
    }

    public HuSpinner(Context context, int mode) {
        super(context, mode);
        mContext = context;
        initialize();
    }

    public HuSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialize();
    }

    public HuSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialize();
    }

    public HuSpinner(Context context, AttributeSet attrs, int defStyle, int mode) {
        super(context, attrs, defStyle, mode);
        mContext = context;
        initialize();
    }

    private void initialize() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The array order fixes the indices that setFilter takes: 0 all files, 1 video, 2 music, 3
        // photo.
        mFilterStrings = new String[4];
        mFilterStrings[0] = (String) mContext.getResources().getText(R.string.str_all_files);
        mFilterStrings[1] = (String) mContext.getResources().getText(R.string.str_video);
        mFilterStrings[2] = (String) mContext.getResources().getText(R.string.str_music);
        mFilterStrings[3] = (String) mContext.getResources().getText(R.string.str_photo);

        mAdapter = new SpinerAdapter(mContext, android.R.layout.simple_spinner_dropdown_item, mFilterStrings);
        mAdapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);

        setAdapter(mAdapter);
        
        // Set Default Filter(All)
        setDefautFilter();
    }
    
    public void setDefautFilter() {
        setFilter(0);
    }
    
    /**
     * The index goes straight to setSelection, so only 0 to 3 match a label.
     */
    public void setFilter(int index){
        setSelection(index);
    }
    
    /**
     * getView does not read mPath, so the refresh rebuilds the same labels.
     */
    public void setPath(String path) {
        mPath = path;
        mAdapter.notifyDataSetChanged();
    }

    class SpinerAdapter extends ArrayAdapter<String> {
        
        String mPrePath;
        int mPrePosition = 0;
        
        public SpinerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh view is inflated on every call and convertView is ignored. The label is read
            // from mFilterStrings by position, which is the same array the adapter was built with.
            View view = mInflater.inflate(R.layout.mp_itemview_spinner_selected, null);
            String path_filter = mFilterStrings[position];
            // If the layout or its text view is missing, the view is returned without text and
            // nothing fails.
            if (view != null) {
                TextView txt = (TextView) view.findViewById(R.id.itemview_spinner_selected_txt);
                if (txt != null) {
                    txt.setText(path_filter);
                }
            }
            return view;
        }
    }
}
