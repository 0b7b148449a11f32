/*
 * Shows the HMS servers available for pairing and reports the one the user picks. onCreate binds a
 * PairableHmsServerList to the list view through the adapter. A row tap sends that item with true
 * to the listener and then dismisses the dialog. Every dismiss sends null with false, so after a
 * pick the listener gets the item first and then the null report.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerAddHmsAdapter;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.list.PairableHmsServerList;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogEventSelectItemListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuPairingHmsListDialog extends Dialog {
	
	static final String Tag = HuPairingHmsListDialog.class.getSimpleName();	
	private AlertDialog mDialog;
	private ListView mListView;
	private HuMediaPlayerAddHmsAdapter mListAdapter;	
	private List mList;
	public Context mContext;
	private HuDialogEventSelectItemListener event;	
	
	public HuPairingHmsListDialog(Context context) {
		super(context);
		mContext = context;		
	}
		
	public void showDialog() {
		show();
	}
	
	@Override
	public boolean isShowing() {
		// Without mDialog, the state comes from this dialog itself.
		if (mDialog == null) {
			return super.isShowing();
		}
		return mDialog.isShowing();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));					
		setContentView(R.layout.mp_dialog_pairing_hms_list);		
		initialize();		
	}
	
	private void initialize() {
		mListView = (ListView) findViewById(R.id.dialog_list_view);
		
		// The list is built and started in onCreate, so it is created once per dialog instance.
		mList = new PairableHmsServerList("Main");
		mList.start();
		
		mListAdapter = new HuMediaPlayerAddHmsAdapter(mContext);		
		mListAdapter.bind(mListView, mList);
		
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter the view holds at tap time; with no listener,
				// the tap only closes the dialog.
				if (event != null) {
					ListAdapter adapter = mListView.getAdapter();
					Item item = (Item)adapter.getItem(position);
					event.onSelect(item, true);
				}
				
				dismiss();			
			}
		});		
	}
	
	@Override
	public void dismiss() {
		if (this.event != null) {
			this.event.onSelect(null, false);
		}
		
		super.dismiss();
	}

	public void setEventListener(HuDialogEventSelectItemListener e) {
    	this.event = e;
    }	
}
