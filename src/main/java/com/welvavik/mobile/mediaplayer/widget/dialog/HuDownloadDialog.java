/*
 * Shows a dialog that downloads one file over HTTP into the application folder while a progress
 * bar tracks it. showDialog stores the URL, name, extension and expected size, and show then runs
 * onCreate, which finds the views and starts DownloadFileAsync on a background thread. The task
 * writes the bytes, publishes percent and byte totals to the UI thread, and calls cancel when it
 * ends. mProgressHandler polls those totals each second and cancels the dialog when they stop
 * growing. The flags IS_CANCEL and IS_DOWNLOAD_FINISH are shared by the UI thread and the task:
 * dismiss sets them to stop the read loop, and it deletes the partial file and shows a toast only
 * when the download had not finished.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayerphone.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HuDownloadDialog extends Dialog {
	
	private Button mCancelBtn;
	private ProgressBar mProgressBar;
	private AsyncTask<String, String, String> mDownloadAsync;
	private String mFileURL;
    private String mFileName;
    private String mFileExtension;
	/**
	 * Set by the task once the target path passes the folder check, so it stays null until a file
	 * may exist; removeTempFile deletes only this path.
	 */
	private String mCreateFilePath;
	/**
	 * Expected byte count from the caller, used only when the server sends no content length.
	 */
	private long mFileSize;
	private Context mContext;
	/**
	 * Set by dismiss; the read loop checks it before each read and stops.
	 */
	private boolean IS_CANCEL = false;
	/**
	 * True once the whole file is written, or once the user or dismiss ends the dialog; it stops
	 * both the read loop and the stall timer, and it decides whether dismiss treats the download
	 * as failed.
	 */
	private boolean IS_DOWNLOAD_FINISH = false;
    private int CONNECTION_TIMEOUT = 5 * 1000;
    private int READ_TIMEOUT = 5 * 1000;
    /**
     * Bytes written so far, copied in on the UI thread by onProgressUpdate and compared by
     * mProgressHandler each second.
     */
    private long mTotalDownloaded=0;
	
	public HuDownloadDialog(Context context) {
		super(context);
		mContext = context;
	}
	/**
	 * The fields must be set before show, because Dialog runs onCreate only on the first show and
	 * onCreate starts the download from them; later calls on the same instance do not restart it.
	 */
	public void showDialog(String mFileURL, String mFileName, String mFileExtension, long mFileSize) {
		this.mFileURL = mFileURL;
		this.mFileName = mFileName;
		this.mFileExtension = mFileExtension;
		this.mFileSize = mFileSize;
		show();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));		
		setContentView(R.layout.mp_dialog_download);
		
		// Views are found before the download starts, since progress updates and the stall timer
		// use mProgressBar.
		getControlByXml();
		startDownload();
		
		super.onCreate(savedInstanceState);
	}
	
	private void getControlByXml(){
        TextView dialogTitle = (TextView)findViewById(R.id.dialog_download_title);
		mProgressBar = (ProgressBar)findViewById(R.id.dialog_downlaod_progressbar);
		mCancelBtn = (Button)findViewById(R.id.dialog_cancel_btn);
		
		mCancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Marking the download finished first makes dismiss skip its toast; the partial
				// file is deleted here instead.
				IS_DOWNLOAD_FINISH = true;
				removeTempFile();
				dismiss();
			}
		});		
	}

	private void startDownload() {
		if(AppConfig.getSharedInstance().useAsyncTaskThreadPool()) {
			mDownloadAsync = new DownloadFileAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mFileURL);			
		} else {
			mDownloadAsync = new DownloadFileAsync().execute(mFileURL);
		}
	}

    /**
     * Used by the finished task and by the stall timer; it clears pending stall ticks and stops
     * the task, and super.cancel then calls dismiss, which handles the flags and the partial file.
     */
    @Override
    public void cancel() {

        mProgressHandler.removeCallbacks(null);
        mProgressHandler.removeMessages(0);

        mDownloadAsync.cancel(true);
        super.cancel();
    }

	@Override
	public void dismiss() {
	    IS_CANCEL = true;
		// A dismiss before the finish flag is set counts as a failed or stopped download: the user
		// gets a toast and the partial file is deleted.
		if (!IS_DOWNLOAD_FINISH) {
			mToastHandler.sendEmptyMessage(0);
			removeTempFile();
		}
		mProgressHandler.removeMessages(0);
		mDownloadAsync.cancel(true);
		IS_DOWNLOAD_FINISH = true;
		super.dismiss();
	}

	private void removeTempFile() {
		if (mCreateFilePath != null) {
			File f = new File(mCreateFilePath);
			if (f.isFile()) {
				f.delete();
				Log.d(HuDownloadDialog.class.getSimpleName(), "______Delete tempFile : " + mCreateFilePath);
			}
		}
	}
	
	/**
	 * Both paths are made canonical, so .. segments and links are resolved; with the separator
	 * appended, folder /a/b counts /a/b/x as inside but not /a/bc/x.
	 */
	private static boolean isInsideFolder(File folder, File target) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath += File.separator;
		}
		return target.getCanonicalPath().startsWith(folderPath);
	}

	private void showToastMessage(String msg) {
		HuToastMessage toast = new HuToastMessage(mContext, msg);
		toast.show();
	}
	
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		/**
		 * Sends the first stall tick when the task is built on the UI thread, so the watchdog
		 * starts before any bytes arrive.
		 */
		public DownloadFileAsync() {
			mProgressHandler.sendEmptyMessage(0);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

        @Override
        protected String doInBackground(String... aurl) {
            InputStream in = null;
            FileOutputStream outStream = null;

            try {
                String applicationFoloderPath = AppConfig.getSharedInstance().getApplicationFoloderPath();
                Log.d("DOWNLOAD_ASYNC","DOWNLOAD_ASYNC mFileURL:"+mFileURL);
                URL url = new URL(mFileURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(CONNECTION_TIMEOUT);
                conn.setReadTimeout(READ_TIMEOUT);
                conn.connect();
                // getContentLength gives -1 when the server sends no length; the caller's
                // mFileSize is then used, so with an mFileSize of 0 the download fails before any
                // file is made.
                long lengthOfFile = Math.abs(conn.getContentLength());
                Log.d("DOWNLOAD_ASYNC","DOWNLOAD_ASYNC Lenght of file: " +lengthOfFile+"/"+conn.getContentLength()+" mFileSize:"+mFileSize);
                if(conn.getContentLength()<0){
                    lengthOfFile = mFileSize;
                    Log.d("DOWNLOAD_ASYNC","DOWNLOAD_ASYNC connection.getContentLength() < 0 Lenght of file: " +lengthOfFile+"/"+conn.getContentLength());
                }
                if( lengthOfFile <=0){
                    throw new IOException("lengthOfFile < 0");
                }
                in = new BufferedInputStream(url.openStream());
                String filePath = applicationFoloderPath + "/"+ mFileName + "."+ mFileExtension;
                // A name such as ../x would resolve outside the folder, so the path is rejected
                // before it is recorded or created.
                if (!isInsideFolder(new File(applicationFoloderPath + "/"), new File(filePath))) {
                    throw new IOException("Invalid file name : " + mFileName + "." + mFileExtension);
                }
                mCreateFilePath = filePath;
                Log.d("DOWNLOAD_ASYNC","______Download File Path : " + mCreateFilePath + " mFileName:"+mFileName+" mFileExtension:"+mFileExtension);
                // A cancel while connecting found no path to delete, so no file is made after it.
                if (IS_CANCEL) {
                    throw new IOException("Download cancelled");
                }
                outStream = new FileOutputStream(mCreateFilePath);
                byte[] data = new byte[4096];
                long total = 0;
                // Reads up to 4096 bytes at a time until the expected length is reached, the
                // stream ends, or dismiss sets a flag from the UI thread.
                while(!IS_CANCEL&&!IS_DOWNLOAD_FINISH) {
                    in.available();
                    int count = in.read(data);
                    if (count > 0) {
                        total += Math.abs(count);
                        // Progress is a whole percent: 2048 of 8192 bytes publishes "25" and
                        // "2048".
                        publishProgress(""+(int)((total*100)/lengthOfFile), Long.toString(total));
                        outStream.write(data, 0, count);
                        if(total == lengthOfFile){ // If the last part of the data is written completely
                            IS_DOWNLOAD_FINISH = true;
                        }
                    }
                    if(count == -1){ // End of stream
                        // A stream that ends short of the expected length is a failed download.
                        if(total < lengthOfFile){
                            throw new IOException("End of stream at " + total + " of " + lengthOfFile);
                        }
                        IS_DOWNLOAD_FINISH = true;
                    }
                }
                Log.d(HuDownloadDialog.class.getSimpleName(), "_______Download Completed !");
                conn.disconnect();
                outStream.flush();
                outStream.close();
                in.close();
                outStream = null;
                in = null;
            } catch (SocketTimeoutException se) {

                // Every failure is only logged and the method still returns normally, so
                // onPostExecute runs and cancel leads to dismiss, which deletes the file because
                // the finish flag is still false.
                se.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            } catch(IllegalAccessError e){

                e.printStackTrace();
            }catch (Exception e) {

                e.printStackTrace();
            }

            // Closes the streams still open after an exception; on success both were set to null
            // above.
            try{
                if(in!= null){in.close();}
                if(outStream!= null){outStream.close();}
            }catch(IOException e){
                e.printStackTrace();
            }


            return null;
        }

        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the percent and byte-total strings from publishProgress.
            mProgressBar.setProgress(Integer.parseInt(progress[0]));
            mTotalDownloaded = Long.parseLong(progress[1]);
        }

		@Override
		protected void onPostExecute(String unused) {
		    // Reached after success or after a caught failure; dismiss uses IS_DOWNLOAD_FINISH to
		    // tell them apart.
		    HuDownloadDialog.this.cancel();
		}
	}

    // Checks every second whether the download is still progressing; cancels after repeated stalls
    Handler mProgressHandler = new Handler() {
        // Byte total seen at the previous tick; both it and mTotalDownloaded start at 0, so a tick
        // before the first bytes arrive counts as a stall.
        long preTotalDownloaded;
        int notCountableCnt = 0;

        @Override
        public void handleMessage(Message msg) {
            if(mProgressBar!=null){
                if(!IS_DOWNLOAD_FINISH){
                    if(preTotalDownloaded == mTotalDownloaded){
                        notCountableCnt++;
                        // Any progress resets the counter; six unchanged ticks in a row, about six
                        // seconds, cancel the dialog.
                        if(notCountableCnt >5){
                            Log.d("DOWNLOAD_ASYNC","DOWNLOAD_ASYNC mProgressHandler failed notCountableCnt:"+notCountableCnt);
                            HuDownloadDialog.this.cancel();
                        }
                    }else{
                        notCountableCnt = 0;
                    }
                    preTotalDownloaded = mTotalDownloaded;
                    // Reschedules itself only while the download is unfinished, so setting the
                    // finish flag stops the timer.
                    mProgressHandler.sendEmptyMessageDelayed(0, 1000);
                }
            }
            super.handleMessage(msg);
        }
    };
    Handler mToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Shows the failure message for dismiss, which sends message 0 here.
            showToastMessage(mContext.getResources().getString(R.string.str_mobile_0154_id));
            super.handleMessage(msg);
        }
    };

    int currentByte, prevByte, totalByte;

}
