/*
 * Creates diagnostics screen fragments either from a pager position or from a navigation
 * destination value. Each call returns a new instance, and inputs with no matching case yield
 * null. Both switches cover the same ten fragment types, but the position numbers are not the
 * ordinals of DesiredDestination, so the two lookups cannot be swapped by converting with
 * ordinal().
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsBaseFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsCodeLookupFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsFutureFunctionalityFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsGeneralFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsIMMonitorsFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsRootFragment;
import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsSingleCodeFragment;
import com.belralix.uscan.control.fragment.diagnostics.QuickCheckFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsEraseCodesFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsModuleLookupFragment;
import com.belralix.uscan.control.fragment.diagnostics.modulelist.DiagnosticsReadCodesFragment;

public class DiagnosticsFragmentPagerAdapter extends FragmentPagerAdapter
{
    private FragmentManager mManager;

    public DiagnosticsFragmentPagerAdapter(FragmentManager fm)
    {
        super(fm);
        this.mManager = fm;
    }

    @Override
    public int getCount()
    {
        return 0;
    }

    @Override
    public Fragment getItem(int position)
    {
        // Positions 0 to 9 each map to one fragment type; any other position falls to default and
        // returns null, so callers must handle a null result.
        DiagnosticsBaseFragment result = null;
        switch (position)
        {
            case 0:
                // Position 0 and the Root destination both give the root screen, which is the only
                // case where position and enum ordinal agree by construction rather than by
                // coincidence of ordering.
                result = new DiagnosticsRootFragment();
                break;
            case 1:
                result = new DiagnosticsGeneralFragment();
                break;
            case 2:
                result = new DiagnosticsReadCodesFragment();
                break;
            case 3:
                result = new DiagnosticsEraseCodesFragment();
                break;
            case 4:
                result = new DiagnosticsModuleLookupFragment();
                break;
            case 5:
                result = new DiagnosticsSingleCodeFragment();
                break;
            case 6:
                result = new QuickCheckFragment();
                break;
            case 7:
                result = new DiagnosticsIMMonitorsFragment();
                break;
            case 8:
                // Position 8 is FutureFunctionality although its ordinal in DesiredDestination is
                // 9, because Custom (ordinal 8) has no pager position. Likewise CodeLookup is
                // position 9 but ordinal 10, so passing a destination's ordinal here would open
                // the wrong screen.
                result = new DiagnosticsFutureFunctionalityFragment();
                break;
            case 9:
                result = new DiagnosticsCodeLookupFragment();
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Maps a destination to a new fragment of the matching type. Custom and DataStream have no
     * case, so they reach default and return null. A null argument throws NullPointerException
     * from the enum switch itself before any case is tried.
     */
    public DiagnosticsBaseFragment getItemByDesiredDestination(DiagnosticsNavigationEvent.DesiredDestination desiredDestination)
    {
        DiagnosticsBaseFragment result = null;
        switch (desiredDestination)
        {
            case Root:
                result = new DiagnosticsRootFragment();
                break;
            case General:
                result = new DiagnosticsGeneralFragment();
                break;
            case ReadCodes:
                result = new DiagnosticsReadCodesFragment();
                break;
            case EraseCodes:
                result = new DiagnosticsEraseCodesFragment();
                break;
            case ModuleLookup:
                result = new DiagnosticsModuleLookupFragment();
                break;
            case SingleCode:
                result = new DiagnosticsSingleCodeFragment();
                break;
            case QuickCheck:
                result = new QuickCheckFragment();
                break;
            case IMMonitors:
                result = new DiagnosticsIMMonitorsFragment();
                break;
            case FutureFunctionality:
                result = new DiagnosticsFutureFunctionalityFragment();
                break;
            case CodeLookup:
                result = new DiagnosticsCodeLookupFragment();
                break;
            // Destinations reaching here give null; callers that pass Custom or DataStream must
            // route those elsewhere.
            default:
                break;
        }

        return result;
    }
}
