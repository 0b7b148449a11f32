/*
 * Lists the servers found through a given server and lets the user mark entries before confirming.
 * onCreate shows the given server's title and host, starts an HmsServerList for it and binds that
 * list to the adapter. The adapter reports size changes, so the connected-devices section hides
 * when the list is empty. Tapping a row toggles its user tag between 0 and 1. OK reports the list
 * with true, while Cancel and Back report it with false, so the caller reads the marks from the
 * list itself.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerAddServerAdapter;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuHmsDmsListDialog extends Dialog {
	static final String Tag = HuHmsDmsListDialog.class.getSimpleName();	
	private Context mContext;	
	private DialogEventListener event; 
	private HmsServerItem myWoonServer;
	HmsServerList list;
	private HuMediaPlayerAddServerAdapter listAdapter;	
	private ListView listView;
	private View mConnectedDeviceLayout;
	
	public HuHmsDmsListDialog(Context context, HmsServerItem myWoonServer) {
		super(context);
		this.mContext = context;		
		this.myWoonServer = myWoonServer;
	}
	
	public void showDialog() {
		super.show();
	}	
	
	@Override
	public void onBackPressed() {
		// Back counts as a cancel: the list is reported unconfirmed before the dialog closes.
		if (this.event != null) this.event.onResult(list, false);
		super.onBackPressed();		
	}	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));			
		setContentView(R.layout.mp_dialog_hms_server_list);
		getControlByXml();				
		this.listView = (ListView)findViewById(R.id.dialog_hms_server_list);
		TextView serverNameView = (TextView)findViewById(R.id.dialog_hms_server_name);		
		mConnectedDeviceLayout = findViewById(R.id.dialog_hms_server_list_connected_layout);
		serverNameView.setText(myWoonServer.getTitle()+"\n"+myWoonServer.getHost());
		
		// The list is started before it is bound; the adapter's refresh listener then keeps the
		// connected layout in step with its count.
		this.list = new HmsServerList(myWoonServer);
		this.list.start();
		
		this.listAdapter = new HuMediaPlayerAddServerAdapter(this.mContext, false);
		this.listAdapter.bind(listView, this.list);

        listAdapter.setOnReflashListListener(new HuMediaPlayerAddServerAdapter.OnReflashListListener() {
            @Override
            public void onListChanged(int totalCount, int errorCode) {
                // A count of zero or less hides the section; the error code is not used.
                if(totalCount<=0){
                    mConnectedDeviceLayout.setVisibility(View.GONE);
                }else{
                    mConnectedDeviceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Marks change only when a listener is set; tag 0 becomes 1 and any other value
				// becomes 0.
				if (HuHmsDmsListDialog.this.event != null) {
					Item item = HuHmsDmsListDialog.this.list.getItem(position);
					if (item.getUserTag() == 0) {
						item.setUserTag(1);
					} else {
						item.setUserTag(0);
					}
					
					// Redraws the rows so the changed tag shows.
					HuHmsDmsListDialog.this.listAdapter.notifyDataSetChanged();
				}
			}
		});
		
		super.onCreate(savedInstanceState);				
	}

	public void getControlByXml() {
		Button okBtn = (Button)findViewById(R.id.dialog_ok_btn);
		Button cancelBtn = (Button)findViewById(R.id.dialog_cancel_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HuHmsDmsListDialog.this.event != null) {
					// The listener runs before cancel, so it gets the list with the marks as the
					// user left them.
					HuHmsDmsListDialog.this.event.onResult(list, true);				
				}
				
				HuHmsDmsListDialog.this.cancel();
				
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (HuHmsDmsListDialog.this.event != null) {
					HuHmsDmsListDialog.this.event.onResult(list, false);
				}
				 
				HuHmsDmsListDialog.this.cancel();
			}
		});			
				
	}
	
	public void setEventListener(DialogEventListener e) {
    	this.event = e;
    }

	public interface DialogEventListener {
		public void onResult(HmsServerList server, boolean confirmed);
	}
}
