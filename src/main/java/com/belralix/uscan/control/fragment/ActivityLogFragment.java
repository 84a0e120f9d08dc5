/*
 * Shows the selected vehicle's activity log as a list under a header with the vehicle's year, make
 * and nickname, and opens diagnostics for a tapped entry. The fragment registers itself as a
 * DomainDataManager delegate in onCreate, drops the registration in onPause and restores it in
 * onResume. Both update and refreshOnShow funnel into setDataAndUpdateUI. That method defers its
 * work through updateOnFinalizeInflate while the list view is not inflated yet, and
 * finalizeInflate replays it. A stored data timestamp keeps the list from being rebuilt for data
 * it already shows.
 */
package com.belralix.uscan.control.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.ActivityLogListAdapter;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.ActivityLogDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;

import java.util.List;

public class ActivityLogFragment extends TabContentShellFragment implements 
		AdapterView.OnItemClickListener, RefreshShowHideFragment, DomainDataManagerDelegate {
	
	// view
    protected TextView mHeaderDisplay;
    protected TextView mHeaderAdditionalDisplay;
    protected TextView mSubHeaderDisplay;
    protected ListView mListView;
    protected ImageButton mInfoButton;
    protected ImageView mToggleDisplay;
    
    // adapters
    private ActivityLogListAdapter mAdapter;
    
    // data domain
    private ActivityLogDataDomain mDataDomain;
    private boolean mRegisterDataDomainOnResume;	// delegate was unregistered on pause and must be
    												// registered again on resume.
    private boolean updateOnFinalizeInflate;		// whether to update immediately or wait for finalizeInflate
    
    // misc
    private long mLastRefreshTimestamp;
    
    // MARK: Overrides 
    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        // Starting at zero means the first data that carries any other timestamp triggers a full
        // rebuild of the header and list.
        mLastRefreshTimestamp = 0L;
        
    	// Registering here covers the first start, so onResume only registers again after onPause
    	// has dropped the registration.
    	RegisterDataDomainDelegate();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
    	super.onPause();
    	// Unregistering also sets mRegisterDataDomainOnResume, so the next onResume restores the
    	// delegate.
    	UnRegisterDataDomainDelegate();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
    	super.onResume();
    	// This is false on the first resume after onCreate, because onCreate already registered,
    	// and true after any pause.
    	if (mRegisterDataDomainOnResume) {
    		RegisterDataDomainDelegate();
    	}
    }    

    private void RegisterDataDomainDelegate() {
        DomainDataManager mDataDomainManager = DomainDataManager.getDomainDataManager(getActivity());
        mDataDomainManager.registerDelegate(this);
        mRegisterDataDomainOnResume = false;
    }
    
    private void UnRegisterDataDomainDelegate() {
        DomainDataManager mDataDomainManager = DomainDataManager.getDomainDataManager(getActivity());
        mDataDomainManager.unRegisterDelegate(this);
    	mRegisterDataDomainOnResume = true;
    }
    
    // MARK: Abstract implementation of TabContentShellFragment.
    /*
     * (non-Javadoc)
     * @see com.belralix.uscan.control.fragment.TabContentShellFragment#getHeaderLayoutId()
     */
	@Override
	protected int getHeaderLayoutId() {
		// The diagnostics header template is reused here, and postInflateHeaderLayout hides its
		// toggle image and info button.
		return R.layout.template_diagnostics_header;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#postInflateHeaderLayout(android.view.View)
	 */
	@Override
	protected void postInflateHeaderLayout(View headerContainer) {
		mHeaderDisplay = (TextView)headerContainer.findViewById(R.id.text_diagnostics_header);
		mHeaderAdditionalDisplay = (TextView)headerContainer.findViewById(R.id.text_diagnostics_header_additional);
		mSubHeaderDisplay = (TextView)headerContainer.findViewById(R.id.text_diagnostics_subheader);
		mToggleDisplay = (ImageView)headerContainer.findViewById(R.id.image_toggle_diagnostics_header);
		mInfoButton = (ImageButton)headerContainer.findViewById(R.id.btn_diagnostics_header_info);
		
		// not used in this view
		mToggleDisplay.setVisibility(View.GONE);
		mInfoButton.setVisibility(View.GONE);

		Resources res = getResources();
		mSubHeaderDisplay.setText(res.getString(R.string.SID_HEADER_ACTIVITY_LOG));
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#getSubHeaderLayoutId()
	 */
	@Override
	protected int getSubHeaderLayoutId() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#postInflateSubHeaderLayout(android.view.View)
	 */
	@Override
	protected void postInflateSubHeaderLayout(View mActionContainer) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#getContentLayoutId()
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.template_activity_log_content;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#postInflateContentLayout(android.view.View)
	 */
	@Override
	protected void postInflateContentLayout(View mContentContainer) {
 		// Until this runs mListView stays null, and setDataAndUpdateUI uses that to decide whether
 		// it must defer.
 		mListView = (ListView)mContentContainer.findViewById(R.id.list_activity_log);
		mListView.setOnItemClickListener(this);
		// a newly inflated list view has no adapter yet, so the next update must rebuild it
		mAdapter = null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#getActionLayoutId()
	 */
	@Override
	protected int getActionLayoutId() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#postInflateActionLayout(android.view.View)
	 */
	@Override
	protected void postInflateActionLayout(View mActionContainer) {
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#getActionMarginTopOffset()
	 */
	@Override
	protected int getActionMarginTopOffset() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#finalizeInflate(android.view.View, android.view.LayoutInflater)
	 */
	@Override
	protected void finalizeInflate(View view, LayoutInflater inflater) {
		// This flag is set only when setDataAndUpdateUI ran before the list view existed, so the
		// stored domain is applied now.
		if (updateOnFinalizeInflate) {
			setDataAndUpdateUI(mDataDomain);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#bottomShadowIsEnabled()
	 */
	@Override
	protected boolean bottomShadowIsEnabled() {
		return true;
	}	
	/*
	 * (non-Javadoc)
	 * @see com.belralix.uscan.control.fragment.TabContentShellFragment#headerIsClickable()
	 */
	@Override
	protected boolean headerIsClickable() {
		return false;
	}

    // MARK: AdapterView.OnItemClickListener
	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter is built from the domain's ActivityLogEntry list, so every item at a
		// position is an ActivityLogEntry.
		ActivityLogEntry entry = (ActivityLogEntry)parent.getItemAtPosition(position);
		navigateToDiagnostics(entry);			// implementation shared with the parent class.
	}

    // MARK: Local
    /**
     * @param dataDomain
     */
    private void setDataAndUpdateUI(ActivityLogDataDomain dataDomain) {
    	// The domain is stored even when the update is deferred, so finalizeInflate can apply it
    	// later.
    	mDataDomain = dataDomain;
    	if (mListView == null) {
    		updateOnFinalizeInflate = true;		// layout for this tab isn't loaded yet.
    	} else {
    		updateOnFinalizeInflate = false;
    		ActivityLogDataDomain.Data data = mDataDomain.getData();
    		List<ActivityLogEntry> dataEntries;
    		
	    	// The list is rebuilt when the timestamp differs from the last one applied or when no
	    	// adapter exists, for example after a fresh inflate has reset mAdapter to null. With
	    	// the same timestamp and an existing adapter, the list is only laid out again.
	    	if (data.getTimeStamp() != mLastRefreshTimestamp || mAdapter == null) {
	    		Vehicle vehicle = data.getSelectedVehicle();
	    		
	    		// setup header and list view adapter
	            mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), vehicle.getYear(), vehicle.getMake()));
	            mHeaderAdditionalDisplay.setText(vehicle.getNickName());
	
				dataEntries = data.getActivityLogEntries();
	            if (mAdapter != null) {
	                // The old adapter is invalidated before it is replaced or dropped, so the list
	                // stops showing its stale rows.
	                mAdapter.notifyDataSetInvalidated();
	            }
	            
	            // only refresh data if there is data that will be shown
	            if (dataEntries.size() > 0) {
		            // Each rebuild creates a new adapter over the domain's current entry list
		            // instead of refilling the old one.
		            mAdapter = new ActivityLogListAdapter(getActivity(), R.layout.list_item_activity_log, dataEntries);
		            mListView.setAdapter(mAdapter);
		            mListView.setVisibility(View.VISIBLE);
		            mAdapter.notifyDataSetChanged();
	            } else {
	                // With no entries the list is detached and hidden. Because mAdapter is then
	                // null, the next call rebuilds even if the timestamp is unchanged.
	                mListView.setAdapter(null);;
	                mAdapter = null;
	                mListView.setVisibility(View.GONE);
	            }
	            
                // remember timestamp of refresh so it isn't repeated for the same data
            	mLastRefreshTimestamp = data.getTimeStamp();
	    	} else {
	    		if (mAdapter != null) {
	    			// For data that is already shown, the list is measured at the content
	    			// container's exact width and at most its height, then laid out from the
	    			// origin. The adapter is left untouched.
	    			mListView.measure(
							MeasureSpec.makeMeasureSpec(mContentContainer.getWidth(), MeasureSpec.EXACTLY), 
							MeasureSpec.makeMeasureSpec(mContentContainer.getHeight(), MeasureSpec.AT_MOST));
					final int width = mListView.getMeasuredWidth();
					final int height = mListView.getMeasuredHeight();
					mListView.layout(0, 0, width, height);
	    		}
	    	}
    	}
    }

    // MARK: DomainDataManagerDelegate
    /* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate#getDataDomainKey()
	 */
	@Override
	public String getDataDomainKey() {
		// refreshOnShow also uses this key to fetch the domain and to request a refresh.
		return "ActivityLogDataDomain";
	}

	/* (non-Javadoc)
	 * @see com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate#update(com.belralix.uscan.control.manager.domaindata.KeyedDataDomain)
	 */
	@Override
	public void update(KeyedDataDomain<?> genericDomain) {
		// An update whose result state is false is ignored, and the list keeps showing the
		// previous data.
		ActivityLogDataDomain dataDomain = (ActivityLogDataDomain)genericDomain;
		if (dataDomain.getResultState()) {
    		setDataAndUpdateUI(dataDomain);
    	}
	}

	@Override
	public final void refreshOnShow() {
        // A domain that already has a result is applied at once through update; otherwise
        // refreshData is asked to reload it.
        DomainDataManager mDataDomainManager = DomainDataManager.getDomainDataManager(getActivity());
		KeyedDataDomain<?> genericDomain = mDataDomainManager.getDataDomain(getDataDomainKey());
		if (genericDomain.getResultState()) {
    		update(genericDomain);
		} else {
			mDataDomainManager.refreshData(getDataDomainKey(), true);
		}
	}

	@Override
	public void refreshOnBackstack() {
		// no implementation
	}
}
