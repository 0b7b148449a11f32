/*
 * Shows a context-menu dialog for one media item. showDialog copies the item's metadata into
 * fields and then shows the dialog; onCreate inflates the layout and fills it from those fields,
 * so showDialog has to come first. The layout picks a video panel or an audio/photo panel by media
 * type, writes up to five labelled info lines, and hides buttons by network area and content type.
 * One click listener handles every button: it dismisses this menu and then opens a follow-up
 * dialog for send-to, ID sharing, rename, download, delete or properties. Results of sharing,
 * renaming and deleting go to the optional DialogEvent as AppDataDefine action codes, and two
 * static helpers turn byte and second counts into display text.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.LocalContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuCreateMyWoonIdDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDMCDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDownloadDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuPropertyDialog;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.io.File;
import java.math.BigInteger;
import java.text.DecimalFormat;

/**
 * The anonymous listeners created during click handling keep a reference to this dialog, so they
 * can still read mCtx, mContentItem and mDialogEvent after the menu has been dismissed.
 */
public class HuFileMenuDialog extends Dialog {

    private Context mCtx = null;
    /**
     * Optional. Every notification site checks it for null, so with no listener the results are
     * simply not reported.
     */
    private DialogEvent mDialogEvent = null;

    /**
     * Set by showDialog and read by the layout code and every button action. If it is null,
     * getControlByXml throws at its first media type check.
     */
    private ContentItem mContentItem = null;
    private ImageView mThumbnailView = null;
    private TextView mTitleView = null;
    /**
     * The five field views point to either the video panel's views or the audio/photo panel's
     * views, chosen in getControlByXml by media type.
     */
    private TextView mFieldView1 = null;
    private TextView mFieldView2 = null;
    private TextView mFieldView3 = null;
    private TextView mFieldView4 = null;
    private TextView mFieldView5 = null;

    /**
     * A snapshot taken in showDialog before show(); the layout code reads these copies for its
     * text lines.
     */
    private String mTitle;
    private long mFileSize;
    private String mArtist;
    private String mResolution;
    private String mDate;
    /**
     * formatDuration treats this value as seconds.
     */
    private long mDuration;

    /**
     * A value of 1 hides the Send-to button. Items that are not a WoonContentItem always get 0, so
     * they keep the button.
     */
    private int mNetworkArea = 0;

    /**
     * These are doubles so that formatSize's divisions keep the fraction instead of truncating to
     * whole units.
     */
    private static final double GB = 1024.0 * 1024.0 * 1024.0;
    private static final double MB = 1024.0 * 1024.0;
    private static final double KB = 1024.0;

    private Button mExitBtn = null;
    private Button mSendToBtn = null;
    private Button mRenameBtn = null;
    private Button mDownloadBtn = null;
    private Button mDeleteBtn = null;
    private Button mPropertyBtn = null;
    private Button mCreateWoonIdBtn = null;

