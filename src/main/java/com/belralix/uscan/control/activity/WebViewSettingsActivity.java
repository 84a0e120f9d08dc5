/*
 * Abstract base for screens that show a bundled raw HTML resource in a WebView. A subclass
 * supplies the layout id, the raw resource id and WebView setup. onCreate inflates the layout and
 * lets the subclass configure the view. It then starts a background task that reads the resource
 * into a string, with the activity registered as the task's handler, and processResult loads that
 * string into the WebView.
 */
package com.belralix.uscan.control.activity;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.AsyncTaskHandler;
import com.belralix.uscan.control.interfaces.AsyncTaskProvider;
import com.belralix.uscan.model.GenericAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class WebViewSettingsActivity extends UScanActivityBase implements
        AsyncTaskHandler<String> {
    //--------------------------------------------------------------
    // Member Data
    //--------------------------------------------------------------
    private WebView mContent;
    
    //##############################################################
    // Lifecycle Methods
    //##############################################################
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (!isFinishing()) {
            // Set up the activity
            setContentView(getLayoutResourceId());
            // The subclass layout must contain a WebView with this id, or mContent will be null or
            // the cast will fail.
            mContent = (WebView) findViewById(R.id.html_merge_settings_content);
            // stageWebView runs before loading starts, so the subclass's settings are in place
            // when the content arrives.
            stageWebView(mContent);

            // Set up an asynchronous task to load the HTML content in the background
            LoadRawResourceFileTask rawFileTask = new LoadRawResourceFileTask(this);
            rawFileTask.addHandler(this);
            // The resource id is the task's only parameter and is read back as params[0].
            rawFileTask.execute(getRawResourceId());
        }
    }
    
    //##############################################################
    // AsyncTaskHandler Interface Logic
    //##############################################################
    @Override
    public void processResult(AsyncTaskProvider<String> provider,
            String result) {
        // With a null base URL, relative links in the HTML resolve against no base; the string is
        // loaded as text/html declared as utf-8.
        mContent.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
    }
    
    //--------------------------------------------------------------
    // Abstract Methods
    //--------------------------------------------------------------
    protected abstract void stageWebView(WebView content);
    protected abstract int getLayoutResourceId();
    protected abstract int getRawResourceId();
    
    //##############################################################
    // Async Tasks
    //##############################################################
    private static class LoadRawResourceFileTask extends GenericAsyncTask<Integer, Void, String> {
        /**
         * The context is used only to reach the resources that hold the raw file.
         */
        private Context mCtx;
        
        public LoadRawResourceFileTask(Context ctx) { mCtx = ctx; }

        @Override
        protected String doInBackground(Integer... params) {
            // Read in the raw asset and convert the content to a string
            ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
            try {
                InputStream htmlContent = mCtx.getResources().openRawResource(params[0]);
                // The stream is read one byte at a time until read() returns -1 at end of stream.
                int data = htmlContent.read();
                
                while (data != -1) {
                    outputBuffer.write(data);
                    data = htmlContent.read();
                }

                htmlContent.close();
            }
            catch (IOException ioe) {
                // Swallow exception; whatever was read so far is returned
            }

            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset. After an IOException, whatever was read before the error is returned.
            return outputBuffer.toString();
        }
    }
}
