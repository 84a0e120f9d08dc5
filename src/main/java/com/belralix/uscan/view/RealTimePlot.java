/*
 * Plots real-time XY series through an androidplot Plot with a RealTimeRenderer and one
 * RealTimeGraphWidget, or shows a frozen bitmap instead. Every constructor lets the superclass
 * build the plot and then calls postInit, which loads the branding and creates the graph widget
 * filling the plot, anchored at its right middle. While pausedBitmap is set, onDraw paints only
 * that bitmap and skips the normal plot drawing.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.util.PixelUtils;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.XYSeries;
import com.belralix.uscan.view.plot.RealTimeBranding;
import com.belralix.uscan.view.plot.RealTimeGraphWidget;
import com.belralix.uscan.view.plot.RealTimeRenderer;

public class RealTimePlot extends Plot<XYSeries, RealTimeBranding.RealTimeBrandingSeriesFormatter, RealTimeRenderer> {

    private static final int DEFAULT_GRAPH_WIDGET_X_OFFSET_DP = 0;
    private static final int DEFAULT_GRAPH_WIDGET_Y_OFFSET_DP = 0;

    /**
     * Created in postInit with zero offsets and FILL on both axes, so it covers the whole plot
     * area.
     */
    private RealTimeGraphWidget graphWidget;

    /* When set, this bitmap is drawn in place of the whole plot.
     */
    public Bitmap pausedBitmap;
    
    public RealTimePlot(final Context context, final String title) {
        super(context, title);
        postInit(context, null);
    }

    public RealTimePlot(final Context context, final String title, Plot.RenderMode renderMode) {
        super(context, title, renderMode);
        postInit(context, null);
    }

    public RealTimePlot(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        postInit(context, attrs);
    }

    public RealTimePlot(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        postInit(context, attrs);
    }

    private void postInit(Context context, AttributeSet attrs) {
        // Called before the widget is built; its return value is not used here.
        RealTimeBranding.getBranding(context);

        graphWidget = new RealTimeGraphWidget(this, new SizeMetrics(
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_X_OFFSET_DP), SizeLayoutType.FILL,
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_Y_OFFSET_DP), SizeLayoutType.FILL));
        // Zero offsets from the right edge and the vertical centre, with the right-middle anchor,
        // pin the widget to the right edge, centred vertically.
        graphWidget.position(
        		PixelUtils.dpToPix(0),
        		XLayoutStyle.ABSOLUTE_FROM_RIGHT,
        		PixelUtils.dpToPix(0),
        		YLayoutStyle.ABSOLUTE_FROM_CENTER,
        		AnchorPosition.RIGHT_MIDDLE);
    }

    /**
     * Plot's own constructors read the XML attributes (androidplot 0.6.1); the graph widget is
     * added in postInit.
     */
    @Override
    protected void onPreInit() {
    }

    public void setPausedBitmap(final Bitmap bitmap) {
        pausedBitmap = bitmap;

        // Force a garbage collection
        if (pausedBitmap == null) {
            // Only clearing the bitmap requests a collection, so the dropped bitmap's memory can
            // be reclaimed sooner; gc is only a request to the runtime.
            Runtime.getRuntime().gc();
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (pausedBitmap != null) {
            // Drawn unscaled at the origin with no Paint; a bitmap smaller than the view leaves
            // the rest without plot content.
            canvas.drawBitmap(pausedBitmap, 0, 0, null);
        }
        else {
            super.onDraw(canvas);
        }
    }

    /**
     * Empty hooks: no extra work runs before or after a plot draw.
     */
    protected void doBeforeDraw() {
        // Nothing to do here.
    }

    protected void doAfterDraw() {
        // Nothing to do here.
    }

    public RealTimeGraphWidget getWidget() {
        return graphWidget;
    }

}
