package com.belralix.uscan.control.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.connection.ConnectionManager;
import com.belralix.uscan.control.manager.connection.DataStreamManager;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.testing.Host;
import com.belralix.uscan.util.UScanImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Live data, its graph and share, record and play back, with the units of the preference:
 * the data-stream screen started as DataStreamLauncher starts it, on the car of
 * stubs/vci/vehicle.txt (ECM $10: coolant 83 °C, 1726 rpm, 60 km/h, ...).
 */
@RunWith(RobolectricTestRunner.class)
public class SensorReadingsActivityTest {

    /**
     * Metric units chosen in the preferences; then the engine module and two of its
     * sensors, which show the car's readings in those units.
     */
    @Test
    public void liveDataOfChosenSensorsInThePreferredUnits() throws Exception {
        Application app = connect();
        ActivityController<UserPreferencesActivity> preferences = Robolectric.buildActivity(UserPreferencesActivity.class).setup();
        preferences.get().findViewById(R.id.radio_user_preferences_metric).performClick();
        preferences.get().findViewById(R.id.button_user_preferences_done).performClick();
        preferences.pause().stop().destroy();
        ActivityController<SensorReadingsActivity> live = launch(app, true);
        SensorReadingsActivity screen = live.get();
        ListView list = (ListView) screen.findViewById(R.id.sensor_readings_list);
        Host.runUntil(() -> list.isShown() && list.getCount() > 0);
        assertEquals("[ECM ($10), TCM ($18)]", texts(list).toString());
        screen.findViewById(R.id.sensor_readings_custom).performClick();
        View cells = chooseFirst(screen);
        Host.runUntil(() -> list.isShown() && list.getChildCount() > 2);
        list.getChildAt(1).findViewById(R.id.check_box_short_name).performClick();
        list.getChildAt(2).findViewById(R.id.check_box_short_name).performClick();
        screen.findViewById(R.id.sensor_readings_show).performClick();
        Host.runUntil(() -> texts(cells).contains("1726") && texts(cells).contains("60"));
        assertEquals("[RPM, 1726, rpm, VSS, 60, km/h]", texts(cells).toString());
        leave(live, app);
    }

    /** A tap on the engine speed's graph opens its chart; lowest, highest and current follow the car; it is shared. */
    @Test
    public void graphOfOneSensorWithLowestHighestCurrentIsShared() throws Exception {
        Application app = connect();
        ActivityController<SensorReadingsActivity> live = launch(app, true);
        SensorReadingsActivity screen = live.get();
        View cells = chooseFirst(screen);
        Host.runUntil(() -> texts(cells).contains("1726"));
        ViewGroup grid = (ViewGroup) cells.findViewById(R.id.fragment_datastream_grid_content_host);
        View rpmGraph = grid.getChildAt(1).findViewById(R.id.list_item_datastream_graph_container);
        rpmGraph.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent plotIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals(1, plotIntent.getIntExtra(PlotActivity.PLOT_PID_INDEX_KEY, -1));

        // The shared picture is saved on the device's storage, mounted as on a phone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<PlotActivity> chart = Robolectric.buildActivity(PlotActivity.class, plotIntent).setup();
        PlotActivity plot = chart.get();
        Host.runUntil(() -> drawn(plot) && "1726".equals(kpi(plot, R.id.container_kpi_current)));
        assertEquals("1726", kpi(plot, R.id.container_kpi_min));
        assertEquals("1726", kpi(plot, R.id.container_kpi_max));
        plot.findViewById(R.id.container_plot_screenshot_layer).performClick();
        // The tap pauses the chart and fades the share button in: a frame starts the fade, and
        // clearing it ends it as the following frames would.
        drawn(plot);
        plot.findViewById(R.id.container_plot_overlay_layer).clearAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        plot.findViewById(R.id.btn_plot_share).performClick();
        Host.runUntil(() -> Intent.ACTION_CHOOSER.equals(nextStartedAction(plot)));
        chart.pause().stop().destroy();
        leave(live, app);
    }

    /** A recording of the stream, played back later without the dongle. */
    @Test
    public void recordedStreamPlaysBackWithoutTheDongle() throws Exception {
        Application app = connect();
        ActivityController<SensorReadingsActivity> live = launch(app, true);
        View cells = chooseFirst(live.get());
        Host.runUntil(() -> texts(cells).contains("1726"));
        View record = live.get().findViewById(R.id.sensor_readings_record);
        record.performClick();
        long started = System.currentTimeMillis();
        Host.runUntil(() -> System.currentTimeMillis() - started > 3000);
        record.performClick();
        leave(live, app);

        Host.start(false);
        SensorReadingsActivity playback = launch(app, false).get();
        ListView recordings = (ListView) playback.findViewById(R.id.sensor_readings_list);
        Host.runUntil(() -> recordings.isShown());
        assertEquals(1, recordings.getCount());
        View played = chooseFirst(playback);
        Host.runUntil(() -> texts(played).contains("1726"));
    }

    private static Application connect() throws Exception {
        Application app = Host.start(true);
        UScanImageLoader.initializeCache(app);
        SharedPreferencesStore.getStore(app).setLastDeviceAddress(Host.DONGLE_ADDRESS);
        ConnectionManager manager = ConnectionManager.getManager(app);
        manager.attemptDeviceConnectionAndReportStatus();
        Host.runUntil(() -> manager.getActiveDevice() != null);
        manager.getActiveDevice().description = "Van";
        manager.attemptDeviceConnectionAndReportStatus();
        Host.runUntil(() -> manager.getConnectionActivityState().getConnectionStateCode() == 5);
        return app;
    }

    /** Back out of the screen; the stream closes once nobody listens. */
    private static void leave(ActivityController<SensorReadingsActivity> screen, Application app) throws Exception {
        screen.pause().stop().destroy();
        Host.runUntil(() -> !DataStreamManager.getManager(app).isDataStreamActive());
    }

    /** As DataStreamLauncher starts it. */
    private static ActivityController<SensorReadingsActivity> launch(Application app, boolean vciPresent) {
        return Robolectric.buildActivity(SensorReadingsActivity.class,
                new Intent(app, SensorReadingsActivity.class).putExtra("is_vci_present", vciPresent)).setup();
    }

    /** Taps the first module (or recording) and returns the pages of cells. */
    private static View chooseFirst(SensorReadingsActivity screen) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.sensor_readings_list);
        Host.runUntil(() -> list.isShown() && list.getCount() > 0);
        shadowOf(list).performItemClick(0);
        return screen.findViewById(R.id.sensor_readings_pager);
    }

    /** Robolectric draws no frames: the test draws the screen as a frame would. */
    private static boolean drawn(PlotActivity plot) {
        View screen = plot.getWindow().getDecorView();
        if (screen.getWidth() > 0)
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return screen.getWidth() > 0;
    }

    /** The action of the next activity started (the chart's own start is among them), or null. */
    private static String nextStartedAction(PlotActivity plot) {
        ShadowActivity.IntentForResult next = shadowOf(plot).getNextStartedActivityForResult();
        return next == null ? null : next.intent.getAction();
    }

    private static String kpi(PlotActivity plot, int container) {
        return ((TextView) plot.findViewById(container).findViewById(R.id.text_plot_kpi_value)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> shown = new ArrayList<String>();
        if (view instanceof TextView && view.isShown())
            shown.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                shown.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return shown;
    }
}
