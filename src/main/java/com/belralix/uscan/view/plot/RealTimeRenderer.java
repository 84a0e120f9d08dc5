/*
 * Draws each series assigned to this renderer as a polyline in the plot area, using the paints
 * from its RealTimeBranding formatter. Pixel positions come from the widget's toPixel, so they use
 * the lowest value, highest value and point count that the widget's current draw has just
 * computed. The widget calls render only when some series has points.
 */
package com.belralix.uscan.view.plot;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.XYSeries;
import com.belralix.uscan.view.RealTimePlot;

/**
 * Draws each series of a RealTimePlot as a line, with a dot on the widget's highlighted point.
 */
public class RealTimeRenderer extends SeriesRenderer<RealTimePlot, XYSeries, RealTimeBranding.RealTimeBrandingSeriesFormatter> {

    private static final float HIGHLIGHT_RADIUS_DP = 4;

    public RealTimeRenderer(RealTimePlot plot) {
        super(plot);
    }

    @Override
    public void onRender(Canvas canvas, RectF plotArea) {
        RealTimeGraphWidget widget = getPlot().getWidget();
        for (XYSeries series : getPlot().getSeriesListForRenderer(RealTimeRenderer.class)) {
            RealTimeBranding.RealTimeBrandingSeriesFormatter formatter = getFormatter(series);
            // Takes the same lock that RealTimeDataSeries takes when it adds values, so the size
            // and values read stay consistent for the whole path and the highlight.
            synchronized (series) {
                Path path = new Path();
                for (int i = 0; i < series.size(); i++) {
                    PointF point = widget.toPixel(plotArea, series, i);
                    // The first point starts the path, and each later point extends it with a
                    // segment.
                    if (i == 0) {
                        path.moveTo(point.x, point.y);
                    } else {
                        path.lineTo(point.x, point.y);
                    }
                }
                canvas.drawPath(path, formatter.getLinePaint());
                int highlight = widget.getPointToHighlight();
                // Skips the dot when the highlight is -1 (none) or past this series' end, e.g.
                // index 10 on a 5-point series.
                if (highlight >= 0 && highlight < series.size()) {
                    PointF point = widget.toPixel(plotArea, series, highlight);
                    canvas.drawCircle(point.x, point.y, PixelUtils.dpToPix(HIGHLIGHT_RADIUS_DP), formatter.getHighlightPaint());
                }
            }
        }
    }

    /**
     * The plot shows no legend.
     */
    @Override
    protected void doDrawLegendIcon(Canvas canvas, RectF rect, RealTimeBranding.RealTimeBrandingSeriesFormatter formatter) {
    }
}
