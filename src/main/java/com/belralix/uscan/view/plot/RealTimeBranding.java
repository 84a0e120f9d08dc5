/*
 * Builds per-series formatters for the real-time plot from two colours read once. getBranding
 * creates one shared instance lazily, so every later caller gets the colours read on the first
 * call. Each generateSeriesFormatter call makes fresh line and highlight paints. The formatter
 * tells androidplot to draw its series with RealTimeRenderer, which reads both paints back while
 * drawing.
 */
package com.belralix.uscan.view.plot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.androidplot.ui.Formatter;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.util.PixelUtils;
import com.belralix.uscan.R;
import com.belralix.uscan.view.RealTimePlot;

/**
 * The brand's look of the real-time plot, read once from the resources.
 */
public class RealTimeBranding {

    /**
     * In dp; dpToPix turns it into pixels each time a formatter is made, so the stroke scales with
     * screen density.
     */
    private static final float LINE_WIDTH_DP = 2;

    private static RealTimeBranding singletonBranding = null;

    private final int lineColor;
    private final int highlightColor;

    /**
     * Synchronized so concurrent first calls build a single instance; the context is used only by
     * that first call.
     */
    public static synchronized RealTimeBranding getBranding(Context context) {
        if (singletonBranding == null) {
            singletonBranding = new RealTimeBranding(context.getApplicationContext());
        }
        return singletonBranding;
    }

    private RealTimeBranding(Context context) {
        Resources r = context.getResources();
        lineColor = r.getColor(R.color.plot_line);
        highlightColor = r.getColor(R.color.plot_highlight);
    }

    /**
     * Each series gets its own paints.
     */
    public RealTimeBrandingSeriesFormatter generateSeriesFormatter() {
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(lineColor);
        // STROKE draws the series path as a line instead of filling the area it encloses.
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(PixelUtils.dpToPix(LINE_WIDTH_DP));
        // Left at the default fill style, so the highlight dot is drawn filled.
        Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setColor(highlightColor);
        return new RealTimeBrandingSeriesFormatter(linePaint, highlightPaint);
    }

    public static class RealTimeBrandingSeriesFormatter extends Formatter<RealTimePlot> {
        private final Paint linePaint;
        private final Paint highlightPaint;

        RealTimeBrandingSeriesFormatter(Paint linePaint, Paint highlightPaint) {
            this.linePaint = linePaint;
            this.highlightPaint = highlightPaint;
        }

        public Paint getLinePaint() {
            return linePaint;
        }

        public Paint getHighlightPaint() {
            return highlightPaint;
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return RealTimeRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(RealTimePlot plot) {
            // Each call makes a new renderer bound to the given plot.
            return new RealTimeRenderer(plot);
        }
    }
}
