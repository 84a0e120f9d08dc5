package com.belralix.uscan.view.plot;

import com.androidplot.xy.XYSeries;

import java.util.LinkedList;
import java.util.Observable;

/**
 * The values of one PID as a plot series. Its messenger, run on its own thread, takes the values
 * the data manager has queued: it appends them at first and, once the manager says so, each new
 * value pushes the oldest out. Observers are told after each take, so they can redraw.
 * The series methods lock the series; a reader that spans several calls holds the same lock.
 */
public class RealTimeDataSeries extends Observable implements XYSeries {

    private static final long MESSENGER_PERIOD_MILLISECONDS = 200;

    private final RealTimePlotDataManager manager;
    private final String title;
    private final LinkedList<Number> values = new LinkedList<Number>();

    /**
     * The SVDB key and module id name the PID plotted; the series itself does not need them.
     */
    public RealTimeDataSeries(RealTimePlotDataManager manager, String title, int svdbKey, int moduleId) {
        this.manager = manager;
        this.title = title;
    }

    public Runnable getMessenger() {
        return messenger;
    }

    private final Runnable messenger = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    Thread.sleep(MESSENGER_PERIOD_MILLISECONDS);
                    takeQueuedValues();
                }
            } catch (InterruptedException e) {
                // Values queued before the stop are still plotted.
                takeQueuedValues();
            }
        }
    };

    /**
     * While the plot is paused the values stay queued. With nothing new queued, the last value is
     * repeated, so the line keeps moving at the same level.
     */
    private void takeQueuedValues() {
        if (!manager.getIsPlotRunning()) {
            return;
        }
        LinkedList<Number> queued = manager.getQueuedWriteValues();
        if (queued.isEmpty()) {
            manager.queueLastWrite();
            queued = manager.getQueuedWriteValues();
        }
        boolean replace = manager.getSeriesShouldReplacePoints();
        synchronized (this) {
            for (Number value : queued) {
                // Nothing has been queued yet when the repeated last value is null.
                if (value != null) {
                    if (replace && !values.isEmpty()) {
                        values.removeFirst();
                    }
                    values.addLast(value);
                }
            }
        }
        setChanged();
        notifyObservers();
    }

    @Override
    public synchronized int size() {
        return values.size();
    }

    @Override
    public synchronized Number getX(int index) {
        return index;
    }

    @Override
    public synchronized Number getY(int index) {
        return values.get(index);
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Feeds the series: the plot's state and the values written since the last take.
     */
    public interface RealTimePlotDataManager {
        /** Queues the last value again and returns it (null before any value). */
        Number queueLastWrite();
        boolean getIsPlotRunning();
        /** False while the series may still grow, true once each new value replaces the oldest. */
        boolean getSeriesShouldReplacePoints();
        /** The values queued since the last call; the caller owns the list. */
        LinkedList<Number> getQueuedWriteValues();
    }
}
