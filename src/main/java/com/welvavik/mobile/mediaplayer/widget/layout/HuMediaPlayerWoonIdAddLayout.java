/*
 * Collects an ID typed by the user, looks it up through the shared WoonManager, and passes a
 * usable result on to the host. The select button and the keyboard's done action run the same
 * path: empty text shows a prompt toast, and any other text is stored in mWoonId and queried. A
 * response with status 0 or 2 produces a toast naming the ID. Any other status is kept in mData
 * and the host is told through ADD_WOON_ID, after which getWoonId and getWoonData expose the
 * stored values. Hiding the layout clears the field and closes the soft keyboard.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.regex.Pattern;

public class HuMediaPlayerWoonIdAddLayout extends HuMediaPlayerLayout {

	private static final String TAG = HuMediaPlayerWoonIdAddLayout.class.getSimpleName() ;

	private int LAYOUT_ID ;	
	private LayoutInflater mInflater;

	private EditText mEditText;
	private Button mSelectBtn;
	private ImageButton mTextDeleteBtn;
	private String mWoonId;
	/**
	 * Set only by a query response whose status is neither 0 nor 2, and emptied again by
	 * getWoonData; a status 0 or 2 response leaves any earlier value in place.
	 */
	private WID_CONNECTION_DATA mData;

	public HuMediaPlayerWoonIdAddLayout(Context context) {
		super(context);
	}

	public HuMediaPlayerWoonIdAddLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HuMediaPlayerWoonIdAddLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void initialize() {
		super.initialize();

		LAYOUT_ID = R.layout.mp_layout_woonid_add ;

		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(LAYOUT_ID, this);

		setControlEvent() ;
	}

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

        // Only GONE and INVISIBLE are handled; becoming VISIBLE changes nothing here.
        switch (visibility) {
            case HuMediaPlayerWoonIdAddLayout.GONE :
            case HuMediaPlayerWoonIdAddLayout.INVISIBLE :
            	// mEditText stays null until setControlEvent runs, so a visibility change seen
            	// before initialize skips the clearing but still hides the keyboard.
            	if (mEditText != null)
            		mEditText.getText().clear();
                
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
                
                break;
        }

        super.onVisibilityChanged(changedView, visibility);
    }

	public String getWoonId() {
		return mWoonId;
	}

	// Hands out the last query result once and clears it.
	public WID_CONNECTION_DATA getWoonData() {
		WID_CONNECTION_DATA temp = mData;
		mData = null;
		return temp;
	}
	
	private void setControlEvent() {
		mEditText = (EditText)findViewById(R.id.woonid_add_edit_txt);
		mSelectBtn = (Button)findViewById(R.id.woonid_select_btn);
		mTextDeleteBtn = (ImageButton)findViewById(R.id.woonid_add_text_delete_btn);
		// Starts hidden; the watcher below then shows it whenever the text is non-empty and hides
		// it when empty.
		mTextDeleteBtn.setVisibility(View.INVISIBLE);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0)
				{
					mTextDeleteBtn.setVisibility(View.VISIBLE);
				}
				else
				{
					mTextDeleteBtn.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action triggers a lookup. Returning false below leaves the event
                // unconsumed, so the editor's default handling for the action still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String woon = mEditText.getText().toString();
                    if (woon != null && woon.length() > 0)
                	{
                		mWoonId = woon;
                		onClickAddMyFriend(woon);
                		InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
                		// The keyboard is closed only after a non-empty entry; on empty input it
                		// stays open beside the toast.
                		imm.hideSoftInputFromWindow(mSelectBtn.getWindowToken(), 0);
                	}
                	else
                	{
    					showToastMessage(getResources().getString(R.string.str_mesg_3670_id));
                	}
                }
                return false;
            }
		});
		
		mSelectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                String woon = mEditText.getText().toString();
            	if (woon != null && woon.length() > 0)
            	{
            		mWoonId = woon;
            		onClickAddMyFriend(woon);
            		InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(mSelectBtn.getWindowToken(), 0);
            	}
            	else
            	{
					showToastMessage(getResources().getString(R.string.str_mesg_3670_id));
            	}
			}
		});
		
		mTextDeleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mEditText != null)
					mEditText.setText(null);
			}
		});
	}
	
	private void onClickAddMyFriend(final String woonId)
	{		
		WoonManager.getSharedInstance().queryWoonId(woonId, new WoonManager.EventQueryListener() {
			@Override
			public void onQueryResponse(WID_CONNECTION_DATA data) {
				
				// Statuses 0 and 2 both end here: the two strings are joined and String.format
				// fills in woonId. For input abc, a %s placeholder in the joined text shows abc in
				// the toast.
				if (data.status == 2 || data.status == 0) {						
					String text = getResources().getString(R.string.str_mesg_3580_id) + "\n" + 
										getResources().getString(R.string.str_mesg_3466_id);
					String message = String.format(text, woonId);					
					showToastMessage(message);				
				} else {

					// Stored before the host is notified, so a getWoonData call made from inside
					// the listener already sees this response.
					mData = data;
					
					if (mLayoutClickEventListener != null) {
						mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.ADD_WOON_ID,
								LAYOUT_ID, null, 0, null);
					}
				}
			}
			
		});
	}

	private void showToastMessage(String msg)
    {
    	HuToastMessage toast = new HuToastMessage(this.mCtx, msg);
        toast.show();
    	
    }
	
    private boolean isAccept(String text){
        return Pattern.matches("^[a-z0-9_-]*$", text);
    }
}
