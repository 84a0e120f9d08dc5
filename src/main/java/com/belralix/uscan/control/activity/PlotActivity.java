/*
 * Shows one PID's values on a real-time plot, fed either by live data-stream callbacks or by
 * replaying a saved recording's frames on a scheduled executor. Each incoming value is converted
 * to English or metric units and queued in a PlottingState, which the plot's data series drains
 * through the RealTimePlotDataManager callbacks on a reader thread; the activity's accessors
 * synchronize on that state object. Tapping the screenshot layer toggles pause, which freezes the
 * plot on a cached bitmap behind a fading overlay, and the share button shares that layer. After
 * each draw the min, current and max values are posted to KPI fragments on the main thread.
 * onCreate must resolve the PID before staging the KPIs and the plot, because both read it.
 */
package com.belralix.uscan.control.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.androidplot.Plot;
import com.androidplot.PlotListener;
import com.google.gson.Gson;
import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.PlotKPIFragment;
import com.belralix.uscan.control.manager.SharingManager;
import com.belralix.uscan.control.manager.connection.SimpleDataStreamManagerDelegate;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.util.RecordingFrame;
import com.belralix.uscan.util.SensorRecording;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.view.RealTimePlot;
import com.belralix.uscan.view.plot.RealTimeBranding;
import com.belralix.uscan.view.plot.RealTimeDataSeries;
import com.belralix.uscan.view.plot.RealTimeGraphWidget;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Activity plotting the values of a single PID, either live or from a recording.
 */
@SuppressWarnings("deprecation")
public class PlotActivity extends DataStreamActivity implements View.OnClickListener, Animation.AnimationListener, PlotListener, RealTimeDataSeries.RealTimePlotDataManager, Observer {
    //--------- Static data ----------
    public static final String PLOT_PID_INDEX_KEY 		= "PLOT_PID_INDEX_KEY";
    /**
     * Intent data key, to specify whether this is a recorded plot or realtime plot
     */
    public static final String PLOT_IS_RECORD_FLAG 	= "PLOT_IS_RECORD_FLAG";
    /**
     * Used when the launching intent carries no PID index, so the first PID in the list is
     * plotted.
     */
    private static final int DEFAULT_PLOT_PID_INDEX 	= 0;
    /**
     * Series key passed to RealTimeDataSeries when no PID could be resolved.
     */
    private static final int INVALID_ID_KEY 			= -1;
    /**
     * BundleState Key for Paused State
     */
    public static final String	PLOT_IS_PAUSED_KEY		= "PLOT_IS_PAUSED_KEY";
    //--------- Constants ----------
    private static final long PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS 		= 300000000;	//300 millis
    //--------- Member data ----------
    
    private Thread      						mReadThread;
    /**
     * Thread running the mock writer; only started by startSample.
     */
    private Thread      						mWriteThread;
    /**
     * Created in onCreate on the main thread, so runnables posted from onAfterDraw touch the KPI
     * fragments on the UI thread.
     */
    private Handler 							mPostedDelayedHandler;
    
    /**
     * Faded in while the plot is paused and faded out when it resumes.
     */
    private View 								mOverlayLayer;
    /**
     * Receives taps that toggle pause and is the view handed to the share request; it stays hidden
     * until the first value of a read arrives.
     */
    private View 								mScreenShotLayer;
    private ImageButton 						mShareButton;
    
    /**
     * State shared by the UI thread, stream callbacks, the playback task and the plot reader
     * thread; it also serves as the lock object.
     */
    private PlottingState 						mPlottingState;
    /**
     * Assigned only by initSample.
     */
    private MockDataSourceWriter 				dataWriter;
    private RealTimePlot 						mPlot;
    private RealTimeDataSeries 					mSeries;
    
    /**
     * Header, low, current and high KPI fragments, created and placed by stageKPIs; they stay null
     * before that.
     */
    private PlotKPIFragment 					mKPIHeader;
    private PlotKPIFragment 					mKPIMin;
    private PlotKPIFragment						mKPICurrent;
    private PlotKPIFragment 					mKPIMax;
    
    /**
     * In live mode this is the stream manager's own PID object, which the callbacks compare by
     * reference. In recorded mode the playback task replaces it with each frame's PID, and
     * dataUpdated resets it to the frame-zero PID.
     */
    private DiagnosticsItemPID 					mPlotPid;
    
    /**
     * Used when plotting recorded values
     */
    private DiagnosticsItemPID 					mPlotPidFrameZero;
    
    //System of units used for displayed values
    private LeoConversionUnits 					mLeoUnits; 
    /**
     * Registered with the stream manager in onStart in live mode and removed in onStop.
     */
    private PlotDataStreamManagerDelegate 		mDataStreamDelegate;
    /**
     * Nano-time mark set in onStart; the delegate compares against it before closing the progress
     * dialog.
     */
    private long 								plotReadStartTime;
    /**
     * Intent 
     */
    Intent 										launchingIntent;
    /**
     * Index into the stream manager's PID list, or into each recorded frame's sensor list;
     * dataUpdated also passes it as both ends of the polling range.
     */
    int 										plotPidIndex;
    /**
     * Used in case of recorded PIDs	
     */
    int 										frameForPlotting;
    /**
     * RecordFlag
     */
    boolean 									recordFlag;
    
