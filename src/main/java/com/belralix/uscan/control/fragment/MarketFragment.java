/*
 * Shows the selected vehicle's year, make, nickname, engine and maker icon above a paged set of
 * code pages, and opens a screen-shot activity for the page in view. Its layouts plug into
 * TabContentShellFragment through the layout-id and postInflate hooks. onCreate builds the pager
 * adapter, data manager, delegate and click listener that the hooks and lifecycle methods rely on.
 * While the fragment is resumed, the delegate stays registered for the vehicle-profile domain, so
 * each domain update redraws the subheader. onPause unregisters the delegate.
 */
package com.belralix.uscan.control.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ScreenShotsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.adapter.fragment.MarketCodeFragmentPagerAdapter;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.viewpagerindicator.LinePageIndicator;

public class MarketFragment extends TabContentShellFragment {
    private ScreenShotClickListener screenShotClickListener;
    private MarketCodeFragmentPagerAdapter marketPagerAdapter;
    private LinePageIndicator codePagerIndicator;
    private ViewPager codeViewPager;
    private Button screenShotButton;
    private TextView makeTextView;
    private TextView nickNameTextView;
    private TextView trimTextView;
    private ImageView manufacturerIconImageView;
    /**
     * The delegate is registered with this manager only between onResume and onPause.
     */
    private DomainDataManager domainDataManager;
    private MarketDataDomainDelegate dataDomainDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Built in onCreate so it already exists when postInflateContentLayout attaches it to the
        // pager; it uses the activity's fragment manager.
        marketPagerAdapter = new MarketCodeFragmentPagerAdapter(activity.getSupportFragmentManager());
        domainDataManager = DomainDataManager.getDomainDataManager(activity);
        dataDomainDelegate = new MarketDataDomainDelegate();
        screenShotClickListener = new ScreenShotClickListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here stops domain updates from reaching the views while the fragment is
        // paused; onResume registers again and redraws.
        domainDataManager.unRegisterDelegate(dataDomainDelegate);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before the refresh draws the views from current data now and lets later
        // updates redraw them.
        domainDataManager.registerDelegate(dataDomainDelegate);
        updateViewFromDomain();
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.template_market_header;
    }

    @Override
    protected void postInflateHeaderLayout(View template) {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.template_market_content;
    }

    @Override
    protected void postInflateContentLayout(View template) {
        codeViewPager = (ViewPager) template.findViewById(R.id.template_market_content_view_pager);
        codeViewPager.setAdapter(marketPagerAdapter);

        codePagerIndicator = (LinePageIndicator) template.findViewById(R.id.template_market_content_indicator);
        marketPagerAdapter.setIsPagerIndex(true);
        codePagerIndicator.setViewPager(codeViewPager);

        screenShotButton = (Button) template.findViewById(R.id.template_market_screen_shot_button);
        screenShotButton.setOnClickListener(screenShotClickListener);
    }

    @Override
    protected int getSubHeaderLayoutId() {
        return R.layout.template_market_subheader;
    }

    @Override
    protected void postInflateSubHeaderLayout(View template) {
        makeTextView = (TextView) template.findViewById(R.id.template_mart_year_make);
        nickNameTextView = (TextView) template.findViewById(R.id.template_mart_nickname);
        trimTextView = (TextView) template.findViewById(R.id.template_mart_trim);
        manufacturerIconImageView = (ImageView) template.findViewById(R.id.template_mart_manufacturer_icon);
    }

    @Override
    protected int getActionLayoutId() {
        return 0;
    }

    @Override
    protected void postInflateActionLayout(View template) {
    }

    @Override
    protected void finalizeInflate(View template, LayoutInflater inflater) {
    }

    @Override
    protected int getActionMarginTopOffset() {
        return 0;
    }

    @Override
    protected void onHeaderClicked(View template) {
        // The info dialog needs the app's base activity; under any other host a header click does
        // nothing.
        if (getActivity() instanceof UScanActivityBase) {
            ((UScanActivityBase)getActivity()).showSingleButtonDialog(R.string.SID_MSG_MART_INFO, null, null);
        }
    }

    private void updateViewFromDomain() {
        // makeTextView is set only in postInflateSubHeaderLayout, so the refresh is skipped until
        // the subheader is inflated; the other three subheader views are found in the same call.
        if (makeTextView != null) {
            VehicleProfileDataDomain dataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(
                                                                                                        "VehicleProfileDataDomain");
            // The vehicle is read before the result state is checked; its fields are written only
            // when getResultState is true, otherwise the views keep their previous text.
            Vehicle selectedVehicle = dataDomain.getData().getSelectedVehicle();

            if (dataDomain.getResultState()) {
                // UScanConvert combines the year and make into one display string.
                makeTextView.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), selectedVehicle.getYear(),
                                                                               selectedVehicle.getMake()));
                nickNameTextView.setText(selectedVehicle.getNickName());
                trimTextView.setText(selectedVehicle.getEngine());

                UScanImageLoader.loadManufacturerIconFromResource(manufacturerIconImageView, selectedVehicle.getMake());
            }
        }
    }

    /**
     * Reports the same domain key that updateViewFromDomain reads; each update it receives redraws
     * the subheader.
     */
    private class MarketDataDomainDelegate implements DomainDataManagerDelegate {

        @Override
        public String getDataDomainKey() {
            return "VehicleProfileDataDomain";
        }

        @Override
        public void update(KeyedDataDomain<?> dataDomain) {
            updateViewFromDomain();
        }

    }

    private class ScreenShotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            boolean isUscan = (AppConstants.SELECTEDBRAND == Brand.USCAN);
            boolean technicalView = (AppConstants.SELECTEDBRAND == Brand.BOSCH);
            Intent intent = new Intent(getActivity(), ScreenShotsActivity.class);
            // Every path replaces -1. For USCAN, technicalView is forced true, so the raw pager
            // position is sent: page 2 sends 2. For any other brand, including BOSCH, the position
            // is mapped through indexToCategoryMap: page 2 sends indexToCategoryMap.get(2).
            int currentPageIndex = -1;
            if (isUscan) {
                technicalView = true;
            }
            if (!isUscan) {
                currentPageIndex = MarketCodeFragmentPagerAdapter.indexToCategoryMap.get(codeViewPager.getCurrentItem());
            } else if (technicalView) {
                currentPageIndex = codeViewPager.getCurrentItem();
            }
            // The chosen index goes to ScreenShotsActivity as the SCREEN_SHOTS_KEY extra.
            intent.putExtra("SCREEN_SHOTS_KEY", currentPageIndex);
            startActivity(intent);
        }
    }
}
