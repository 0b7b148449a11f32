/*
 * Shows the properties of one media item in a dialog of five label and value rows. showDialog
 * copies the item's title, size, duration, date, artist and resolution into fields and then shows
 * the dialog. On first display onCreate inflates the layout, and getControlByXml reads those
 * fields to fill the rows, so the fields must be set before onCreate runs. Which row holds which
 * property depends on the item's media type, and a row whose value is missing or zero is hidden.
 * The static helpers formatSize and formatDuration turn bytes and seconds into display text.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayerphone.R;

import java.math.BigInteger;
import java.text.DecimalFormat;

public class HuPropertyDialog extends Dialog {
	
	/**
	 * Binary units held as doubles, so that dividing a long size by them in formatSize keeps the
	 * fraction.
	 */
	private static final double KB = 1024.0;
	private static final double MB = 1048576.0;
	private static final double GB = 1073741824.0;
	
	private TextView mLabelView1;
	private TextView mLabelView2;
	private TextView mLabelView3;
	private TextView mLabelView4;
	private TextView mLabelView5;
	
	private TextView mValueView1;
	private TextView mValueView2;
	private TextView mValueView3;
	private TextView mValueView4;
	private TextView mValueView5;
	
	private View mFieldLayout1;
	private View mFieldLayout2;
	private View mFieldLayout3;
	private View mFieldLayout4;
	private View mFieldLayout5;
	
	private ImageView mThumbnailView;
	private Context mCtx = null;
	private String mTitle = null;
	private long mFileSize = 0;
	private long mDuration = 0;
	private String mDate = null;
	private String mArtist = null;
	private String mResolution = null;
	private ContentItem mContentItem = null;
	private int mNetworkArea;

	public HuPropertyDialog(Context context) {
		super(context);
		mCtx = context;
	}

	public void showDialog(ContentItem item) {
		mContentItem = item;
		mTitle = item.getTitle();
		mFileSize = item.getFileSize();
		mDuration = item.getDuration();
		mDate = item.getDate();
		mArtist = item.getArtist();
		mResolution = item.getResolution();
		// Only WoonContentItem carries a network area; every other item gets 0.
		if(item instanceof WoonContentItem) {
			mNetworkArea = ((WoonContentItem)item).getNetworkArea();
		}
		else {
			mNetworkArea = 0;
		}
		show();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.mp_dialog_property);

		// Views are looked up only after setContentView has inflated the layout, since
		// findViewById returns null before that.
		getControlByXml();
		super.onCreate(savedInstanceState);
	}

	private void getControlByXml() {

		mFieldLayout1 = findViewById(R.id.dialog_field_1_layout);
		mFieldLayout2 = findViewById(R.id.dialog_field_2_layout);
		mFieldLayout3 = findViewById(R.id.dialog_field_3_layout);
		mFieldLayout4 = findViewById(R.id.dialog_field_4_layout);
		mFieldLayout5 = findViewById(R.id.dialog_field_5_layout);

		// If any row layout is missing, the method stops here and no row is filled or hidden; the
		// label and value checks below stop the same way.
		if(mFieldLayout1 == null
				|| mFieldLayout2 == null
				|| mFieldLayout3 == null
				|| mFieldLayout4 == null
				|| mFieldLayout5 == null) return;
	
		mLabelView1 = (TextView) findViewById(R.id.dialog_field_1_label);
		mLabelView2 = (TextView) findViewById(R.id.dialog_field_2_label);
		mLabelView3 = (TextView) findViewById(R.id.dialog_field_3_label);
		mLabelView4 = (TextView) findViewById(R.id.dialog_field_4_label);
		mLabelView5 = (TextView) findViewById(R.id.dialog_field_5_label);

		if (mLabelView1 == null
				|| mLabelView2 == null
				|| mLabelView3 == null
				|| mLabelView4 == null
				|| mLabelView5 == null) return;

		mValueView1 = (TextView) findViewById(R.id.dialog_field_1_v);
		mValueView2 = (TextView) findViewById(R.id.dialog_field_2_v);
		mValueView3 = (TextView) findViewById(R.id.dialog_field_3_v);
		mValueView4 = (TextView) findViewById(R.id.dialog_field_4_v);
		mValueView5 = (TextView) findViewById(R.id.dialog_field_5_v);

		if (mValueView1 == null
				|| mValueView2 == null
				|| mValueView3 == null
				|| mValueView4 == null
				|| mValueView5 == null) return;


		View okBtn = findViewById(R.id.dialog_ok);
		if (okBtn != null) {
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();				
				}
			});
		}

		String resTitle = mCtx.getString(R.string.str_title_id);
		String resFile_size = mCtx.getString(R.string.str_file_size_01_id);
		String resDuration = mCtx.getString(R.string.str_duration_id);
		String resDate = mCtx.getString(R.string.str_date_id);
		String resResolution = mCtx.getString(R.string.str_resolution_id);
		String resArtist = mCtx.getString(R.string.str_artist_id);

		// Video rows are title, file size, resolution, duration and date.
		if(mContentItem.getMediaType() == AppDataDefine.ItemClassVideo) {
			mLabelView1.setText(resTitle);
			mValueView1.setText(mTitle);

			if(mFileSize > 0) {
				mLabelView2.setText(resFile_size);
				mValueView2.setText(formatSize(mFileSize));
			}else {
				mFieldLayout2.setVisibility(View.GONE);
			}

			if( mResolution != null && mResolution.equals("") == false) { 
				mLabelView3.setText(resResolution);
				mValueView3.setText(mResolution); 
			}
			else {
				mFieldLayout3.setVisibility(View.GONE);
			}

			// A duration above zero that formats to 00:00:00, for example 90000 seconds, neither
			// fills nor hides row four, so the row keeps its layout texts.
			if(mDuration > 0) {
				if(formatDuration(mDuration).equals("00:00:00") == false) {
					mLabelView4.setText(resDuration);
					mValueView4.setText(formatDuration(mDuration));
				}
			}
			else {
				mFieldLayout4.setVisibility(View.GONE);
			}

			if(mDate != null) {
				// Only the digits are kept, so "2015-03-07" becomes 20150307 and must be above 0
				// to show, however long a date with a time makes it.
				String Date = onlyNum(mDate);
				// The empty check must come first, because new BigInteger on an empty string
				// throws NumberFormatException; a date with no digits at all hides the row.
				if(!Date.isEmpty() && new BigInteger(Date).signum() > 0){
					// setViewText writes a styled label and date into value view five, or hides
					// that view when the text contains null; the plain setText below then replaces
					// the styled text.
					setViewText(mValueView5,resDate,"  "+mDate);
					mLabelView5.setText(resDate);
					mValueView5.setText(mDate);
				}
				else {
					mFieldLayout5.setVisibility(View.GONE);
				}
			}
			else {
				mFieldLayout5.setVisibility(View.GONE);
			}

		}
		else if (mContentItem.getMediaType() == AppDataDefine.ItemClassMusic) {
			mLabelView1.setText(resTitle);
			mValueView1.setText(mTitle);

			if(mArtist != null && mArtist.length() > 0) {
				mLabelView2.setText(resArtist);
				mValueView2.setText(mArtist);
			}
			else {
				mFieldLayout2.setVisibility(View.GONE);
			}

			if(mDate != null) {
				String Date = onlyNum(mDate);
				if(!Date.isEmpty() && new BigInteger(Date).signum() > 0){
					// This styles value view five, not row three; if the duration row is filled
					// below, its text replaces the styled date there.
					setViewText(mValueView5,resDate,"  "+mDate);
					mLabelView3.setText(resDate);
					mValueView3.setText(mDate);
				}
				else {
					mFieldLayout3.setVisibility(View.GONE);
				}
			}
			else {
				mFieldLayout3.setVisibility(View.GONE);
			}

			if(mFileSize > 0) {
				mLabelView4.setText(resFile_size);
				mValueView4.setText(formatSize(mFileSize));
			}else {
				mFieldLayout4.setVisibility(View.GONE);
			}


			// As for video, a duration of 86400 seconds or more leaves row five as setViewText or
			// the layout left it.
			if(mDuration > 0) {
				if(formatDuration(mDuration).equals("00:00:00") == false) {
					mLabelView5.setText(resDuration);
					mValueView5.setText(formatDuration(mDuration));
				}
			}
			else {
				mFieldLayout5.setVisibility(View.GONE);
			}
		}

		else {
			// Any other media type shows title, file size, resolution and date, and row five is
			// hidden at the end.
			mLabelView1.setText(resTitle);
			mValueView1.setText(mTitle);
			if(mFileSize > 0) {
				mLabelView2.setText(resFile_size);
				mValueView2.setText(formatSize(mFileSize));
			}else {
				mFieldLayout2.setVisibility(View.GONE);
			}

			if( mResolution != null && mResolution.equals("") == false) { 
				mLabelView3.setText(resResolution);
				mValueView3.setText(mResolution); 
			}
			else {
				mFieldLayout3.setVisibility(View.GONE);
			}

			if(mDate != null) {
				String Date = onlyNum(mDate);
				if(!Date.isEmpty() && new BigInteger(Date).signum() > 0){
					// Here too the styled date goes into value view five, whose row is hidden just
					// after, while the date itself is shown in row four.
					setViewText(mValueView5,resDate,"  "+mDate);
					mLabelView4.setText(resDate);
					mValueView4.setText(mDate);
				}
				else {
					mFieldLayout4.setVisibility(View.GONE);
				}
			}
			else {
				mFieldLayout4.setVisibility(View.GONE);
			}

			mFieldLayout5.setVisibility(View.GONE);
		}
	}

	//convert file size
	public static String formatSize(long size){
		DecimalFormat df = new DecimalFormat("#.##");
		if(size >= GB) 
			return df.format(size/GB) + "GB";
		else if(size >= MB)
			return df.format(size/MB) + "MB";
		else if(size >= KB)
			return df.format(size/KB) + "KB";
		else
			return (int)size + "bytes";
	}

	/**
	 * Splits seconds into hours, minutes and seconds and pads each to two digits, so 3725 gives
	 * 01:02:05. Any duration of 86400 seconds or more returns 00:00:00, so the int cast below only
	 * matters for values under one day.
	 */
	public static String formatDuration(long duration_sec){
		int iTotalSeconds = (int) duration_sec;
		int iSeconds = iTotalSeconds % 60;		
		int iTotalMinutes = iTotalSeconds / 60;
		int iMinutes = iTotalMinutes % 60;
		int iHours = iTotalMinutes / 60;

		String tempHour="", tempMinute="", tempSecond="";

		if (iHours<10)
			tempHour = "0"+iHours;
		else
			tempHour = String.valueOf(iHours);

		if (iMinutes<10)
			tempMinute = "0"+iMinutes;
		else
			tempMinute = String.valueOf(iMinutes);
		
		if (iSeconds<10)
			tempSecond = "0"+iSeconds;
		else
			tempSecond = String.valueOf(iSeconds);

		if (duration_sec < 86400)
		return tempHour +":"+tempMinute+":"+tempSecond;
		else
			return "00:00:00";
	}

	/**
	 * Puts field and txt into v as one spannable text, with the label styled Dialog_field and the
	 * value Dialog_field_value. A null v does nothing, and a txt that is null or contains the word
	 * null hides v.
	 */
	private void setViewText(TextView v, String field, String txt) {
		if (v == null) {
			return;
		}

		if (txt == null || txt.contains("null")) {
			//set value to hidden (maybe a null)
			if (txt == null || txt != null || txt.length() < 1 || txt.equals("null")) {
				v.setVisibility(View.GONE);
			}
			return;
		}

		SpannableString tmp = new SpannableString(field + txt);
		// Span ranges are end-exclusive: with field Date and txt of two spaces plus 2015-03-07,
		// the label span covers 0 to 4 and the value span covers 4 to 16.
		tmp.setSpan(new TextAppearanceSpan(getContext(), R.style.Dialog_field), 0, 0+field.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (txt != null) {
			if (txt.equals("") == false) {
				tmp.setSpan(new TextAppearanceSpan(getContext(), R.style.Dialog_field_value), field.length(), field.length()+txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
			}
		}
		v.setText(tmp, TextView.BufferType.SPANNABLE);
	}
	
	/**
	 * Keeps, in order, only the characters that Character.isDigit accepts; null gives an empty
	 * string, as does a text with no digits.
	 */
	private String onlyNum(String text) {
		if (text != null) {
			StringBuffer sb = new StringBuffer();
			for (int i=0;i<text.length();i++) {
				if (Character.isDigit(text.charAt(i))) {
					sb.append(text.charAt(i));
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}
}