    /**
     * RecordString	
     */
    String 										recordString;
    
    String 										currentRecordingName;

    /**
     * Contains the List of Saved Recording names.
     */
    List<String> 								recordArrayList;

    /**
     * The recorded data file.
     */
    SensorRecording 							sensorRecording;
    
    /**
     * Sensor list of the current recorded frame.
     */
    List<DiagnosticsItemPID> 					diagnosticsItemPIDList;
    
    /**
     * contains names of recorded files
     */
    ArrayList<String> 							recordStringList;
    /**
     * Index of the last saved recording name that contains recordString, set in onCreate.
     */
    int 										file_position;

    int 										recordPostion 		= 0;

    Gson 										gson 				= new Gson();
    /**
     * Frame index taken from the intent; in recorded mode it selects the frame for the initial PID
     * and for the highlighted point and value in onBeforeDraw.
     */
    int 										frame_position 		= -1;
    /**
     * ScheduledExecutorService, used for scheduling the playback of recorded frames
     */

    ScheduledExecutorService 					schExecServiceForPlaybackGraph;
    ScheduledExecutorService 					schExecServiceForPlaybackReDraw;
    
    /**
     * Queried again in onBeforeDraw, so the playback value uses the unit setting at draw time,
     * while mLeoUnits is cached once in onCreate.
     */
    private SharedPreferencesStore 				prefsStore;

    /**
     * Redraws the Plot.
     */
    private Thread 								redrawThread = new Thread() {

        // Redraws the plot when started; the null check covers a run before onCreate has assigned
        // mPlot.
        @Override
        public void run() {
            if (mPlot != null) {
                mPlot.redraw();
            }
        }
    };
    int i = 0;
    
    /**
     * current value of selected PID to display
     */
    String currentValueToDisplay = "";

    /**
     * Returns the current-value KPI fragment, which is null until stageKPIs has run.
     */
    public PlotKPIFragment getmKPICurrent() {
        return mKPICurrent;
    }

    public void setmKPICurrent(PlotKPIFragment mKPICurrent) {
        this.mKPICurrent = mKPICurrent;
    }
    
