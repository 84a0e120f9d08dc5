/*
 * Extends DTC integration with I/M readiness: the additional-data hook loads the readiness
 * monitors and hangs a summary item, holding counts and one child per monitor, under the given
 * diagnostics item. It also records the emissions status, which the result hook later reads to
 * choose passed, incomplete or failed. The result hook therefore needs the additional-data hook to
 * have run first on the same instance.
 */
package com.belralix.uscan.control.manager.activitylog.quickcheck;

import android.content.res.Resources;

import com.belralix.leolibrary.database.dvdb.LeoMonitorStatus;
import com.belralix.leolibrary.entities.IMMonitorData;
import com.belralix.leolibrary.entities.IMMonitorDataset;
import com.belralix.leolibrary.entities.IMReadiness;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.manager.ActivityLogManager;
import com.belralix.uscan.control.manager.activitylog.DTCCodeIntegrator;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Integrates quick check data, adding the I/M readiness monitors to the DTC results.
 */
public class QuickCheckIntegrator extends DTCCodeIntegrator {

    /**
     * Upper-cased emissions status name from the last parse, shared between the two hooks; it is
     * null until parseIMData reaches that step, and then equals would throw.
     */
    private String mEMStatusUpper;

    @Override
    protected void processAdditionalData(DiagnosticsItem diagnosticsItem) throws Exception {
        parseIMData(diagnosticsItem);
    }

    /**
     * Matching is exact on the upper-cased name: READY gives passed, INCOMPLETE gives incomplete,
     * and every other name gives failed.
     */
    @Override
    protected void setAsyncResultData(DiagnosticsItem diagnosticsItem, String dtcItemsResultString) throws Exception {
        // The result state follows the emissions status.
        if(mEMStatusUpper.equals("READY")) {
            mResult.setResultToPassedState(dtcItemsResultString);
        } else if(mEMStatusUpper.equals("INCOMPLETE")) {
            mResult.setResultToIncompleteState(dtcItemsResultString);
        } else {
            mResult.setResultToFailedState(dtcItemsResultString);
        }
    }

