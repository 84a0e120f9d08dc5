package com.belralix.uscan.view.plot;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.widget.Widget;
import com.androidplot.xy.XYSeries;
import com.belralix.uscan.view.RealTimePlot;

/**
 * The graph area of a RealTimePlot. Each draw finds the lowest, highest and last values of the
 * series, then lets the plot's renderers draw them scaled between the lowest and highest, one
 * point per x step across the area.
 */
public class RealTimeGraphWidget extends Widget {

    private final RealTimePlot plot;
    private int pointToHighlight = -1;
    private int plottedPointCount;
    private Number plottedMinY;
    private Number plottedMaxY;
    private Number lastY;

    public RealTimeGraphWidget(RealTimePlot plot, SizeMetrics sizeMetrics) {
        super(plot.getLayoutManager(), sizeMetrics);
        this.plot = plot;
    }

    /**
     * The point (series index) marked by the renderer, e.g. the frame being played back; -1 for
     * none.
     */
    public void setPointToHighlight(int index) {
        pointToHighlight = index;
    }

    public int getPointToHighlight() {
        return pointToHighlight;
    }

    /** Null until a value has been drawn, like the other two. */
    public Number getPlottedMinY() {
        return plottedMinY;
    }

    public Number getPlottedMaxY() {
        return plottedMaxY;
    }

    public Number getLastY() {
        return lastY;
    }

    /**
     * Where point index of series falls in area, as scaled by the last draw.
     */
    public PointF toPixel(RectF area, XYSeries series, int index) {
        float min = plottedMinY.floatValue();
        float range = plottedMaxY.floatValue() - min;
        if (range == 0) {
            range = 1;
        }
        float x = area.left + area.width() * index / Math.max(plottedPointCount - 1, 1);
        float y = area.bottom - area.height() * (series.getY(index).floatValue() - min) / range;
        return new PointF(x, y);
    }

    @Override
    protected void doOnDraw(Canvas canvas, RectF widgetRect) throws PlotRenderException {
        Number min = null;
        Number max = null;
        Number last = null;
        int count = 0;
        for (XYSeries series : plot.getSeriesSet()) {
            synchronized (series) {
                for (int i = 0; i < series.size(); i++) {
                    Number y = series.getY(i);
                    if (min == null || y.doubleValue() < min.doubleValue()) {
                        min = y;
                    }
                    if (max == null || y.doubleValue() > max.doubleValue()) {
                        max = y;
                    }
                    last = y;
                }
                count = Math.max(count, series.size());
            }
        }
        plottedMinY = min;
        plottedMaxY = max;
        lastY = last;
        plottedPointCount = count;
        if (count > 0) {
            for (RealTimeRenderer renderer : plot.getRendererList()) {
                renderer.render(canvas, widgetRect);
            }
        }
    }
}