    //-------- Activity lifecycle methods -----------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup is skipped when the activity is already finishing after the superclass
        // onCreate, so no views or stream PIDs are touched.
        if(!isFinishing()) {
            //Initialize layout
            
            mLeoUnits = SharedPreferencesStore.getStore(this).getSystemOfUnits();
            prefsStore = SharedPreferencesStore.getStore(this);
           
            // Bound to the main looper because onCreate runs on the main thread.
            mPostedDelayedHandler = new Handler();
            // Created before any staging, since stagePlot, initPlottingTimes and the restore path
            // all read it.
            mPlottingState = new PlottingState();
            mPlottingState.setIsAnimating(false);
            setContentView(R.layout.activity_plot);
            mScreenShotLayer = findViewById(R.id.container_plot_screenshot_layer);
            mOverlayLayer = findViewById(R.id.container_plot_overlay_layer);
            mPlot = (RealTimePlot)findViewById(R.id.plot_real_time);
            mShareButton = (ImageButton)findViewById(R.id.btn_plot_share);
            mDataStreamDelegate = new PlotDataStreamManagerDelegate();
            // This is only the initial pause flag. stagePlot later sets it to false, and
            // onRestoreInstanceState applies the saved value after onCreate.
            if(savedInstanceState != null) {
                mPlottingState.mIsPaused = savedInstanceState.getBoolean("", false);
            } else {
                mPlottingState.mIsPaused = false;
            }
            //Read values from caller to initialize local data
            launchingIntent = getIntent();
            // When the intent lacks these extras, the defaults are the first PID and live mode.
            plotPidIndex = launchingIntent.getIntExtra(PLOT_PID_INDEX_KEY, DEFAULT_PLOT_PID_INDEX);
            recordFlag = launchingIntent.getBooleanExtra(PLOT_IS_RECORD_FLAG, false);
            recordString = launchingIntent.getStringExtra("record_file_name");
            frame_position = launchingIntent.getIntExtra("frame_position", -230);
            
            // The saved-recording names are read in both modes but searched only in recorded mode.
            recordStringList = RecordingStorageManager.getSavedRecordingList(getApplicationContext());

            if (recordFlag) {
                // Loads the recording named by the intent; every frame later indexes its sensor
                // list with plotPidIndex.
                sensorRecording = RecordingStorageManager.readRecording(getApplicationContext(), recordString);
                ArrayList<RecordingFrame> recordingFrames = sensorRecording.getRecordingFrames();
                int i =0;
                // Keeps the last match, not the first. For example, with names ["a", "ab"] and
                // recordString "a", both contain it and file_position ends up as 1.
                for (i=0;i<recordStringList.size();i++) {
                    if(recordStringList.get(i).contains(recordString)){
                        file_position = i;
                    }
                    
                }
                // With no frames, mPlotPid and mPlotPidFrameZero stay null, so the KPIs keep their
                // defaults and the series gets INVALID_ID_KEY.
                if (recordingFrames.size() > 0) {
                    
                    diagnosticsItemPIDList = recordingFrames.get(frame_position).getSensorList();
                    
                    mPlotPid = diagnosticsItemPIDList.get(plotPidIndex);

                    // The frame-zero PID supplies the header name, units and series key, and
                    // dataUpdated uses it as the identity to match.
                    mPlotPidFrameZero = recordingFrames.get(0).getSensorList().get(plotPidIndex);
                }

            } else {
                // Stream callbacks match PIDs by reference, so this object must be the same
                // instance the stream manager later reports.
                mPlotPid = streamManager.getDataStreamPids().get(plotPidIndex);
            }

            // Times are reset here and again after staging, so the six-second fill window checked
            // by getSeriesShouldReplacePoints starts once the plot is built.
            initPlottingTimes();
            //Stage user interaction
            stageInteraction();
            //Stage KPIs
            stageKPIs();
            //Stage Plot
            stagePlot();
            //Link KPIs to PID
            fromPIDToKPIs();
            //Init times again so offsets occur
            initPlottingTimes();
        }
    }
    
    /**
     * Stores the pause flag under PLOT_IS_PAUSED_KEY before the superclass saves the view
     * hierarchy.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        //Save paused state variable
        savedInstanceState.putBoolean(PLOT_IS_PAUSED_KEY, mPlottingState.mIsPaused);
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * A missing bundle falls back to unpaused.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        //Restore paused state variable
        if(savedInstanceState != null) {
            mPlottingState.setIsPaused(savedInstanceState.getBoolean(PLOT_IS_PAUSED_KEY, false));
        } else {
            mPlottingState.setIsPaused(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (recordFlag) {
        }
        // Only an unpaused plot restarts here: the overlay is hidden, the screenshot layer stays
        // hidden and a progress dialog shows until values arrive.
        if(!mPlottingState.getIsPaused()) {
            //Start plotting reads
            startPlotting();
            hideScreenShotLayer();
            openProgressDialog();
            //Reset the read start time
            plotReadStartTime = System.nanoTime();
        }
        // Recorded mode feeds frame zero and then starts playback; live mode subscribes to stream
        // updates instead.
        if (recordFlag) {
            // Show the first recorded frame initially
            if (mPlotPidFrameZero != null) {
                // Passing frame zero through the activity's own dataUpdated queues its value and
                // closes the progress dialog at once, with no preload wait.
                dataUpdated(mPlotPidFrameZero);
                // Runs only when frame zero exists, so the recording has at least one frame and
                // the period division in startThread cannot divide by zero.
                startThread();
            }
        } else {
            streamManager.addDelegate(mDataStreamDelegate);
        }
    }

    /**
     * A new reader thread starts on each resume in both modes; onPause interrupts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //Start the read task
        if (recordFlag) {
            startDataReader();
        } else {
            startDataReader();
        }
        //Make sure the data stream was active
        if(!streamManager.isDataStreamActive()) {
            //In case the stream fails immediately we need to respond and exit
            if (streamManager.wasLastClosureError()) {
                // A closure with an error exits in either mode; a normal closure exits only in
                // live mode, because playback does not depend on the stream.
                finishWithErrorPrompt();
            } else if (!recordFlag) {
                finishWithClosedPrompt();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Hands the launching intent back as an OK result, carrying the extras it was started
        // with, before finishing.
        if (launchingIntent != null) {
            setResult(Activity.RESULT_OK, launchingIntent);
            finish();
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    
    /**
     * Replays every frame of the recording. The period is 300 ms divided by the frame count, after
     * a 300 ms initial delay, so the whole recording plays back in about 300 ms. For example, 60
     * frames give 300000000 / 60 = 5000000 ns, which is one frame every 5 ms.
     */
    public void startThread() {
        frameForPlotting = 0;
        // Fixed-rate runs of a single task never overlap, so frameForPlotting is advanced by one
        // run at a time even with five pool threads.
        schExecServiceForPlaybackGraph = Executors.newScheduledThreadPool(5);
        schExecServiceForPlaybackGraph.scheduleAtFixedRate(new Runnable() {

            @Override
            public void run() {
                RecordingFrame recordFram = sensorRecording.getRecordingFrames().get(
                        frameForPlotting);
                diagnosticsItemPIDList = recordFram.getSensorList();

                // Each tick replaces mPlotPid with this frame's PID, so the delegate's identity
                // check passes.
                mPlotPid = diagnosticsItemPIDList.get(plotPidIndex);

                // Goes through the delegate, so the value is queued in the chosen units and the
                // progress dialog closes only after the preload interval.
                mDataStreamDelegate.dataUpdated(mPlotPid);

                // After the last frame the executor is shut down, the index is set to -1 and the
                // reader thread is stopped, so the plot stops taking queued values.
                if (frameForPlotting < sensorRecording.getRecordingFrames().size() - 1) {
                    frameForPlotting += 1;
                } else {
                    schExecServiceForPlaybackGraph.shutdown();

                    frameForPlotting = -1;
                    stopDataReader();
                }

            }

        }, PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS,
                PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS / sensorRecording.getRecordingFrames().size(),
                TimeUnit.NANOSECONDS);

    }
    
    /**
     * Only the reader thread stops; the series and any queued values are kept for the next resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //Only stop data reader, allows offsets to exist for plot
        stopDataReader();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //Only remove listener, allows offsets to exist for plot
        streamManager.removeDelegate(mDataStreamDelegate);
        // In recorded mode the playback task is cancelled, including a run already in progress.
        if (recordFlag) {
            if (schExecServiceForPlaybackGraph != null) {
                schExecServiceForPlaybackGraph.shutdownNow();
            }
            if (redrawThread != null) {
                redrawThread = null;
            }
        }

    }

    /**
     * Observer callback from mSeries, registered in stagePlot; each series notification triggers a
     * redraw.
     */
    @Override
    public void update(Observable observable, Object data) {
        mPlot.redraw();
    }
    
    //-------- Listeners methods -----------
    @Override
    public void onClick(final View sender) {
        //Don't handle clicks during animations
        if(!getAnimationState()) {
            //Handle selected click
            if(sender == mScreenShotLayer) {
                // Clicks are ignored while a fade is running, since togglePlotState sets the
                // animating flag and only onAnimationEnd clears it.
                togglePlotState();
            } else if(sender == mShareButton) {
                askToShare();
            }
        }
    }
    
    //-------- Interactions -----------
    private boolean getAnimationState() {
        // Reads under the shared lock, because togglePlotState sets this flag together with the
        // pause flag.
        synchronized(mPlottingState) {
            return mPlottingState.getIsAnimating();
        }
    }
    
    private void setAnimationState(final boolean isAnimatingParam) {
        synchronized(mPlottingState) {
            mPlottingState.setIsAnimating(isAnimatingParam);
        }
    }
    
    //-------- Staging methods -----------
    private void stageInteraction() {
        //Stage share button
        mShareButton.setOnClickListener(this);
        //Stage screen shot interaction
        mScreenShotLayer.setOnClickListener(this);
    }
    
    /**
     * The header fragment gets no description; its value is the PID name set later by
     * fromPIDToKPIs.
     */
    private void stageKPIs() {
        //Cache resources for fast and easy access
        Resources r = getResources();
        //Retrieve instances of fragments and set description
        mKPIHeader = new PlotKPIFragment();
        mKPIMin = new PlotKPIFragment();
        mKPIMax = new PlotKPIFragment();
        mKPICurrent = new PlotKPIFragment();
        //Description
        mKPIMax.setKPIDescription(r.getString(R.string.SID_HEADER_HIGH));
        mKPIMin.setKPIDescription(r.getString(R.string.SID_HEADER_LOW));
        mKPICurrent.setKPIDescription(r.getString(R.string.SID_HEADER_CURRENT));
        //Now place each fragment
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
        t.replace(R.id.container_kpi_header, mKPIHeader);
        t.replace(R.id.container_kpi_min, mKPIMin);
        t.replace(R.id.container_kpi_current, mKPICurrent);
        t.replace(R.id.container_kpi_max, mKPIMax);
        // The four fragments replace whatever occupies their containers, using the fade
        // animations, in a single transaction.
        t.commit();
    }
    
    /**
     * In recorded mode the name and units come from frame zero. This works because onCreate sets
     * mPlotPid and mPlotPidFrameZero together, so frame zero is non-null whenever mPlotPid is.
     */
    private void fromPIDToKPIs() {
        if(mPlotPid != null) {
            //Set name of PID if present
            if(mKPIHeader != null) {
                if (!recordFlag) {
                    mKPIHeader.setKPIValue(mPlotPid.getShortName());
                } else {
                    mKPIHeader.setKPIValue(mPlotPidFrameZero.getShortName());
                }
            }
            //Init units for this PID
            if(mKPICurrent != null) {
                if (!recordFlag) {
                    // Any unit system other than ENGLISH is treated as metric.
                    if(mLeoUnits == LeoConversionUnits.ENGLISH) {
                        mKPICurrent.setKPIUnits(mPlotPid.getEnglishUnits());
                    } else { //Assume metric
                        mKPICurrent.setKPIUnits(mPlotPid.getMetricUnits());
                    }
                } else {
                    if (mLeoUnits == LeoConversionUnits.ENGLISH) {
                        mKPICurrent.setKPIUnits(mPlotPidFrameZero.getEnglishUnits());
                    } else { //Assume metric
                        mKPICurrent.setKPIUnits(mPlotPidFrameZero.getMetricUnits());
                    }
                }

            }
        }
    }
    
    /**
     * Builds the single series from the PID's svdb key and module ID, or from INVALID_ID_KEY and
     * -1 when there is no PID.
     */
    private void stagePlot() {
        //Not paused by default
        mPlottingState.setIsPaused(false);
        //Disable markups
        mPlot.setMarkupEnabled(false);
        //Get rid of the title experience
        mPlot.setTitle("");
        //Add series
        int svdb_key = INVALID_ID_KEY;
        int module_id= -1;
        if(mPlotPid != null) {
            if (!recordFlag) {
                svdb_key  = mPlotPid.getSvdbKey();
                module_id = mPlotPid.getModuleID();
            } else {
                svdb_key  = mPlotPidFrameZero.getSvdbKey();
                module_id = mPlotPidFrameZero.getModuleID();
            }
        }
        // Passes this activity, which implements the series' data manager interface, so the series
        // can poll pause state, replacement mode and queued values.
        mSeries = new RealTimeDataSeries(this, null, svdb_key, module_id);
        mSeries.addObserver(this);
        // Registers for onBeforeDraw and onAfterDraw, which set the playback highlight and refresh
        // the KPIs.
        mPlot.addListener(this);
        mPlot.addSeries(mSeries, RealTimeBranding.getBranding(this).generateSeriesFormatter());
    }
    
    /**
     * The fade and its listener are attached only when the visibility actually changes;
     * onAnimationEnd then clears the animating flag.
     */
    private void showOverlayLayer() {
        if(mOverlayLayer.getVisibility() != View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            animation.setAnimationListener(this);
            // Clears any running fade first, so a new fade replaces it instead of finishing the
            // old one.
            mOverlayLayer.clearAnimation();
            mOverlayLayer.setAnimation(animation);
            mOverlayLayer.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideOverlayLayer() {
        if(mOverlayLayer.getVisibility() != View.GONE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            animation.setAnimationListener(this);
            mOverlayLayer.clearAnimation();
            mOverlayLayer.setAnimation(animation);
            mOverlayLayer.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shown once the first value of a read arrives, which makes it tappable and shareable.
     */
    private void showScreenShotLayer() {
        if(mScreenShotLayer.getVisibility() != View.VISIBLE) {
            mScreenShotLayer.setVisibility(View.VISIBLE);
        }
    }
    
    private void hideScreenShotLayer() {
        if(mScreenShotLayer.getVisibility() != View.GONE) {
            mScreenShotLayer.setVisibility(View.GONE);
        }
    }
    
	/**
	 * Grabs the drawing cache before flipping the state, so the paused bitmap shows the plot as it
	 * was when tapped.
	 */
	public void togglePlotState() {
        // Get current bitmap for passing to image view
        Bitmap b = mPlot.getDrawingCache();
        boolean isPaused = false;
        if (recordFlag) {
        }

        //Do this atomically
        synchronized(mPlottingState) {
            //Change plotting state
            mPlottingState.setIsPaused(!mPlottingState.getIsPaused());
            //Do it in animation state
            mPlottingState.setIsAnimating(true);

            //Get local paused value
            isPaused = mPlottingState.getIsPaused();
        }
        //Handle paused and unpaused state changes
        if(!isPaused) {
            // Resuming removes the frozen bitmap and fades the overlay out; pausing does the
            // reverse.
            mPlot.setPausedBitmap(null);
            hideOverlayLayer();
        } else {
            //Set bitmap for paused state
            mPlot.setPausedBitmap(b);
            showOverlayLayer();
        }
    }
    
    /**
     * Forces the unpaused state and hides the overlay; onStart calls this on every start that is
     * not paused.
     */
    public void startPlotting() {
        synchronized(mPlottingState) {
            mPlottingState.setIsPaused(false);
        }
        //Update UI
        hideOverlayLayer();
    }
    
    /**
     * Uses the placeholder "PID_NAME" when no PID is set; in recorded mode the name comes from the
     * last frame replayed.
     */
    private void askToShare() {
        //Get strings
        Resources r = getResources();
        String title;
        String shortname = "PID_NAME";
        if(mPlotPid != null) {
            shortname = mPlotPid.getShortName();
        }
        title = String.format(r.getString(R.string.SID_FORMAT_SHARE_CHART_TITLE), shortname);
        //Issue a share request on the screen shot layer
        SharingManager.getManager(this).shareView(this, mScreenShotLayer, title);
    }
    
    /**
     * Uses wall-clock milliseconds, unlike the nano-time preload mark, and clears the latch so the
     * six-second window starts again.
     */
    private void initPlottingTimes() {
        synchronized(mPlottingState) {
            mPlottingState.setMaxTimeHasElapsed(false);
            mPlottingState.setStartTime(System.currentTimeMillis());
            mPlottingState.setCurrentTime(mPlottingState.getStartTime());
        }
    }
    
    /**
     * Called from stream callbacks, the playback task and the mock writer, so the queue is touched
     * only under the shared lock.
     */
    private void queueValue(final Number number) {
        synchronized(mPlottingState) {
            mPlottingState.queueWrite(number);
        }
    }
    
    /**
     * Appends the last queued value again and returns it; before any value has been queued, both
     * are null.
     */
    @Override
    public Number queueLastWrite() {
        synchronized(mPlottingState) {
            return mPlottingState.pushLastWrite();
        }
    }
    
	/**
	 * Repeats the last value when the stream reports an error for this PID.
	 */
	private Number queueErrorValue() {
        synchronized(mPlottingState) {
            return mPlottingState.pushLastWrite();
        }
    }
    
    /**
     * Each call creates a new thread running the series' messenger runnable, which pulls from the
     * RealTimePlotDataManager callbacks.
     */
    private void startDataReader() {
        mReadThread = new Thread(mSeries.getMessenger());
        mReadThread.start();
    }
    
    /**
     * Ends the reader only through interruption, so the messenger must check for it; a garbage
     * collection is then requested.
     */
    private void stopDataReader() {
        if(mReadThread != null) {
            mReadThread.interrupt();
            mReadThread = null;
        }
        Runtime.getRuntime().gc();
    }
    
    //-------- Real-time data source manager methods -----------
    @Override
    public boolean getIsPlotRunning() {
        // The series treats a paused plot as not running.
        synchronized(mPlottingState) {
            return !mPlottingState.getIsPaused();
        }
    }

    /**
     * Returns false for the first 6000 ms after initPlottingTimes, then true, and the value stays
     * latched until the times are reset. For example, with a start of 10000 ms, a check at 16000
     * returns false and a check at 16001 returns true.
     */
    @Override
    public boolean getSeriesShouldReplacePoints() {
        boolean maxTimeHasElapsed;
        synchronized(mPlottingState) {
            maxTimeHasElapsed = mPlottingState.getMaxTimeHasElapsed();
            //If state says it has not elapsed, check again (to prevent latency)
            if(!maxTimeHasElapsed) {
                //Get elapsed
                mPlottingState.setCurrentTime(System.currentTimeMillis());
                if(mPlottingState.getCurrentTime() - mPlottingState.getStartTime() > 6000) {
                    mPlottingState.setMaxTimeHasElapsed(true);
                }
                //Update max time elapsed value
                maxTimeHasElapsed = mPlottingState.getMaxTimeHasElapsed();
            }
        }
        return maxTimeHasElapsed;
    }

    @Override
    public LinkedList<Number> getQueuedWriteValues() {
        // This empty list is replaced by the swapped-out queue; the caller owns the returned list,
        // and later writes go into a fresh one.
        LinkedList<Number> writes = new LinkedList<Number>();
        synchronized(mPlottingState) {
            writes = mPlottingState.getAndResetQueuedWrites();
        }
        return writes;
    }
    
    /**
     * Called before the Realtime Plot is drawn.
     * In playback mode, sets the X axis point to highlight and caches the value to display.
     * @param plot - Plot object.
     * @param canvas - Canvas being drawn on.
     */
    @Override
    public void onBeforeDraw(Plot plot, Canvas canvas) {
    	try {
    		if (plot != null) {
                if (recordFlag) {
                    ((RealTimePlot) plot).getWidget().setPointToHighlight(frame_position + 1);

                    DiagnosticsItemPID item = this.sensorRecording.getRecordingFrameAt(frame_position).getSensorList().get(plotPidIndex);
                    if (prefsStore.getSystemOfUnits() == LeoConversionUnits.ENGLISH) {
                        currentValueToDisplay = item.getEnglishValueString();
                    } else {
                        currentValueToDisplay = item.getMetricValueString();
                    }
                }
            }
    	} catch (Exception e) {
    	}
       
    }
    /**
     * Called after the Realtime Plot is drawn; posts the min, current and max values to the KPIs.
     * @param plot - Plot object.
     * @param canvas - Canvas being drawn on.
     */
    @Override
    public void onAfterDraw(Plot plot, Canvas canvas) {
    	// Reads min, last and max on the drawing thread and posts a runnable that captures them,
    	// so the fragments are updated on the main thread once per draw.
    	try {
    		RealTimeGraphWidget widget = null;
            if (plot != null) {
            	widget = ((RealTimePlot) plot).getWidget();
                final Number min = widget.getPlottedMinY();
            	final Number last = widget.getLastY();
            	final Number max = widget.getPlottedMaxY();
            	
            	final Runnable updateKpi = new Runnable() {
                    @Override
                    public void run() {
                    	
                    	if(mKPIMin != null ) {
                            if (min != null) {
                                //Update content
                                mKPIMin.setKPIValue(UScanConvert.formatNumberAsDecimalInteger(min));
                            }
                        }
                        // Set content view current value. For playback it directly
                        // sets the
                        // value to display, for real time it performs conversion
                        if (mKPICurrent != null) {
                            if (last != null) {
                                // Playback shows the string cached in onBeforeDraw; live mode
                                // formats the last plotted Y value.
                                if (recordFlag) {
                                    mKPICurrent.setKPIValue(currentValueToDisplay);
                                } else {
                                    mKPICurrent.setKPIValue(UScanConvert
                                            .formatNumberAsDecimalInteger(last));
                                }

                            }
                        }
                        
                        if( mKPIMax != null ) {
                            if (max != null) {
                                mKPIMax.setKPIValue(UScanConvert.formatNumberAsDecimalInteger(max));
                            }
                        }
                    }
            	};
            	
            	mPostedDelayedHandler.post(updateKpi);
            	
            }
    	} catch (Exception e) {
    	}
    }
    
    //------------ Animation callbacks -------------------
    @Override
    public void onAnimationEnd(Animation arg0) {
        //No longer animating
        setAnimationState(false);
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {
        //No-op
    }

    @Override
    public void onAnimationStart(Animation arg0) {
        //No-op
    }
    
    //------------ Sample methods -------------------
    private void setSampleKPIValues() {
        // Fixed sample labels used only by startSample.
        mKPIHeader.setKPIValue("ENGINE SPEED");
        mKPICurrent.setKPIUnits("RPM");
    }
    
    /**
     * Needs initSample to have run first; with a null dataWriter the thread runs nothing.
     */
    private void startSample() {
        setSampleKPIValues();
        mWriteThread = new Thread(dataWriter);
        mWriteThread.start();
    }
    
    private void stopSample() {
        if(mWriteThread != null) {
            mWriteThread.interrupt();
            mWriteThread = null;
        }
        Runtime.getRuntime().gc();
    }

    /**
     * Creates the mock writer that feeds random values through queueValue.
     */
    @SuppressWarnings("unused")
	private void initSample() {
        dataWriter = new MockDataSourceWriter(this);
    }
    
    /**
     * In recorded mode mPlotPid is reset to frame zero, so only the frame-zero PID passes the
     * identity check. For any other PID, the stream manager is asked to poll only plotPidIndex.
     */
    public void dataUpdated(DiagnosticsItemPID pid) {
        if (recordFlag) {
            mPlotPid = mPlotPidFrameZero;
        }
        if(mPlotPid != pid) {
            streamManager.updatePollingRange(plotPidIndex, plotPidIndex);
        }
        // On a match the value is queued, and an open progress dialog closes immediately, without
        // the preload wait the delegate applies.
        if(mPlotPid == pid) {
            if(mLeoUnits == LeoConversionUnits.ENGLISH) {
                queueValue(mPlotPid.getEnglishValue());
            } else {
                queueValue(mPlotPid.getMetricValue());
            }
            //Should we still be loading :-?
            if(isProgressDialogOpen) {
                long currentTime = System.nanoTime();
                long elapsedTime = currentTime - plotReadStartTime;
                //Close
                closeProgressDialog();
                showScreenShotLayer();
                
            }
        }
    }
    
    //------------ Inner classes -------------------
    /**
     * Helper class used for reading PID values from a real time data stream *
     */
    private class PlotDataStreamManagerDelegate extends SimpleDataStreamManagerDelegate {
        //------------ SimpleDataStreamManagerDelegate -------------------
        @Override
        public void dataUpdated(DiagnosticsItemPID pid) {
            // Updates for any other PID are ignored; the match is by reference.
            if(mPlotPid == pid) {
                //Enqueue value
                if(mLeoUnits == LeoConversionUnits.ENGLISH) {
                    queueValue(mPlotPid.getEnglishValue());
                } else {
                    queueValue(mPlotPid.getMetricValue());
                }
                //Should we still be loading :-?
                if(isProgressDialogOpen) {
                    long currentTime = System.nanoTime();
                    long elapsedTime = currentTime - plotReadStartTime;
                    // For example, a value arriving 250 ms after plotReadStartTime leaves the
                    // dialog open, and the first one at or after 300 ms closes it.
                    if(elapsedTime >= PLOT_READ_PRELOAD_INTERVAL_NANOSECONDS) {
                        //Preload time is up, so close it up
                        closeProgressDialog();
                        showScreenShotLayer();
                    }
                }
            }
        }

        /**
         * Repeats the last value instead of skipping, so the plotted line keeps advancing while
         * the PID reports errors.
         */
        @Override
        public void dataError(DiagnosticsItemPID pid) {
            //ALways update entry
            if(mPlotPid == pid) {
                //Enqueue same value
                queueErrorValue();
            }
        }

        @Override
        public void streamClosed(boolean closedWithError) {
            // The same rule as in onResume: an error closure always exits, and a normal closure
            // exits only in live mode.
            if(closedWithError) {
                finishWithErrorPrompt();
            } else if (!recordFlag){
                //Only exit if the stream is being explicitly closed by the caller
                finishWithClosedPrompt();
            }
        }
    }
    /**
     * Helper class used to update internal timer data and populate with new data "off the thread" *
     */
    private static class PlottingState {
        /**
         * Last wall-clock time in milliseconds sampled by getSeriesShouldReplacePoints.
         */
        private long        	 mCurrentTime;
        private long        	 mStartTime;
        /**
         * Once set, stays true until initPlottingTimes clears it.
         */
        private boolean     	 mMaxTimeHasElapsed;
        private boolean     	 mIsPaused;
        private boolean     	 mIsAnimating;
        /**
         * Values waiting for the series; swapped out by getAndResetQueuedWrites.
         */
        private LinkedList<Number> 	mQueuedWrites;
        /**
         * Last value passed to queueWrite, repeated by pushLastWrite; null until the first write.
         */
        private Number 			mLastQueuedValue;
        
        //------------- State modification methods -----------------------
        public PlottingState() {
            //Create write queue
            mQueuedWrites =  new LinkedList<Number>();
        }
        
        public void setIsAnimating(final boolean isAnimating) {
            mIsAnimating = isAnimating;
        }
        
        public boolean getIsAnimating() {
            return mIsAnimating;
        }
        
        public void setIsPaused(final boolean isPaused) {
            mIsPaused = isPaused;
        }
        
        public boolean getIsPaused() {
            return mIsPaused;
        }
        
        public void setMaxTimeHasElapsed(final boolean maxTimeElapsed) {
            mMaxTimeHasElapsed = maxTimeElapsed;
        }
        
        public boolean getMaxTimeHasElapsed() {
            return mMaxTimeHasElapsed;
        }
        
        public long getStartTime() {
            return mStartTime;
        }
        
        public long getCurrentTime() {
            return mCurrentTime;
        }
        
        public void setStartTime(final long startTime) {
            mStartTime = startTime;
        }

        public void setCurrentTime(final long currentTime) {
            mCurrentTime = currentTime;
        }
        
        /**
         * @return queued write events and reset list. This method should always be called when synchronized.
         */
        public LinkedList<Number> getAndResetQueuedWrites() {
            // Swaps in a new list instead of clearing, so the caller keeps the old values after
            // the lock is released.
            LinkedList<Number> queued = mQueuedWrites;
            //Clear list
            mQueuedWrites = new LinkedList<Number>();
            //Return old list
            return queued;
        }
        
        /**
         * Records the value both in the queue and as the value to repeat on errors.
         */
        public void queueWrite(final Number value) {
            mQueuedWrites.add(value);
            mLastQueuedValue = value;
        }
        
        /**
         * Appends the last value even when it is null.
         */
        public Number pushLastWrite() {
            //Update queue
            mQueuedWrites.add(mLastQueuedValue);
            //Return value
            return mLastQueuedValue;
        }
    }
    /**
     * Simple write type simulator *
     */
    private static class MockDataSourceWriter implements Runnable {
        
        /**
         * Starting ceiling for random values and the step by which the ceiling grows.
         */
        private final float 			VALUE_MAX_SEED 			= 100.0F;
        /**
         * The ceiling stops growing once it reaches this value.
         */
        private final float 			VALUE_MAX 				= 10000.0F;
        private final boolean 			ALLOW_NEGATIVE_NUMBERS 	= false;
        private float       			currMax;
        private Random      			rand;
        private PlotActivity			mActivity; 
        //------------- Constructor -----------------------
        public MockDataSourceWriter(final PlotActivity activity) {
            mActivity = activity;
        }

        /**
         * Loops until the thread is interrupted, which makes sleep throw and ends the loop.
         */
        @Override
        public void run() {
            try {
                currMax = VALUE_MAX_SEED;
                if(rand == null) {
                    rand = new Random();
                }
                
                while (true) {
                    Thread.sleep(200); // decrease or remove to speed up the refresh rate.
                    //Try to increase
                    tryIncMax();
                    //Get value
                    float val = getNextValue();
                    //Enqueue write
                    mActivity.queueValue(val);
                    
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        private void tryIncMax() {
            if(currMax < VALUE_MAX) {
                // nextInt(11) returns 0 to 10, and only 0 and 10 give zero modulo 10, so each tick
                // has a 2 in 11 chance to grow the ceiling, for example from 100 to 200.
                if(rand.nextInt(11) % 10 == 0) {
                    currMax += VALUE_MAX_SEED;
                }
            }
            
        }
        
        private float getNextValue() {
            // Returns an integer from 0 up to currMax minus 1; with a ceiling of 100 that is 0 to
            // 99.
            return rand.nextInt((int)Math.floor(currMax));
        }
    }

    
}