    /**
     * Each case dismisses this menu before opening its follow-up dialog. A click from a view whose
     * id is not listed does nothing.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.dialog_exit_btn:
                dismiss();
                break;
            case R.id.dialog_sendto_btn:
                dismiss();
                {
                    // No result from HuDMCDialog reaches mDialogEvent; only sharing, rename and
                    // delete notify it.
                    HuDMCDialog dlg = new HuDMCDialog(mCtx, mContentItem,
                            new HuDMCDialog.ExitEventListener() {

                                @Override
                                public void onResult(int r) {
                            }
                     });

                    dlg.showDialog();
                }
                break;
            case R.id.dialog_create_woon_id_btn:
                dismiss();
                {
                	// This cast is unchecked. getControlByXml hides the button for local, DLNA and
                	// Woon-typed items, and any other item that is not a WoonContentItem would
                	// throw ClassCastException here.
                	final WoonContentItem woonItem = (WoonContentItem) mContentItem;
                    HuCreateMyWoonIdDialog dialog = new HuCreateMyWoonIdDialog(mCtx, woonItem);
                    dialog.setEventListener(new HuCreateMyWoonIdDialog.DialogEventListener() {
                        @Override
                        public void onValue(final String id, final String password) {
                            // A null or empty id ends the flow with no message. The password may
                            // be empty.
                            if(id != null && id.length() > 0) {
                            		
                            	woonItem.shareItem(id, password, new ActionEventListener() {
                                    @Override
                                    public void onActionResult(int request, int result) {
                                        // For the share request, 0 means success, -100 shows a
                                        // two-line message dialog and -1 shows an error toast; any
                                        // other result shows nothing.
                                        if(request == AppDataDefine.ActionAddShare) {

                                            if(result == 0) {
                                                // The password line is added only for a non-empty
                                                // password. For example, id "abc" with password "x"
                                                // gives the success text, a newline, then the
                                                // password label followed by "x" in quotes.
                                                if(password != null && password.length()>= 1) {
                                                    String message = String.format(mCtx.getResources().getString(R.string.str_mesg_3578_id), id);
                                                    String passwordMessage = mCtx.getResources().getString(R.string.str_password_id) + " " + "\"" + password + "\"";

                                                    message += '\n';
                                                    message += passwordMessage;
                                                    showToastMessage(message);
                                                }
                                                else {
                                                    String message = String.format(mCtx.getResources().getString(R.string.str_mesg_3578_id), id);
                                                    showToastMessage(message);
                                                }

                                                // Only the success branch sets the new-ID flag,
                                                // persists it with SaveSettings and then notifies
                                                // mDialogEvent with ActionAddShare.
                                                HuMediaPlayerProperties.getSharedInstance(mCtx).setNewMyWoonId(true);
                                                HuMediaPlayerProperties.getSharedInstance(mCtx).SaveSettings();
                                                if(mDialogEvent != null) {
                                                    mDialogEvent.onDialogClickEvent(AppDataDefine.ActionAddShare);
                                                }
                                            }
                                            else if(result == -100){
                                            	MessageDialog_OneButton msgDialog = new MessageDialog_OneButton(mCtx);
                                				// The one-button dialog's click result is ignored;
                                				// the dialog only informs the user.
                                				msgDialog.setDialogEvent(new HuDialogClickListener(){
													@Override
													public void onDialogClick(boolean ret) {
														
													}
												});
                                                String message = mCtx.getResources().getString(R.string.str_mesg_3638_id);
                                                message += "\n";
                                                message += mCtx.getResources().getString(R.string.str_mesg_3616_id);
                                                msgDialog.showDialog(message);
                                            }
                                            else if(result == -1) {
                                                String message = mCtx.getResources().getString(R.string.str_mesg_3589_id);
                                                showToastMessage(message);
                                            }
                                        }
                                        else if(request == -1 && result == 0) {
                                            String message = mCtx.getResources().getString(R.string.str_mesg_3589_id);
                                            showToastMessage(message);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    dialog.showDialog();
                }
                break;
            case R.id.dialog_rename_btn:
                dismiss();
                renameAction();
                break;
            case R.id.dialog_download_btn:

                dismiss();
                // If a file already exists at the computed download path, the user is asked first.
                // Only a positive answer starts the download, and a negative one starts nothing.
                if (isCheckExistFile(mContentItem.getTitle(), mContentItem.getExtension()) == true) {
                    MessageDialog_TwoButton alertDialog = new MessageDialog_TwoButton(mCtx);
                    alertDialog.setDialogEvent(new HuDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean ret) {
                            if(ret) {
                                HuDownloadDialog dialog = new HuDownloadDialog(mCtx);
                                dialog.showDialog(mContentItem.getMediaUrl(), mContentItem.getTitle(), mContentItem.getExtension(), mContentItem.getFileSize());
                            }
                        }
                    });
                    alertDialog.showDialog(mCtx.getResources().getString(R.string.str_mobile_0157_id));
                }
                else {
                    HuDownloadDialog dialog = new HuDownloadDialog(mCtx);
                    dialog.showDialog(mContentItem.getMediaUrl(), mContentItem.getTitle(), mContentItem.getExtension(), mContentItem.getFileSize());
                }
                break;
            case R.id.dialog_delete_btn:
                dismiss();
                deleteAction();
                break;
            case R.id.dialog_property_btn:
                dismiss();
                {
                    // Passes the whole item. Nothing is reported to mDialogEvent from this path.
                    HuPropertyDialog dialog = new HuPropertyDialog(mCtx);
                    dialog.showDialog(mContentItem);
                }
                break;
            }
        }
    };

    /**
     * Only stores the context; nothing is shown until showDialog supplies an item.
     */
    public HuFileMenuDialog(Context context) {
    	super(context);
        mCtx = context;
    }

