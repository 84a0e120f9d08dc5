/*
 * Diagnostics tab that reuses the base header and data handling and shows only the
 * future-functionality layout, with no content wiring.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;

import com.belralix.uscan.R;

public class DiagnosticsFutureFunctionalityFragment extends DiagnosticsBaseFragment  {

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_future_functionality;
    }

    @Override
    protected void postInflateContentLayout(final View contentView) {
    }

}
