package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.GlobalAddressListAdapter;
import com.belralix.uscan.control.adapter.GlobalCustomAddressListAdapter;
import com.belralix.uscan.control.adapter.GlobalRecordingListAdapter;
import com.belralix.uscan.control.adapter.fragment.DataStreamFragmentPagerAdapter;
import com.belralix.uscan.control.fragment.DataStreamGridHostFragment;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.control.manager.connection.DataStreamManagerDelegate;
import com.belralix.uscan.control.manager.connection.PlayRecordedDataStreamManager;
import com.belralix.uscan.control.manager.connection.SimpleDataStreamManagerDelegate;
import com.belralix.uscan.control.storage.RecordingStorageManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.util.RecordingFrame;
import com.belralix.uscan.util.SensorRecording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The live data screen. With a VCI ("is_vci_present") it runs the data stream: the user picks a
 * module (global address), or a module and then up to nine of its sensors, and sees the sensor
 * values in pages of cells as they change. Only the shown page is read from the vehicle. The
 * record button saves the stream as frames (one per reading of each sensor). Without a VCI the
 * same screens play back a saved recording, one frame at a time. A tap on a cell's graph opens
 * PlotActivity for that sensor.
 */
public class SensorReadingsActivity extends DataStreamActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DataStreamGridHostFragment.DataStreamGridListener {

    /**
     * 0 hides the graph area of the cells, any other value shows it. A tap on the grid toggles it.
     */
    public static int sensorViewState = 1;
    /**
     * Cleared by SharingManager once a share has been written; nothing in the app sets it.
     */
    public static boolean pausedForShareActivity;

    private static final int ROWS_PER_PAGE = 3;
    private static final int COLUMNS_PER_PAGE = 3;
    private static final int CELLS_PER_PAGE = ROWS_PER_PAGE * COLUMNS_PER_PAGE;
    private static final long PLAYBACK_FRAME_MILLISECONDS = 500;

    private boolean isVciPresent;
    /** The live stream, or the playback of a recording. */
    private PlayBackRecordedSensorData<DataStreamManagerDelegate> dataSource;
    private final ReadingsDelegate readingsDelegate = new ReadingsDelegate();
    private SharedPreferencesStore prefsStore;

    private TextView titleText;
    private CheckBox customCheck;
    private ListView choiceList;
    private Button showButton;
    private ViewPager pager;
    private Button recordButton;
    private DataStreamFragmentPagerAdapter pagerAdapter;
    /** The sensors on the pages: all of the module's, the chosen ones, or the frame's. */
    private List<DiagnosticsItemPID> shownPids;

    private SensorRecording recording;
    private RecordingFrame recordingFrame;

    private String playbackName;
    private SensorRecording playback;
    private int framePosition;
    private final Handler playbackHandler = new Handler();

