/*
 * Hosts a market code content fragment inside the single-code view, picking the market tab from a
 * product category and offering a button that opens screenshots for the same tab.
 * setProductCategory must run before onResume to take effect. Each onResume builds a fresh pager
 * adapter, takes the fragment at the stored index and swaps it into the frame. updateContent does
 * nothing, so data passed through setData has no effect on what this host shows.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ScreenShotsActivity;
import com.belralix.uscan.control.adapter.fragment.MarketCodeFragmentPagerAdapter;
import com.belralix.uscan.control.fragment.market.MarketCodeContentFragment;

public class SingleCodeMarketCodeFragmentHost extends SingleCodeContentBaseFragment implements View.OnClickListener
{
    //////////////////
    // Variables
    //////////////////
    protected Button mScreenShotButton;

    protected MarketCodeContentFragment mMarketFrag;
    protected ViewGroup mMarketFragContainer;

    protected int mMarketCodeAdapterIndex;

    //////////////////////
    // SetProduct category
    //////////////////////

    /**
     * Sets the member variable of which market code tab to be shown based on the
     * given product category.
     *
     * @param aCategory Category to use to show market code.
     */
    public void setProductCategory(int aCategory)
    {
        // Checked only when Java assertions are enabled; otherwise -1 falls through to the default
        // branch.
        assert(aCategory != -1) : "Showing Market host with no product category";

        // Categories 0 to 3 map to the same index, e.g. category 2 gives index 2; any other value
        // keeps the previous index, which starts at 0.
        switch (aCategory)
        {
            case 0:
                mMarketCodeAdapterIndex = 0;
                break;
            case 1:
                mMarketCodeAdapterIndex = 1;
                break;
            case 2:
                mMarketCodeAdapterIndex = 2;
                break;
            case 3:
                mMarketCodeAdapterIndex = 3;
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.fragment_singlecode_marketcodehost;
    }

    @Override
    protected void postInflateContent(View rootContent, LayoutInflater inflater, ViewGroup container)
    {
        mScreenShotButton = (Button)rootContent.findViewById(R.id.button_diagnostics_marketcodehost_screenshots);
        mMarketFragContainer = (ViewGroup)rootContent.findViewById(R.id.frame_diagnostics_marketcodehost);
        mScreenShotButton.setOnClickListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Rebuild the market code content each time this host is resumed.
        FragmentManager fragMgr = this.getChildFragmentManager();
        // The adapter uses the child fragment manager, so the market fragment is nested under this
        // host.
        MarketCodeFragmentPagerAdapter adapter = new MarketCodeFragmentPagerAdapter(fragMgr);
        FragmentTransaction transact = fragMgr.beginTransaction();
        transact.setCustomAnimations(R.anim.fade_in, R.anim.hold_transition);

        // The cast assumes the adapter returns a MarketCodeContentFragment at the stored index.
        mMarketFrag = (MarketCodeContentFragment) adapter.getItem(mMarketCodeAdapterIndex);

        // Signal the Market Code fragment that it is hosted by SingleCode.
        mMarketFrag.setSingleCode(true);

        // replace removes whatever fragment the frame held from an earlier resume, using the
        // fade-in animation set above.
        transact.replace(R.id.frame_diagnostics_marketcodehost, mMarketFrag);
        transact.commit();
    }

    @Override
    protected void updateContent()
    {
        // Do Nothing
    }

    ////////////////////////
    // View.OnClickListener
    ////////////////////////

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent(this.getActivity(), ScreenShotsActivity.class);
        // The extra carries the tab index rather than the raw category; for categories 0 to 3 the
        // two are equal.
        intent.putExtra("SCREEN_SHOTS_KEY", mMarketCodeAdapterIndex);

        startActivity(intent);
    }
}
