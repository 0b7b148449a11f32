/*
 * Shows a context menu for one folder-like content item with exit, rename and delete buttons, and
 * carries out the chosen action on that item. The caller supplies the item in the constructor and
 * a title through showDialog, and may register a DialogEvent to hear when a rename or delete
 * finishes. Each action button closes this menu first. Rename then opens
 * MessageDialog_EditBox_TwoButton and delete opens a MessageDialog_TwoButton confirmation, and
 * their callbacks dispatch to LocalContentItem or WoonContentItem by runtime class. The item's
 * type code decides whether rename and delete are offered at all.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.LocalContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuFolderMenuDialog extends Dialog {

    private TextView mTitleView;
    private Button mExitBtn;
    private Button mRenameBtn;
    private Button mDeleteBtn;

    private String mTitle;

    private Context mCtx;
    private DialogEvent mDialogEvent;

    /**
     * The item every action works on. Its type code picks which buttons show, and its runtime
     * class picks which rename or delete call runs.
     */
    private ContentItem mContentItem;

    public HuFolderMenuDialog(Context context, ContentItem item) {
        super(context);
        mCtx = context;
        mContentItem = item;
    }

    /**
     * Stores the title before calling show(), because the first show() runs onCreate, which reads
     * mTitle into the title view.
     */
    public void showDialog(String title) {
        mTitle = title;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, or Dialog throws. The
        // transparent background lets the layout draw its own frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.mp_dialog_folder_menu);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getControlByXml();
        super.onCreate(savedInstanceState);
    }

    private void getControlByXml() {

        mExitBtn = (Button) findViewById(R.id.dialog_exit_btn);
        setEventListener(mExitBtn);

        mRenameBtn = (Button) findViewById(R.id.dialog_rename_btn);
        setEventListener(mRenameBtn);

        mDeleteBtn = (Button) findViewById(R.id.dialog_delete_btn);
        setEventListener(mDeleteBtn);

        mTitleView = (TextView) findViewById(R.id.dialog_title_view);
        mTitleView.setText(mTitle);
        // Marks the title view selected, which a TextView needs before marquee scrolling can run.
        mTitleView.setSelected(true);

        // Rename/delete buttons depend on the content item type code
        if (mContentItem.getType() == AppDataDefine.ItemContentLocal) {
            // buttons stay as laid out
        } else if (mContentItem.getType() == AppDataDefine.ItemContentHms || mContentItem.getType() == AppDataDefine.ItemContentHmsDms) {
            // Items with the Hms or HmsDms codes are cast to WoonContentItem, so they must be
            // instances of that class. Editable ones show both buttons and others hide both.
            // Example: an HmsDms item whose isEditable() is false ends with rename and delete
            // GONE.
            WoonContentItem item = WoonContentItem.class.cast(mContentItem);
            if( item.isEditable() ) {
                mRenameBtn.setVisibility(View.VISIBLE);
                mDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                mRenameBtn.setVisibility(View.GONE);
                mDeleteBtn.setVisibility(View.GONE);
            }
        }else if (mContentItem.getType() == AppDataDefine.ItemContentDlna || mContentItem.getType() == AppDataDefine.ItemContentWoon) {
            // Both buttons start hidden for Dlna and Woon codes. Only a Woon item that reports
            // isEditable() turns them back on, so a Dlna item never offers them. Type codes that
            // match no branch keep the layout's own visibility.
            mRenameBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            if (mContentItem.getType() == AppDataDefine.ItemContentWoon) {
                WoonContentItem item = WoonContentItem.class.cast(mContentItem);
                if( item.isEditable() ) {
                    mRenameBtn.setVisibility(View.VISIBLE);
                    mDeleteBtn.setVisibility(View.VISIBLE);
                } else {
                    mRenameBtn.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared by every button wired in setEventListener and dispatched on view id. Each case
     * dismisses this menu before starting any follow-up dialog, so the menu is gone while a rename
     * or delete prompt is open.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_exit_btn:
                    dismiss();
                    break;
                case R.id.dialog_create_woon_id_btn:
                    dismiss();
                    WoonContentItem item = WoonContentItem.class.cast(mContentItem);
                    break;
                case R.id.dialog_rename_btn:
                    dismiss();
                    renameAction();
                    break;
                case R.id.dialog_delete_btn:
                    dismiss();
                    deleteAction();
                    break;
            }
        }
    };

    /**
     * Opens an edit dialog prefilled with the item's title; the item is renamed only when the user
     * confirms a non-empty name. The result listener shows an error toast only for result -1. It
     * reports ActionRename to mDialogEvent for every result, so the caller hears about success and
     * failure alike.
     */
    private void renameAction() {
        MessageDialog_EditBox_TwoButton dialog = new MessageDialog_EditBox_TwoButton(mCtx);
        dialog.setChangedEvent(new MessageDialog_EditBox_TwoButton.NameChangedEvent() {
            @Override
            public void onNameChangeEvent(boolean ret, String original, String changed) {
                ActionEventListener actionEventListener = new ActionEventListener() {
                    @Override
                    public void onActionResult(int action, int result) {
                        if (result == -1) {
                            String message = mCtx.getString(R.string.str_mesg_4295_id);
                            showToastMessage(message);
                        }
                        if (mDialogEvent != null) {
                            mDialogEvent.onDialogClickEvent(AppDataDefine.ActionRename);
                        }
                    }
                };
                if (ret) {
                    // Checks LocalContentItem before WoonContentItem. An item of neither class is
                    // left unchanged and no listener fires.
                    if (mContentItem instanceof LocalContentItem) {
                        LocalContentItem contentItem = LocalContentItem.class.cast(mContentItem);
                        contentItem.rename(changed, actionEventListener);
                    } else if (mContentItem instanceof WoonContentItem) {
                        WoonContentItem contentItem = WoonContentItem.class.cast(mContentItem);
                        contentItem.rename(changed, actionEventListener);
                    }
                }
            }
        });
        dialog.showDialog(mContentItem.getTitle());
    }

    /**
     * Asks for confirmation using a delete-labelled button. On yes, a local item is deleted
     * directly, while a Woon item is deleted only when isEditable() is true. Otherwise a fixed
     * long toast appears and mDialogEvent is not called. ActionDelete is reported once the item
     * calls back, whatever result it passes.
     */
    private void deleteAction() {
        MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(mCtx);
        dialog.setDialogEvent(new HuDialogClickListener() {
            @Override
            public void onDialogClick(boolean ret) {
                if (ret) {
                    ActionEventListener actionEventListener = new ActionEventListener() {
                        @Override
                        public void onActionResult(int action, int result) {
                            if (mDialogEvent != null) {
                                mDialogEvent.onDialogClickEvent(AppDataDefine.ActionDelete);
                            }
                        }
                    };
                    if (mContentItem instanceof LocalContentItem) {
                        LocalContentItem contentItem = LocalContentItem.class.cast(mContentItem);
                        contentItem.delete(actionEventListener);
                    } else if (mContentItem instanceof WoonContentItem) {
                        WoonContentItem contentItem = WoonContentItem.class.cast(mContentItem);
                        if( contentItem.isEditable() ) {
                            contentItem.delete(actionEventListener);
                        } else {
                            Toast.makeText(mCtx, "삭제가 안되요~", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
        dialog.setPositiveBtnLabel(mCtx.getResources().getString(R.string.str_delete_id));
        dialog.showDialog(mCtx.getResources().getString(R.string.str_mesg_3662_id));
    }

    private void showToastMessage(String msg) {
        HuToastMessage toast = new HuToastMessage(mCtx, msg);
        toast.show();
    }

    /**
     * Null-checked so that a layout lacking one of the button ids does not throw here.
     */
    private void setEventListener(View v) {
        if (v != null) {
            v.setOnClickListener(mClickListener);
        }
    }

    public void setDialogClickEvent(DialogEvent e) {
        mDialogEvent = e;
    }

    /**
     * Receives an AppDataDefine action code, ActionRename or ActionDelete, after the matching
     * operation calls back.
     */
    public interface DialogEvent {
        public abstract void onDialogClickEvent(int msg);
    }

}