    //-------- Activity lifecycle methods -----------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            setContentView(R.layout.activity_sensor_readings);
            prefsStore = SharedPreferencesStore.getStore(this);
            titleText = (TextView) findViewById(R.id.sensor_readings_title);
            customCheck = (CheckBox) findViewById(R.id.sensor_readings_custom);
            choiceList = (ListView) findViewById(R.id.sensor_readings_list);
            showButton = (Button) findViewById(R.id.sensor_readings_show);
            pager = (ViewPager) findViewById(R.id.sensor_readings_pager);
            recordButton = (Button) findViewById(R.id.sensor_readings_record);
            choiceList.setOnItemClickListener(this);
            showButton.setOnClickListener(this);
            recordButton.setOnClickListener(this);
            pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    int first = position * CELLS_PER_PAGE;
                    dataSource.updatePollingRange(first, Math.min(first + CELLS_PER_PAGE, shownPids.size()) - 1);
                }
            });

            isVciPresent = getIntent().getBooleanExtra("is_vci_present", false);
            if (isVciPresent) {
                dataSource = streamManager;
                dataSource.addDelegate(readingsDelegate);
                if (dataSource.runDataStreamOnActiveConnection().isTaskLaunched()) {
                    openProgressDialog(R.string.SID_MSG_CONNECTION_LIVE_DATA);
                } else {
                    finishWithErrorPrompt();
                }
            } else {
                // Asks at once for the choice, which here is a recording.
                dataSource = new PlayRecordedDataStreamManager();
                dataSource.addDelegate(readingsDelegate);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playbackHandler.removeCallbacks(nextFrame);
        // The live stream closes shortly after its last delegate leaves.
        if (dataSource != null) {
            dataSource.removeDelegate(readingsDelegate);
        }
    }

    //-------- Listeners methods -----------
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The rows of the own-sensors list are chosen with their check boxes.
        if (choiceList.getAdapter() instanceof GlobalCustomAddressListAdapter) {
            return;
        }
        choiceList.setVisibility(View.GONE);
        customCheck.setVisibility(View.GONE);
        if (isVciPresent) {
            openProgressDialog(R.string.SID_MSG_CONNECTION_LIVE_DATA);
            if (customCheck.isChecked()) {
                dataSource.getGlobalAddress(position);
            } else {
                dataSource.selectGlobalAddress(position);
            }
        } else {
            playbackName = (String) choiceList.getItemAtPosition(position);
            playback = RecordingStorageManager.readRecording(this, playbackName);
            framePosition = 0;
            dataSource.setDataStreamPids(playback.getRecordingFrameAt(0).getSensorList());
            dataSource.selectGlobalAddress(position);
        }
    }

    @Override
    public void onClick(View sender) {
        if (sender == showButton) {
            showChosenSensors();
        } else if (sender == recordButton) {
            toggleRecording();
        }
    }

    @Override
    public void gridTapped(DataStreamGridHostFragment fragment) {
        sensorViewState = (sensorViewState == 0) ? 1 : 0;
        refreshCells();
    }

    @Override
    public void graphSelected(DataStreamGridHostFragment fragment, int columnIndex) {
        DiagnosticsItemPID pid = shownPids.get(pager.getCurrentItem() * CELLS_PER_PAGE + columnIndex);
        Intent plotIntent = new Intent(this, PlotActivity.class);
        plotIntent.putExtra(PlotActivity.PLOT_PID_INDEX_KEY, dataSource.getDataStreamPids().indexOf(pid));
        if (!isVciPresent) {
            plotIntent.putExtra(PlotActivity.PLOT_IS_RECORD_FLAG, true);
            plotIntent.putExtra("record_file_name", playbackName);
            plotIntent.putExtra("frame_position", framePosition);
        }
        startActivity(plotIntent);
    }

    //-------- Screens -----------
    private void showChoices(int titleResourceId, ListAdapter adapter) {
        if (isProgressDialogOpen) {
            closeProgressDialog();
        }
        titleText.setText(titleResourceId);
        choiceList.setAdapter(adapter);
        choiceList.setVisibility(View.VISIBLE);
    }

    private void showPages(List<DiagnosticsItemPID> pids) {
        if (isProgressDialogOpen) {
            closeProgressDialog();
        }
        shownPids = pids;
        titleText.setText(R.string.SID_HEADER_LIVE_DATA);
        choiceList.setVisibility(View.GONE);
        showButton.setVisibility(View.GONE);
        pagerAdapter = new DataStreamFragmentPagerAdapter(getSupportFragmentManager(), prefsStore, pids,
                ROWS_PER_PAGE, COLUMNS_PER_PAGE, this);
        pager.setAdapter(pagerAdapter);
        pager.setVisibility(View.VISIBLE);
        recordButton.setVisibility(isVciPresent ? View.VISIBLE : View.GONE);
    }

    /**
     * The cells read their sensor again when their grid is measured, so each page's grid is asked
     * for a new layout.
     */
    private void refreshCells() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).findViewById(R.id.fragment_datastream_grid_content_host).requestLayout();
        }
    }

    /**
     * Shows the checked sensors and reads the range of the stream that holds them.
     */
    private void showChosenSensors() {
        List<DiagnosticsItemPID> pids = dataSource.getDataStreamPids();
        ArrayList<Boolean> checks = prefsStore.getCustomListCheck();
        List<DiagnosticsItemPID> chosen = new ArrayList<DiagnosticsItemPID>();
        int first = -1;
        int last = -1;
        for (int i = 0; i < pids.size(); i++) {
            if (checks.get(i)) {
                chosen.add(pids.get(i));
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        if (!chosen.isEmpty()) {
            showPages(chosen);
            dataSource.selectInitialPollingRange(first, last);
        }
    }

    /**
     * Starts a recording, or ends it and saves it under the date and time. The frame being filled
     * is saved only when it is the first, so a recording always has a frame.
     */
    private void toggleRecording() {
        if (recording == null) {
            recording = new SensorRecording();
            recordingFrame = new RecordingFrame(shownPids.size());
            recordButton.setText(R.string.SID_BUTTON_STOP_RECORDING);
        } else {
            if (recording.getRecordingFrames().isEmpty()) {
                recording.addRecordingFrame(recordingFrame);
            }
            String name = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString();
            if (RecordingStorageManager.saveRecording(this, name, recording)) {
                Toast.makeText(this, getString(R.string.SID_FORMAT_RECORDING_SAVED, name), Toast.LENGTH_SHORT).show();
            }
            recording = null;
            recordButton.setText(R.string.SID_BUTTON_RECORD);
        }
    }

    /**
     * A new reading of a sensor already in the frame starts the next frame.
     */
    private void record(DiagnosticsItemPID pid) {
        int index = shownPids.indexOf(pid);
        if (index >= 0) {
            if (recordingFrame.getRecordedPIDListRAW().get(index) != null) {
                recording.addRecordingFrame(recordingFrame);
                recordingFrame = new RecordingFrame(shownPids.size());
            }
            recordingFrame.setPidAt(index, pid);
        }
    }

    /**
     * Plays the next frame of the recording; the last one stays on screen.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            if (framePosition < playback.getRecordingFrames().size() - 1) {
                framePosition++;
                shownPids = playback.getRecordingFrameAt(framePosition).getSensorList();
                dataSource.setDataStreamPids(shownPids);
                pagerAdapter.setPidMap(shownPids);
                pagerAdapter.notifyDataSetChanged();
                playbackHandler.postDelayed(this, PLAYBACK_FRAME_MILLISECONDS);
            }
        }
    };

    //------------ Inner classes -------------------
    private class ReadingsDelegate extends SimpleDataStreamManagerDelegate {

        @Override
        public void requiresGlobalAddressSelection() {
            if (isVciPresent) {
                try {
                    showChoices(R.string.SID_TITLE_CHOOSE_MODULE, new GlobalAddressListAdapter(SensorReadingsActivity.this,
                            R.layout.list_item_global_address, dataSource.getGlobalAddressList().getList()));
                    customCheck.setVisibility(View.VISIBLE);
                } catch (LeoException e) {
                    finishWithErrorPrompt();
                }
            } else {
                showChoices(R.string.SID_TITLE_CHOOSE_RECORDING, new GlobalRecordingListAdapter(SensorReadingsActivity.this,
                        R.layout.list_item_global_address, RecordingStorageManager.getSavedRecordingList(SensorReadingsActivity.this)));
            }
        }

        @Override
        public void requiresPidRange() {
            showPages(dataSource.getDataStreamPids());
            dataSource.selectInitialPollingRange(0, Math.min(shownPids.size(), CELLS_PER_PAGE) - 1);
            if (!isVciPresent) {
                playbackHandler.postDelayed(nextFrame, PLAYBACK_FRAME_MILLISECONDS);
            }
        }

        /**
         * The own-sensors list needs one check mark per sensor of the module.
         */
        @Override
        public void requiresPidRangeList() {
            int count = dataSource.getDataStreamPids().size();
            if (prefsStore.getCustomListCheck().size() != count) {
                prefsStore.setCustomListCheck(new ArrayList<Boolean>(Collections.nCopies(count, false)));
            }
            showChoices(R.string.SID_TITLE_CHOOSE_SENSORS, new GlobalCustomAddressListAdapter(SensorReadingsActivity.this,
                    R.layout.list_item_global_custom_address, dataSource.getDataStreamPids(), prefsStore));
            showButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void dataUpdated(DiagnosticsItemPID pid) {
            if (recording != null) {
                record(pid);
            }
            refreshCells();
        }

        @Override
        public void streamClosed(boolean wasError) {
            if (wasError) {
                finishWithErrorPrompt();
            } else {
                finishWithClosedPrompt();
            }
        }
    }
}
