/*
 * Shares a screenshot of a view, or a text file, through the Android send chooser. shareView draws
 * the view into an RGB_565 bitmap on the calling thread, and a SharingTask writes that bitmap as a
 * PNG into the app's external pictures directory in the background. processResult then either
 * launches the chooser or reports failure to the requesting activity. The chooser is handed a
 * content URI made from the file name, and openFile maps that name back to a file descriptor. The
 * singleton holds only the application context.
 */
package com.belralix.uscan.control.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.belralix.uscan.control.activity.SensorReadingsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.AsyncResult;
import com.belralix.uscan.model.GenericAsyncTask;
import com.belralix.vcicomm.utils.VCICommDebug;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharingManager implements AsyncTaskHandler<SharingManager.SharingTaskResultData> {
	
	private Context mContext;
	private static SharingManager oSingleton;
	private SharingTask mSharingTask;

	private static final String SHARE_FILE_NAME = "USCAN.png";
	private static final String SHARE_PNG_MIME_TYPE = "image/png";
	private static final String SHARE_TEXT_MIME_TYPE = "text/plain";
	private static final String SHARE_FILE_AUTHORITY = "content://com.belralix.uscan/";
	
	/*
	 * Methods
	 */
	public static synchronized SharingManager getManager(Context context) {
		// Wrapping the application context keeps the shared instance from holding on to the
		// calling activity.
		SharingManager oManager = oSingleton;
		if (oManager == null) {
			oSingleton = oManager = new SharingManager(context.getApplicationContext());
		}
		
		return oManager;
	}
	
	// constructor
	public SharingManager(Context context) {
		mContext = context;
	}
	
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ParcelFileDescriptor descriptor = null;
		
		String lastPart = uri.getLastPathSegment();
		
		if (lastPart.equals(SHARE_FILE_NAME)) {
			// share screenshot
			descriptor = mContext.getContentResolver().openFileDescriptor(Uri.fromFile(new File(this.getShareFileName())), mode);
		} else if (lastPart.equals("vci_live_data_log.txt")) {
			// share live sensor data log
			descriptor = mContext.getContentResolver().openFileDescriptor(Uri.fromFile(new File(VCICommDebug.getLiveDataFilePath(mContext))), mode);
		}
        
        if (descriptor == null) {
        	throw new FileNotFoundException();
        }
        
        return descriptor;
	}

	/**
	 * Returns null when there is no context or the external pictures directory is unavailable;
	 * SharingTask then passes null to new File, which throws, and its catch turns that into a
	 * failed result.
	 */
	public String getShareFileName() {
		String name = null;
		
        if (mContext != null) {
        	File appSpecificPictureDirectory = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (appSpecificPictureDirectory != null) {
            	name = appSpecificPictureDirectory.getPath() + "/" + SHARE_FILE_NAME;
            }
        }
        
        return name;
	}
	
	public void shareView(UScanActivityBase uiContext, View viewToShare, String title) {
		// The activity is told before the bitmap work starts, so it can react while the share is
		// pending.
		uiContext.onSharingRequested();
		
		// The view must already be laid out; its current width and height set the bitmap size.
		Bitmap bitmapToShare = Bitmap.createBitmap(viewToShare.getWidth(), viewToShare.getHeight(), Bitmap.Config.RGB_565);
		Canvas bitmapCanvas = new Canvas(bitmapToShare);
		viewToShare.draw(bitmapCanvas);
		
		mSharingTask = new SharingTask();
		// The handler must be added before execute, so that processResult receives this task's
		// result.
		mSharingTask.addHandler(this);
		mSharingTask.execute(new SharingTaskData(uiContext, title, bitmapToShare));
	}
	
	private void shareFile(UScanActivityBase sharingRequester, File fileToShare, String title, String mimeType) {
		Uri uri = Uri.parse(SHARE_FILE_AUTHORITY + fileToShare.getName());

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		// Lets the app the user picks read the content URI without holding its own permission.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setType(mimeType);
		
		Intent shareActivity = Intent.createChooser(intent, title);

		// The requester's sharing request code lets it recognise the chooser's result in its
		// activity-result handling.
		sharingRequester.startActivityForResult(shareActivity, sharingRequester.getSharingRequestCode());
	}
	
	public void shareTextFile(UScanActivityBase sharingRequester, File fileToShare, String title) {
		shareFile(sharingRequester, fileToShare, title, SHARE_TEXT_MIME_TYPE);
	}
	
    /*
     * AsyncTaskHandler Interface
     */
	@Override
	public void processResult(AsyncTaskProvider<SharingTaskResultData> taskProvider, SharingTaskResultData resultData) {
		UScanActivityBase uiContext = resultData.getData().getContext();
		// True only when the PNG was written; shareFile must come before the success callback,
		// because it needs the written file.
		if (resultData.getResultState()) {
			shareFile(uiContext, resultData.getSharedFile(), resultData.getData().getDialogTitle(),
					SHARE_PNG_MIME_TYPE);
			uiContext.onSharingRequestSucceeded();
		} else {
			uiContext.onSharingRequestFailed();
		}

		// Detaching here stops this manager from receiving any later result from the finished
		// task.
		taskProvider.removeHandler(this);
	}
	
	private static class SharingTaskData {
		private UScanActivityBase mUIContext;
		private Bitmap mBitmapToShare;
		private String mDialogTitle;
		
		public SharingTaskData(UScanActivityBase context, String dialogTitle, Bitmap bitmapToShare) {
			mUIContext = context;
			mDialogTitle = dialogTitle;
			mBitmapToShare = bitmapToShare;
		}
		
		public UScanActivityBase getContext() {
			return mUIContext;
		}
		
		public String getDialogTitle() {
			return mDialogTitle;
		}
		
		public Bitmap getBitmapToShare() {
			return mBitmapToShare;
		}
	}

	public static class SharingTaskResultData extends AsyncResult<Boolean, SharingTaskData> {
		private File sharedFile;

		/**
		 * @return the sharedFile
		 */
		public File getSharedFile() {
			return sharedFile;
		}

		/**
		 * @param sharedFile the sharedFile to set
		 */
		public void setSharedFile(File sharedFile) {
			this.sharedFile = sharedFile;
		}
	}
	
	/**
	 * Runs off the UI thread; it receives exactly one SharingTaskData in params and always returns
	 * a result, with its state marking success or failure.
	 */
	private static class SharingTask extends GenericAsyncTask<SharingTaskData, Void, SharingTaskResultData> {

		@Override
		protected SharingTaskResultData doInBackground(SharingTaskData... params) {
			SharingTaskResultData result = new SharingTaskResultData();
			// Starts as success; unmounted storage or any exception below sets it to false.
			result.setResultState(true);
			
			FileOutputStream shareFileOutStream = null;
			
			try {
				// get data we need to process
				SharingTaskData taskData = params[0];
				Bitmap bitmapToShare = taskData.getBitmapToShare();
				
				// add our data to the sharing result that will be passed back to the main thread
				result.setData(taskData);
				
				// perform the save operation, which will get us the resulting file
				String state = Environment.getExternalStorageState(); 
				if(!Environment.MEDIA_MOUNTED.equals(state)) {
					result.setResultState(false);
				} else {
					SharingManager thisManager = SharingManager.getManager(taskData.getContext());
					String filenameText = thisManager.getShareFileName();
					
					File fileToShare = new File(filenameText);
					shareFileOutStream = new FileOutputStream(fileToShare);
					
					// The quality argument of 100 has no effect on the output, because PNG is a
					// lossless format.
					bitmapToShare.compress(Bitmap.CompressFormat.PNG, 100, shareFileOutStream);
					
					result.setSharedFile(fileToShare);
				}
				
				// Frees the bitmap's pixel memory once it has been written; an exception thrown
				// before this line skips it.
				bitmapToShare.recycle();
				Runtime.getRuntime().gc();
			} // end try
			catch (Exception e) {
				result.setResultState(false);
			} // end catch
			finally {
				// Closing in finally releases the file even when compress or an earlier step
				// throws.
				if (shareFileOutStream != null) {
					try {
						shareFileOutStream.close();
					} catch (IOException e) {
						// nothing we can do now
					}
				}
			}
			// sharing is finished; clear the paused-for-share flag
			SensorReadingsActivity.pausedForShareActivity = false;

			return result;
		}
	}
}