    /**
     * Use this instead of a bare show(), because it fills the fields that onCreate reads. Dialog
     * runs onCreate only when it first builds its views, so calling this again on the same
     * instance with another item keeps the first item's text while the actions use the new item.
     */
    public void showDialog(ContentItem contentItem) {
        mContentItem = contentItem;
        mTitle = contentItem.getTitle();
        mFileSize = contentItem.getFileSize();
        mDuration = contentItem.getDuration();
        mDate = contentItem.getDate();
        mArtist = contentItem.getArtist();
        mResolution = contentItem.getResolution();

        // Only a WoonContentItem carries a network area. Every other item resets the value to 0,
        // so nothing from an earlier item carries over.
        if (contentItem instanceof WoonContentItem) {
            mNetworkArea = ((WoonContentItem) mContentItem).getNetworkArea();
        } else {
            mNetworkArea = 0;
        }

        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background means only the layout's own drawables show around the
        // menu.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.mp_dialog_file_menu);

        // Binds the buttons and fills the views before super.onCreate, using the values that
        // showDialog stored.
        getControlByXml();

        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every button to mClickListener and sets the title. It then fills one of three field
     * arrangements by media type, and finally hides buttons by content type.
     */
    private void getControlByXml() {

        FrameLayout audioPhotoLayout = (FrameLayout) findViewById(R.id.dialog_audio_photo_layout);
        FrameLayout videoLayout = (FrameLayout) findViewById(R.id.dialog_video_layout);
        
        mExitBtn = (Button) findViewById(R.id.dialog_exit_btn);
        setEventListener(mExitBtn);

        mSendToBtn = (Button) findViewById(R.id.dialog_sendto_btn);
        setEventListener(mSendToBtn);

        mCreateWoonIdBtn = (Button) findViewById(R.id.dialog_create_woon_id_btn);
        setEventListener(mCreateWoonIdBtn);

        mRenameBtn = (Button) findViewById(R.id.dialog_rename_btn);
        setEventListener(mRenameBtn);

        mDownloadBtn = (Button) findViewById(R.id.dialog_download_btn);
        setEventListener(mDownloadBtn);

        mDeleteBtn = (Button) findViewById(R.id.dialog_delete_btn);
        setEventListener(mDeleteBtn);

        mPropertyBtn = (Button) findViewById(R.id.dialog_property_btn);
        setEventListener(mPropertyBtn);

        mTitleView = (TextView) findViewById(R.id.dialog_title_view);
        mTitleView.setText(mTitle);
        // setSelected(true) is what lets a TextView with marquee ellipsizing scroll; otherwise it
        // has no visible effect.
        mTitleView.setSelected(true);

        if (mNetworkArea == 1) {
            mSendToBtn.setVisibility(View.GONE);
        } else {
            mSendToBtn.setVisibility(View.VISIBLE);
        }

        // Video items use the views with the _v suffix, in the order Title, File size, Resolution,
        // Duration, Date. The other panel is INVISIBLE rather than GONE, so it still takes up
        // layout space.
        if (mContentItem.getMediaType() == AppDataDefine.ItemClassVideo) {

            videoLayout.setVisibility(View.VISIBLE);
            audioPhotoLayout.setVisibility(View.INVISIBLE);

            mThumbnailView = (ImageView) findViewById(R.id.dialog_thumbnail_view_v);
            
            mFieldView1 = (TextView) findViewById(R.id.dialog_field_1_v);
            mFieldView2 = (TextView) findViewById(R.id.dialog_field_2_v);
            mFieldView3 = (TextView) findViewById(R.id.dialog_field_3_v);
            mFieldView4 = (TextView) findViewById(R.id.dialog_field_4_v);
            mFieldView5 = (TextView) findViewById(R.id.dialog_field_5_v);

            setViewText(mFieldView1, "Title", "  " + mTitle);

            // A size of zero or less hides the line instead of showing "0bytes".
            if (mFileSize > 0) {
                setViewText(mFieldView2, "File size", "  " + formatSize(mFileSize));
            } else {
                mFieldView2.setVisibility(View.GONE);
            }

            if (mResolution != null && !mResolution.equals("")) {
                setViewText(mFieldView3, "Resolution", "  " + mResolution);
            } else {
                mFieldView3.setVisibility(View.GONE);
            }

            // For durations of a day or more, formatDuration returns "00:00:00", so no text is set
            // for them.
            if (mDuration > 0) {
                if (!formatDuration(mDuration).equals("00:00:00")) {
                    setViewText(mFieldView4, "Duration", "  " + formatDuration(mDuration));
                }
            } else {
                mFieldView4.setVisibility(View.GONE);
            }

            // The date is shown only if its digits form a number above zero. For example, "00-00"
            // gives "0000", whose signum is 0, so the line is hidden. BigInteger accepts digit
            // runs of any length. This null check appears only in the video branch; the other
            // branches rely on onlyNum returning "" for null, which hides the line.
            if (mDate != null) {
                String num = onlyNum(mDate);
                if (!num.equals("") && new BigInteger(num).signum() > 0) {
                    setViewText(mFieldView5, "Date", "  " + mDate);
                } else {
                    mFieldView5.setVisibility(View.GONE);
                }
            }

        } else if (mContentItem.getMediaType() == AppDataDefine.ItemClassMusic) {

            // Music items share the audio/photo panel, in the order Title, Artist, Date, File
            // size, Duration.
            audioPhotoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.INVISIBLE);

            mThumbnailView = (ImageView) findViewById(R.id.dialog_thumbnail_view);

            mFieldView1 = (TextView) findViewById(R.id.dialog_field_1);
            mFieldView2 = (TextView) findViewById(R.id.dialog_field_2);
            mFieldView3 = (TextView) findViewById(R.id.dialog_field_3);
            mFieldView4 = (TextView) findViewById(R.id.dialog_field_4);
            mFieldView5 = (TextView) findViewById(R.id.dialog_field_5);

            setViewText(mFieldView1, "Title", "  " + mTitle);

            if (mArtist != null && mArtist.length() > 0) {
                setViewText(mFieldView2, "Artist", "  " + mArtist);
            } else {
                mFieldView2.setVisibility(View.GONE);
            }

            String num = onlyNum(mDate);
            if (!num.equals("") && new BigInteger(num).signum() > 0) {
                setViewText(mFieldView3, "Date", "  " + mDate);
            } else {
                mFieldView3.setVisibility(View.GONE);
            }

            if (mFileSize > 0) {
                setViewText(mFieldView4, "File size", "  " + formatSize(mFileSize));
            } else {
                mFieldView4.setVisibility(View.GONE);
            }

            if (mDuration > 0) {
                if (!formatDuration(mDuration).equals("00:00:00")) {
                    setViewText(mFieldView5, "Duration", "  " + formatDuration(mDuration));
                }
            } else {
                mFieldView5.setVisibility(View.GONE);
            }

        } else {

            // Any other media type also uses the audio/photo panel but fills only three lines:
            // File size, Resolution and Date, with no title line. Fields 4 and 5 are not touched
            // here.
            audioPhotoLayout.setVisibility(View.VISIBLE);
            videoLayout.setVisibility(View.INVISIBLE);

            mThumbnailView = (ImageView) findViewById(R.id.dialog_thumbnail_view);

            mFieldView1 = (TextView) findViewById(R.id.dialog_field_1);
            mFieldView2 = (TextView) findViewById(R.id.dialog_field_2);
            mFieldView3 = (TextView) findViewById(R.id.dialog_field_3);
            mFieldView4 = (TextView) findViewById(R.id.dialog_field_4);
            mFieldView5 = (TextView) findViewById(R.id.dialog_field_5);

            if (mFileSize > 0) {
                setViewText(mFieldView1, "File size", "  " + formatSize(mFileSize));
            } else {
                mFieldView1.setVisibility(View.GONE);
            }

            if (mResolution != null && !mResolution.equals("")) {
                setViewText(mFieldView2, "Resolution", "  " + mResolution);
            } else {
                mFieldView2.setVisibility(View.GONE);
            }

            String num = onlyNum(mDate);
            if (!num.equals("") && new BigInteger(num).signum() > 0) {
                setViewText(mFieldView3, "Date", "  " + mDate);
            } else {
                mFieldView3.setVisibility(View.GONE);
            }
        }

        // Local items lose the create-ID and download buttons. HMS types lose rename and delete.
        // DLNA and Woon types lose create-ID, rename and delete. Any other type keeps every
        // button.
        if (mContentItem.getType() == AppDataDefine.ItemContentLocal) {
            mCreateWoonIdBtn.setVisibility(View.GONE);
            mDownloadBtn.setVisibility(View.GONE);
        } else if (mContentItem.getType() == AppDataDefine.ItemContentHms
                        || mContentItem.getType() == AppDataDefine.ItemContentHmsDms) {
            // Both branches hide the same buttons, so isEditable does not change the outcome. The
            // cast still requires an HMS-typed item to be a WoonContentItem.
            if (((WoonContentItem)mContentItem).isEditable() == true) {
                mRenameBtn.setVisibility(View.GONE);
                mDeleteBtn.setVisibility(View.GONE);
            } else {
                mRenameBtn.setVisibility(View.GONE);
                mDeleteBtn.setVisibility(View.GONE);
            }
        } else if (mContentItem.getType() == AppDataDefine.ItemContentDlna
                || mContentItem.getType() == AppDataDefine.ItemContentWoon) {
            mCreateWoonIdBtn.setVisibility(View.GONE);
            mRenameBtn.setVisibility(View.GONE);
            mDeleteBtn.setVisibility(View.GONE);
            if(mContentItem.getType() == AppDataDefine.ItemContentWoon) {
                // As above, both branches hide the same buttons, and the cast requires a
                // Woon-typed item to be a WoonContentItem.
                if (((WoonContentItem)mContentItem).isEditable() == true) {
                    mRenameBtn.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.GONE);
                } else {
                    mRenameBtn.setVisibility(View.GONE);
                    mDeleteBtn.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Opens an edit dialog and, on confirm, renames the item through its own rename method, with
     * the outcome arriving through actionEventListener.
     */
    private void renameAction() {
        MessageDialog_EditBox_TwoButton dialog = new MessageDialog_EditBox_TwoButton(mCtx);
        dialog.setChangedEvent(new MessageDialog_EditBox_TwoButton.NameChangedEvent() {

            @Override
            public void onNameChangeEvent(boolean is_ok, String old_name, String changed_name) {

                ActionEventListener actionEventListener = new ActionEventListener() {
                    @Override
                    public void onActionResult(int request, int result) {
                        // A result of -1 shows a failure toast. mDialogEvent then gets
                        // ActionRename for every result, failures included.
                        if(result == -1) {
                            String message = mCtx.getString(R.string.str_mesg_4295_id);
                            showToastMessage(message);
                        }

                        if (mDialogEvent != null) {
                            mDialogEvent.onDialogClickEvent(AppDataDefine.ActionRename);
                        }


                    }
                };
                // Cancel does nothing. Items that are neither LocalContentItem nor WoonContentItem
                // are not renamed, and no callback fires for them.
                if (is_ok) {
                    if (mContentItem instanceof LocalContentItem) {
                        String oldFileName = mContentItem.getTitle();
                        // Appends the extension again, taken from the current title, when
                        // MimetypeTable recognises one. This is the same test used when the edit
                        // box was filled, e.g. "song.mp3" is shown as "song", and typing "tune"
                        // renames it to "tune.mp3".
                        if(MimetypeTable.isIncludeExtension(oldFileName) == true) {
                            int extIndex = oldFileName.lastIndexOf(".");
                            if(extIndex != -1) {
                                // lastIndexOf takes only the final extension, so "a.b.mp3"
                                // contributes ".mp3".
                                changed_name += oldFileName.substring(extIndex);
                            }
                        }
                        ((LocalContentItem) mContentItem).rename(changed_name, actionEventListener);

                    } else if (mContentItem instanceof WoonContentItem) {
                        ((WoonContentItem) mContentItem).rename(changed_name, actionEventListener);
                    }

                }
            }
        });

        // Only local files have the extension stripped for editing; other items show and keep
        // exactly what is typed.
        if(mContentItem instanceof LocalContentItem) {
            String nameWithoutExt = mContentItem.getTitle();
            if(MimetypeTable.isIncludeExtension(nameWithoutExt) == true) {
                int extIndex = nameWithoutExt.lastIndexOf(".");
                if(extIndex != -1) {
                    nameWithoutExt = nameWithoutExt.substring(0, extIndex);
                }
            }
            dialog.showDialog(nameWithoutExt);
        }
        else {
            dialog.showDialog(mContentItem.getTitle());
        }
    }

    /**
     * Asks for confirmation with a Delete-labelled button. On confirm, local items are deleted,
     * and Woon items only when isEditable is true. A cancel, a non-editable Woon item or any other
     * type produces no callback, so mDialogEvent is not told.
     */
    private void deleteAction() {
        MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(mCtx);
        dialog.setDialogEvent(new HuDialogClickListener() {

            @Override
            public void onDialogClick(boolean ret) {
                ActionEventListener actionEventListener = new ActionEventListener() {
                    @Override
                    public void onActionResult(int request, int result) {

                        // Reports ActionDelete whatever result came back; the result is not
                        // checked here.
                        if (mDialogEvent != null) {
                            mDialogEvent.onDialogClickEvent(AppDataDefine.ActionDelete);
                        }


                    }
                };
                if (ret) {
                    if (mContentItem instanceof LocalContentItem) {
                        ((LocalContentItem) mContentItem).delete(actionEventListener);
                    } else if (mContentItem instanceof WoonContentItem) {
                        if(((WoonContentItem)mContentItem).isEditable() == true)
                            ((WoonContentItem) mContentItem).delete(actionEventListener);
                    }

                }

            }
        });

        dialog.setPositiveBtnLabel(mCtx.getResources().getString(R.string.str_delete_id));
        dialog.showDialog(mCtx.getResources().getString(R.string.str_mesg_3599_id));
    }


    /**
     * Builds the path that HuDownloadDialog writes: "<folder>/" + title + "." + extension, in the
     * title's own case. For example, "Demo.mp3" with "mp3" gives "<folder>/Demo.mp3.mp3".
     */
    private boolean isCheckExistFile(String contentTitle, String extension) {
        // The folder is read from AppConfig on each check.
        String downloadPath = AppConfig.getSharedInstance().getApplicationFoloderPath() ;

        String createFilePath = downloadPath + "/" + contentTitle + "." + extension;

        File file = new File(createFilePath);

        // A missing folder also gives false here, so in that case the download starts without a
        // prompt.
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The null guard means a layout that lacks one of the button ids leaves that button unbound
     * instead of throwing.
     */
    private void setEventListener(View v) {
        if (v != null) {
            v.setOnClickListener(mClickListener);
        }
    }


    /**
     * The listener is read when each action completes, so whichever listener is set at that moment
     * receives the result.
     */
    public void setDialogClickEvent(DialogEvent dialogEvent) {
        mDialogEvent = dialogEvent;
    }

    /**
     * action is ActionAddShare, ActionRename or ActionDelete from AppDataDefine, the only codes
     * this class sends.
     */
    public interface DialogEvent {
        public void onDialogClickEvent(int action);
    }

    /**
     * Uses 1024-based units with up to two decimals and no space; the decimal separator follows
     * the default locale. For example, 1536 gives 1536/1024 = 1.5, shown as "1.5KB"; 1048576 gives
     * "1MB"; 500 gives "500bytes".
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");

        if (size >= GB) {
            return df.format(size / GB) + "GB";
        } else if (size >= MB) {
            return df.format(size / MB) + "MB";
        } else if (size >= KB) {
            return df.format(size / KB) + "KB";
        } else
            return (int) size + "bytes";
    }

    /**
     * The (int) cast applies to duration_sec before % and /. For example, 3725 gives second 5 and
     * minute 62, then hour 1 and minute 2, which is "01:02:05". Any value of 86400 or more returns
     * "00:00:00", which the layout code treats as not to be shown, so a value too large for the
     * cast never reaches the output.
     */
    public static String formatDuration(long duration_sec) {

        int second = (int) duration_sec % 60;
        int minute = (int) duration_sec / 60;
        int hour = minute / 60;
        minute %= 60;

        String tempHour, tempMinute, tempSecond;

        // Each part is zero-padded to two digits. On the returned path the hour stays below 24.
        if (hour < 10) tempHour = "0" + hour;
        else tempHour = String.valueOf(hour);

        if (minute < 10) tempMinute = "0" + minute;
        else tempMinute = String.valueOf(minute);

        if (second < 10) tempSecond = "0" + second;
        else tempSecond = String.valueOf(second);

        if (duration_sec < 24 * 60 * 60) {
            return tempHour + ":" + tempMinute + ":" + tempSecond;
        } else {
            return "00:00:00";
        }
    }

    /**
     * Writes the label plus the value as one spannable, with separate text styles for label and
     * value. Callers build txt as "  " + value, so a null value becomes "  null" and is hidden
     * here; any value that merely contains "null" is hidden too.
     */
    private void setViewText(TextView v, String field, String txt) {

        if (v != null) {
            if(txt != null && txt.contains("null") == false) {

                SpannableString test = new SpannableString(field + txt);

                // This span covers only the label, from 0 up to field.length().
                test.setSpan(new TextAppearanceSpan(getContext(),
                                R.style.Dialog_field), 0, field.length() + 0,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Callers always add two leading spaces, so this holds for them. The value span
                // starts right after the label and includes those spaces.
                if (txt != null && !txt.equals("")) {
                    test.setSpan(new TextAppearanceSpan(getContext(),
                                    R.style.Dialog_field_value), field.length(),
                            field.length() + txt.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                v.setText(test, TextView.BufferType.SPANNABLE);
            }
            else {
                // no usable value, so hide field
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps only the characters that Character.isDigit accepts, e.g. "v1-2" gives "12". Null gives
     * "", which callers treat as no date.
     */
    private String onlyNum(String str) {
        if (str != null) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < str.length(); i++) {

                if (Character.isDigit(str.charAt(i))) {

                    sb.append(str.charAt(i));
                }
            }
            return sb.toString();
        }
        return "";
    }

	/**
	 * Builds the toast from the dialog's stored context. Callers include share and rename
	 * callbacks that can arrive after this menu has been dismissed.
	 */
	private void showToastMessage(String msg){
        HuToastMessage toast = new HuToastMessage(mCtx, msg);
        toast.show();
	}
}
