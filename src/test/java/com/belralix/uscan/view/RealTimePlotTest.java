/*
 * Checks, under Robolectric, how the live-data series behaves once full: an inline data manager
 * hands queued values to the series, a messenger thread takes them, and the plot is then measured,
 * laid out and drawn so its widget reports the plotted lowest, highest and last values.
 */
package com.belralix.uscan.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.belralix.uscan.view.plot.RealTimeBranding;
import com.belralix.uscan.view.plot.RealTimeDataSeries;
import com.belralix.uscan.view.plot.RealTimeGraphWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The live-data graph once its first seconds are over: each new value pushes out the oldest, and the
 * lowest, highest and last (PlotActivity's KPIs) follow what is left.
 */
@RunWith(RobolectricTestRunner.class)
public class RealTimePlotTest {

    /**
     * Values the next take hands over; each take swaps in a fresh list, so each value is handed
     * over once.
     */
    private LinkedList<Number> queued = new LinkedList<Number>();
    /**
     * Answers getSeriesShouldReplacePoints: false while the first four values fill the series,
     * true afterwards.
     */
    private boolean replacing;

    @Test
    public void newValuesPushOutTheOldestOnceTheSeriesIsFull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RealTimePlot plot = new RealTimePlot(context, "");
        RealTimeDataSeries series = new RealTimeDataSeries(new RealTimeDataSeries.RealTimePlotDataManager() {
            public Number queueLastWrite() { return null; }
            public boolean getIsPlotRunning() { return true; }
            public boolean getSeriesShouldReplacePoints() { return replacing; }
            public LinkedList<Number> getQueuedWriteValues() {
                LinkedList<Number> values = queued;
                queued = new LinkedList<Number>();
                return values;
            }
        }, null, 12, 1);
        plot.addSeries(series, RealTimeBranding.getBranding(context).generateSeriesFormatter());

        // With replacing off, the first take adds all four values.
        queued.addAll(Arrays.asList(1, 9, 4, 7));
        takeAndDraw(plot, series);
        replacing = true;
        queued.add(20);
        RealTimeGraphWidget widget = takeAndDraw(plot, series);
        assertEquals(4, series.size());
        // 20 pushes out the oldest value, 1, leaving 9, 4, 7, 20: the size stays 4, the lowest is
        // 4 rather than 1, and the highest and last are both 20.
        assertEquals(Arrays.asList(4, 20, 20), Arrays.asList(widget.getPlottedMinY(), widget.getPlottedMaxY(), widget.getLastY()));
    }

    /** Runs the series' messenger until stopped (a stop still takes what was queued), then draws. */
    private static RealTimeGraphWidget takeAndDraw(RealTimePlot plot, RealTimeDataSeries series) throws InterruptedException {
        Thread messenger = new Thread(series.getMessenger());
        messenger.start();
        messenger.interrupt();
        // Joining makes sure the messenger has taken the queue before the plot is drawn.
        messenger.join();
        // Exact 400 by 300 measuring and layout give the plot a size to draw into.
        plot.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        plot.layout(0, 0, 400, 300);
        plot.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        return plot.getWidget();
    }
}