    /**
     * The summary is attached before any monitor is read, so a cancelled run returns early leaving
     * it attached with MIL and emissions values set but counts, name and short description unset.
     */
    private void parseIMData(DiagnosticsItem diagnosticsItem) throws Exception {

        // Details category marks each monitor child; summary category marks the parent that holds
        // them.
        final DiagnosticsItemCategory mImDetailsItemCategory = new DiagnosticsItemCategory("DI_IM");
        final DiagnosticsItemCategory mImSummaryItemCategory = new DiagnosticsItemCategory("DI_IM_SUMMARY");

        // These five attributes are added to the summary first and only given values later,
        // through these local references.
        final DiagnosticsItemAttribute mIMComplete = createAttribute("IM_COMPLETECOUNT");
        final DiagnosticsItemAttribute mIMIncomplete = createAttribute("IM_INCOMPLETECOUNT");
        final DiagnosticsItemAttribute mIMNotAvailable = createAttribute("IM_NOTAVAILCOUNT");
        final DiagnosticsItemAttribute mIMMILState = createAttribute("IM_MILSTATE");
        final DiagnosticsItemAttribute mIMEMStatus = createAttribute("IM_EMISSION");

        final DiagnosticsItem imSummaryDiagnosticsItem = new DiagnosticsItem();
        // The sizes 20 and 6 are initial capacities only; more children or attributes simply grow
        // the lists.
        imSummaryDiagnosticsItem.setChildren(new ArrayList<DiagnosticsItem>(20));
        imSummaryDiagnosticsItem.setDiagnosticsItemCategory(mImSummaryItemCategory);
        imSummaryDiagnosticsItem.setAttributes(new ArrayList<DiagnosticsItemAttribute>(6));
        imSummaryDiagnosticsItem.setNavigationDestination(DiagnosticsNavigationEvent.DesiredDestination.IMMonitors);

        imSummaryDiagnosticsItem.addAttribute(mIMComplete);
        imSummaryDiagnosticsItem.addAttribute(mIMIncomplete);
        imSummaryDiagnosticsItem.addAttribute(mIMNotAvailable);
        imSummaryDiagnosticsItem.addAttribute(mIMMILState);
        imSummaryDiagnosticsItem.addAttribute(mIMEMStatus);

        diagnosticsItem.addChild(imSummaryDiagnosticsItem);

        // Load the monitors from the IMMonitorData.
        final IMReadiness imReadiness = new IMReadiness();
        imReadiness.load();
        List<IMMonitorDataset> imMonitorDatasetList = imReadiness.getMonitorDatasets();

        // Populate MIL state and emissions status within the im summary item.
        mIMMILState.setValue(Boolean.toString(imReadiness.getMILState()));
        // The raw constant name is shown to the user, while the upper-cased copy is kept for the
        // result comparison.
        String emissionStatusString = imReadiness.getEmissionsStatus().name();
        mEMStatusUpper = emissionStatusString.toUpperCase();
        mIMEMStatus.setValue(emissionStatusString);

        int numIncomplete = 0;
        int numComplete = 0;
        int numNotSupported = 0;

        // Resources are fetched once, for the two label strings built after the loop.
        final Resources resources = ActivityLogManager.getManager(null).getContext().getResources();
        for(IMMonitorDataset monitorDataset : imMonitorDatasetList) {
            // Cancellation is checked before each dataset and again before each monitor, so no
            // further monitor is added once it is seen.
            if(mProcess.getIsProcessCancelled()) {
                return;
            }

            for(IMMonitorData monitorData : monitorDataset.getData()) {
                if(mProcess.getIsProcessCancelled()) {
                    return;
                }

                // DISABLED and NOT_SUPPORTED count as not available, NOT_READY as incomplete, and
                // any other value, including null, as complete. Example: DISABLED, NOT_READY,
                // READY, NOT_READY give complete 1, incomplete 2, not available 1.
                LeoMonitorStatus status = monitorData.getStatus();

                // Create the new item with the monitor data.
                final DiagnosticsItem imDiagnosticsItem = new DiagnosticsItem();
                imDiagnosticsItem.setName(monitorData.getName().get());
                imDiagnosticsItem.setDiagnosticsItemCategory(mImDetailsItemCategory);

                // Bucket the status.
                if(status == LeoMonitorStatus.DISABLED || status == LeoMonitorStatus.NOT_SUPPORTED) {
                    // Not available.
                    ++numNotSupported;
                    imDiagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.NotAvailable);

                } else if (status == LeoMonitorStatus.NOT_READY) {
                    // Incomplete
                    ++numIncomplete;
                    imDiagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.Incomplete);

                } else {
                    // complete
                    ++numComplete;
                    imDiagnosticsItem.setStatus(DiagnosticsItem.DiagnosticsStatus.Complete);
                }

                // Add the IM diagnostics item as a child within the IM items.
                imSummaryDiagnosticsItem.addChild(imDiagnosticsItem);
            }
        }

        // Update the IM summary item with the numbers.
        mIMComplete.setValue(Integer.toString(numComplete));
        mIMIncomplete.setValue(Integer.toString(numIncomplete));
        // With that example the summary name becomes "2 " followed by the tests-incomplete string,
        // and the short description "1 " followed by the tests-complete string.
        mIMNotAvailable.setValue(Integer.toString(numNotSupported));
        // Set the name to be the number of incomplete.
        imSummaryDiagnosticsItem.setName(Integer.toString(numIncomplete) + " " + resources.getString(R.string.SID_MSG_TESTS_INCOMPLETE));
        // Set the short description to be the number of tests complete.
        imSummaryDiagnosticsItem.setShortDescription(Integer.toString(numComplete) + " " + resources.getString(R.string.SID_MSG_TESTS_COMPLETE));
    }
}
