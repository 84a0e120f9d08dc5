/*
 * A fragment that shows a vehicle's service schedule and service history, with detail and edit
 * panels layered over one list. The data domain pushes results through update(), which builds one
 * plan adapter and one record adapter, and the radio group picks which one the list shows. A click
 * on a list row or the add button sets mCurrentPlanGroup and mCurrentRecordGroup;
 * showServiceDetails and showEditService read those two fields to fill their panels. Saving checks
 * the input, may ask for confirmation, and then runs RecordServiceTask, which writes in the
 * background and forces a data refresh. The back key closes the edit panel first, then the detail
 * panel.
 */
package com.belralix.uscan.control.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.adapter.ServicePlanEntryListAdapter;
import com.belralix.uscan.control.adapter.ServicePlanGroupListAdapter;
import com.belralix.uscan.control.adapter.ServiceRecordGroupListAdapter;
import com.belralix.uscan.control.adapter.ServiceRecordListAdapter;
import com.belralix.uscan.control.fragment.dialog.UScanAcceptDeclineDialogFragment;
import com.belralix.uscan.control.interfaces.OnBackPressedListener;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.ServiceRecordGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ServiceFragment extends TabContentShellFragment implements
		ServicePlanGroupListAdapter.Callbacks, ServiceRecordGroupListAdapter.Callbacks, OnBackPressedListener,
		RefreshShowHideFragment, DomainDataManagerDelegate
	{
		protected TextView mHeaderDisplay;
		protected TextView mHeaderAdditionalDisplay;		
		protected TextView mSubHeaderDisplay;
		protected ImageView mToggleDisplay;
		protected ImageButton mAddButton;
		protected Button mServiceActionButton;
		
		protected View mServiceDetailView;
		protected TextView mDetailTitleDisplay;
		protected TextView mDetailTextDisplay;
		protected TextView mEditMileage;
		protected ListView mDetailsListView;
		
		protected View mServiceEditView;
		
		protected TextView mMileageDisplay;
		protected RadioGroup mServiceTypeGroup;
		protected RadioButton mServiceUpcomingRadioButton;
		protected ListView mListView;
		protected TextView mEditDateDisplay;
		protected TextView mEditTitle;
		protected EditText mEditTitleEdit;
		protected EditText mServiceEditNotes;
		protected EditText mServiceEditMileage;
		protected Button mServiceSaveButton;
		protected View mBlockerView;
		protected TextView mEmptyDisplay;
		
		private ServicePlanGroupListAdapter mServicePlanAdapter;		
		private ServiceRecordGroupListAdapter mServiceRecordAdapter;
		
		/**
		 * These two fields hold the current selection and decide the edit mode: both null means a
		 * brand new entry, plan only means completing a scheduled service, and a record group
		 * means editing history.
		 */
		private ServicePlanGroup mCurrentPlanGroup;
		private ServiceRecordGroup mCurrentRecordGroup;
		
		/**
		 * The date shown in the edit panel and passed to RecordServiceTask; showEditService sets
		 * it before editServiceDate or recordService can read it.
		 */
		private Date mEditServiceDate;		
		private ServicePlanSubDomain mDomain;
		private ServicePlanSubDomain.Data mData;
		/**
		 * Set when update() can't reach the views yet, so that finalizeInflate replays update with
		 * the last domain.
		 */
		private boolean mUpdateOnFinalizeInflate;
		// Remembers that the delegate was unregistered in onPause,
		// so onResume can re-register it if needed.
		private boolean mRegisterDataDomainOnResume;
		
		/**
		 * Odometer at onStop, compared again in onStart; -1 means no reading was taken, so onStart
		 * skips the check.
		 */
		private int mLastKnownOdometer = -1;
		// Last vehicle shown, so the detail views are only cleared
		// when the selected vehicle changes.
		private int mLastKnownSelectedVehicle = -1;
		
		/**
		 * Registers as a delegate at creation so that update() can arrive before the views exist;
		 * the deferred-update flag covers that case.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);						
			
			RegisterDataDomainDelegate();			
		}
		
		@Override
		public void onStop()
		{
			super.onStop();
			
			if(mData != null && mData.getSelectedVehicle() != null)
			{
				mLastKnownOdometer = mData.getSelectedVehicle().getMileage();	
			}
			
		}
		
		@Override
		public void onStart()
		{
			super.onStart();
			
			if(mData != null && mData.getSelectedVehicle() != null && mLastKnownOdometer >= 0)
			{
				if(mLastKnownOdometer != mData.getSelectedVehicle().getMileage())
				{
					// We were brought back to life after not being on screen
					// and our vehicle's odometer changed last time we remembered it.
					// Simulate a refresh on show.
					doRefresh(false);
				}
			}
			
		}
		
		/**
		 * Unregistering here and re-registering in onResume means the fragment gets no domain
		 * pushes while it is paused.
		 */
		@Override
		public void onPause()
		{
			super.onPause();
			
			UnRegisterDataDomainDelegate();
		}
		
		@Override 
		public void onResume()
		{
			super.onResume();
			
			if(mRegisterDataDomainOnResume)
			{
				RegisterDataDomainDelegate();
			}
		}
	
		/**
		 * The delegate is registered under the top-level vehicle profile key, while
		 * getDataDomainKey names the sub-domain that update() receives.
		 */
		private void RegisterDataDomainDelegate()
		{
			DomainDataManager.getDomainDataManager(getActivity())
				.registerSubDomainDelegate("VehicleProfileDataDomain", this);
			mRegisterDataDomainOnResume = false;
		}
		
		private void UnRegisterDataDomainDelegate()
		{			
			DomainDataManager.getDomainDataManager(getActivity())
				.unRegisterSubDomainDelegate("VehicleProfileDataDomain", this);
			mRegisterDataDomainOnResume = true;
		}
		
		@Override
		protected boolean shadowDividerIsEnabled()
		{
			return true;
		}
		
		@Override
		protected int getHeaderLayoutId()
		{
			return R.layout.template_diagnostics_header;
		}
		
		/**
		 * Wires the header: the toggle image is hidden, and the info button becomes an add button.
		 */
		@Override
		protected void postInflateHeaderLayout(View inflatedLayout)
		{		
			mHeaderDisplay = (TextView)inflatedLayout.findViewById(R.id.text_diagnostics_header);
			mHeaderAdditionalDisplay = (TextView)inflatedLayout.findViewById(R.id.text_diagnostics_header_additional);
			mSubHeaderDisplay = (TextView)inflatedLayout.findViewById(R.id.text_diagnostics_subheader);
			mToggleDisplay = (ImageView)inflatedLayout.findViewById(R.id.image_toggle_diagnostics_header);
			mAddButton = (ImageButton)inflatedLayout.findViewById(R.id.btn_diagnostics_header_info);
			mToggleDisplay.setVisibility(View.GONE);
			mAddButton.setImageResource(android.R.drawable.ic_menu_add);
			mAddButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Clearing both selections makes showEditService open in new-entry mode, with
					// a free title field, today's date and the current odometer.
					mCurrentPlanGroup = null;
					mCurrentRecordGroup = null;
					showEditService();
				}
			});			
			
			mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_SERVICE_SCHEDULE));
			
			if(!SharedPreferencesStore.getStore(getActivity()).getMotorAccepted())
			{
				// Can't add items until we are agreed...
				mAddButton.setVisibility(View.GONE);
			}
		}
		
		@Override
		protected int getContentLayoutId()
		{		
			return R.layout.template_service_content;
		}
		
		/**
		 * Looks up all content views and wires the list, radio group, detail action, save and date
		 * buttons to the methods below.
		 */
		@Override
		protected void postInflateContentLayout(View inflatedLayout)
		{
			mListView = (ListView)inflatedLayout.findViewById(R.id.service_list);
			mEditMileage = (TextView)inflatedLayout.findViewById(R.id.service_mileage_edit);
			mMileageDisplay = (TextView)inflatedLayout.findViewById(R.id.service_mileage_value);
			mBlockerView = inflatedLayout.findViewById(R.id.service_never_connected);
			mServiceTypeGroup = (RadioGroup)inflatedLayout.findViewById(R.id.service_type);
			mServiceUpcomingRadioButton = (RadioButton)inflatedLayout.findViewById(R.id.service_radio_upcoming);
			mEmptyDisplay = (TextView)inflatedLayout.findViewById(android.R.id.empty);
			mDetailTitleDisplay = (TextView)inflatedLayout.findViewById(R.id.service_detail_title);
			mDetailTextDisplay = (TextView)inflatedLayout.findViewById(R.id.service_detail_text);
			mServiceDetailView = inflatedLayout.findViewById(R.id.service_detail_container);
			mServiceEditView = inflatedLayout.findViewById(R.id.service_edit_container);		
			mServiceEditMileage = (EditText)inflatedLayout.findViewById(R.id.service_edit_mileage);
			mServiceEditNotes = (EditText)inflatedLayout.findViewById(R.id.service_edit_notes);
			mEditDateDisplay = (TextView)inflatedLayout.findViewById(R.id.service_edit_date_value);
			mEditTitle = (TextView)inflatedLayout.findViewById(R.id.service_edit_title);
			mEditTitleEdit = (EditText)inflatedLayout.findViewById(R.id.service_edit_title_edit);
			mServiceActionButton = (Button)inflatedLayout.findViewById(R.id.service_detail_action);
			mDetailsListView = (ListView)inflatedLayout.findViewById(R.id.service_detail_entry_list);
			
			final View emptyView = inflatedLayout.findViewById(android.R.id.empty);
			mListView.setEmptyView(emptyView);
			
			mEditMileage.setOnClickListener(new View.OnClickListener()
			{		
				@Override
				public void onClick(View v)
				{
					editMileage();
				}
			});
			
			// Switching between upcoming and history only swaps the adapter; both adapters were
			// already built by update().
			mServiceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{							
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					setListAdapter();		
				}
			});
			
			// The same action button is labelled complete for a plan group and edit for a record
			// group; showEditService tells the two apart by the selection fields.
			mServiceActionButton.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v)
				{
					showEditService();
				}
			});		
			
			mServiceSaveButton = (Button)inflatedLayout.findViewById(R.id.service_edit_save);
			mServiceSaveButton.setOnClickListener(new View.OnClickListener()
			{					
				@Override
				public void onClick(View v)
				{
					recordService();
				}
			});
			
			final TextView editDateButton = (TextView)inflatedLayout.findViewById(R.id.service_edit_date_button);
			editDateButton.setOnClickListener(new View.OnClickListener()
			{					
				@Override
				public void onClick(View v)
				{
					editServiceDate();
				}
			});
						
			// Until the terms flag is set, an extra notice layout stays visible over the content.
			if(!SharedPreferencesStore.getStore(getActivity()).getMotorAccepted())
			{
				final View eulaAgreedLayout = inflatedLayout.findViewById(R.id.service_eula_not_agreed);		
				eulaAgreedLayout.setVisibility(View.VISIBLE);
			}
		}
		
		private void editMileage()
		{
			broadcastSetScreenIntent(4);			
		}
		
		@Override
		protected int getSubHeaderLayoutId()
		{		
			return 0;
		}
		
		@Override
		protected void postInflateSubHeaderLayout(View inflatedLayout)
		{
		
		}
		
		@Override
		protected int getActionLayoutId()
		{		
			return 0;
		}
		
		@Override
		protected void postInflateActionLayout(View inflatedLayout)
		{
		
		}
		
		/**
		 * Runs after every layout is inflated; if an earlier update() found no views, it is
		 * replayed here with the stored mDomain.
		 */
		@Override
		protected void finalizeInflate(View inflatedLayout, LayoutInflater inflater)
		{							
			if(mUpdateOnFinalizeInflate)
			{
				update(mDomain);
			}
		}
				
		@Override
		protected int getActionMarginTopOffset()
		{
			return 0;
		}
		
		/**
		 * Key of the sub-domain that isRecalculating and doRefresh look up under the top-level
		 * vehicle profile domain.
		 */
		@Override
		public String getDataDomainKey()
		{
			return "ServicePlanDataDomain";
		}
		
		/**
		 * Takes one of three branches: while recalculating it shows an empty, loading plan list;
		 * with a result and inflated views it fills the header and both adapters; otherwise it
		 * only sets the deferred-update flag.
		 */
		@Override
		public void update(KeyedDataDomain<?> dataDomain)
		{
			mDomain = (ServicePlanSubDomain)dataDomain;
			mData = mDomain.getData();
			Vehicle vehicle = mData.getSelectedVehicle();			
			if(isRecalculating())
			{
				// The empty plan adapter makes the list fall back to its empty view, which
				// setListAdapter sets to the loading text.
				mServicePlanAdapter = new ServicePlanGroupListAdapter(getActivity(), new ArrayList<ServicePlanGroup>(), this);
				if(mListView != null)
				{
					setListAdapter();
				}
				else
				{
					mUpdateOnFinalizeInflate = true;
				}
			}
			else if(mDomain.getResultState() && mHeaderDisplay != null)
			{
				mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(
						getResources(), 
						vehicle.getYear(), 
						vehicle.getMake()));
				mHeaderAdditionalDisplay.setText(vehicle.getNickName());
				mMileageDisplay.setText(StringUtils.formatMileage(vehicle.getMileage()));	
				
				List<ServicePlanGroup> groups = mData.getServicePlanGroups();
				mServicePlanAdapter = new ServicePlanGroupListAdapter(getActivity(), groups, this);
				// Records are grouped by the domain and then sorted with the groups' natural
				// ordering before the history adapter is built.
				List<ServiceRecordGroup> recordGroups = mDomain.groupServiceRecords(vehicle.getServiceRecords());	
				Collections.sort(recordGroups);
				mServiceRecordAdapter = new ServiceRecordGroupListAdapter(getActivity(), recordGroups, this);
				// The blocker view covers the content whenever the stored flag says no adapter has
				// connected.
				mBlockerView.setVisibility(SharedPreferencesStore.getStore(getActivity()).getDongleConnected() ? View.GONE : View.VISIBLE);	
				
				// Example: with 3 plan groups due, the upcoming radio label is the
				// service_upcoming format filled with 3; with 0 it uses the label without a count.
				final int dueCount = mServicePlanAdapter.getDueCount();
				if(dueCount == 0)
				{
					mServiceUpcomingRadioButton.setText(R.string.service_upcoming_nocount);
				}
				else
				{
					final String theText = 
						String.format(
								getString(R.string.service_upcoming), 
								dueCount);
					mServiceUpcomingRadioButton.setText(theText);
				}				
				
		        setListAdapter();
		        
		        // Vehicle ids are compared, so a refresh of the same vehicle keeps an open detail
		        // or edit panel.
		        if(mLastKnownSelectedVehicle != vehicle.getId())
		        {
		        	mLastKnownSelectedVehicle = vehicle.getId();
		        	// Clear the details in case any were showing before...
		        	hideDetailViews();
		        }
			}
			else
			{
				mUpdateOnFinalizeInflate = true;
			}
		}
		
		/**
		 * True while the top-level domain or the service plan sub-domain is executing, or while
		 * the selected vehicle is flagged for a plan recalculation.
		 */
		protected boolean isRecalculating()
		{
			KeyedDataDomain<?> topLevelDomain = DomainDataManager.getDomainDataManager(getActivity())
					.getDataDomain("VehicleProfileDataDomain");
			KeyedDataDomain<?> subDomain = topLevelDomain.getSubDomain(getDataDomainKey());
			
			return topLevelDomain.getIsExecuting()
					|| subDomain.getIsExecuting()
					|| 
				(
					mData != null
						&&
					mData.getSelectedVehicle() != null
						&&
					mData.getSelectedVehicle().getRecalculateServicePlan()
				);
		}
		
		/**
		 * Needs mServiceTypeGroup, mEmptyDisplay and mListView to be inflated; the empty text
		 * depends on both the loading state and the chosen tab.
		 */
		protected void setListAdapter()
		{	
			final boolean showUpcoming = mServiceTypeGroup.getCheckedRadioButtonId() == R.id.service_radio_upcoming;
			if(isRecalculating())
			{
				mEmptyDisplay.setText(R.string.service_schedule_loading);
			}
			else
			{
				mEmptyDisplay.setText(showUpcoming ? 
						R.string.service_schedule_not_available :
						R.string.service_no_history);
			}
			
			// In history mode before any result, mServiceRecordAdapter may still be null, and the
			// list then shows only its empty view.
			mListView.setAdapter(showUpcoming ? mServicePlanAdapter : mServiceRecordAdapter);
		}
		
		/**
		 * Showing the tab reuses a finished result and only reloads when there is none.
		 */
		@Override
		public final void refreshOnShow()
		{	
			doRefresh(false);		
		}
		
		@Override
		public void refreshOnBackstack()
		{
		
		}
		
		/**
		 * With forceUpdate false, an existing result is pushed straight into update(); with true,
		 * or when there is no result, the whole vehicle profile domain is reloaded and update()
		 * arrives later through the delegate.
		 */
		private void doRefresh(boolean forceUpdate)
		{
			DomainDataManager dataManager = DomainDataManager.getDomainDataManager(getActivity());
			KeyedDataDomain<?> topLevelDomain = dataManager
					.getDataDomain("VehicleProfileDataDomain");
			KeyedDataDomain<?> subDomain = topLevelDomain.getSubDomain(getDataDomainKey());
			// Reload only when there is no result yet or an update is forced.
			if(!(Boolean)subDomain.getResultState() || forceUpdate)
			{
				dataManager.refreshData("VehicleProfileDataDomain", true);
			}
			else
			{
				update(subDomain);
			}	
		}
		
		/**
		 * A short click on a plan row opens its details read-only; a long click jumps straight to
		 * recording it as done.
		 */
		@Override
		public void servicePlanGroupClicked(ServicePlanGroup servicePlanGroup)
		{	
			mCurrentPlanGroup = servicePlanGroup;
			mCurrentRecordGroup = null;
			
			showServiceDetails();	
		}

		@Override
		public void servicePlanGroupLongClicked(
				ServicePlanGroup servicePlanGroup)
		{
			mCurrentPlanGroup = servicePlanGroup;
			mCurrentRecordGroup = null;
			
			showEditService();	
		}
		
		/**
		 * Builds the history detail from the group's date and its first entry's mileage and notes;
		 * for example, notes "  oil  " add the line "Notes:oil".
		 */
		@Override
		public void serviceRecordGroupClicked(
				ServiceRecordGroup serviceRecordGroup)
		{
			mCurrentPlanGroup = null;
			mCurrentRecordGroup = serviceRecordGroup;
			
			String detailText = String.format(
					getActivity().getString(R.string.service_completed_detail),
					StringUtils.formatServiceDate(serviceRecordGroup.getDate()),
					StringUtils.formatMileage(serviceRecordGroup.get(0).getMileage()));			
			final String notes = serviceRecordGroup.get(0).getNotes();
			if(notes != null && notes.length() > 0)
			{
				detailText += "\nNotes:" + notes.trim();
			}			
			mDetailTitleDisplay.setText(serviceRecordGroup.getDescription(mDetailTitleDisplay.getResources()));
			mDetailTextDisplay.setText(detailText);
			mServiceActionButton.setText(R.string.edit_button);
			mDetailsListView.setAdapter(new ServiceRecordListAdapter(getActivity(), serviceRecordGroup.getEntries()));
			
			mServiceDetailView.setVisibility(View.VISIBLE);
			mAddButton.setVisibility(View.GONE);
		}

		/**
		 * Returns true when a panel was closed, so the key press is consumed; false lets the host
		 * handle back.
		 */
		@Override
		public boolean onBackPressed()
		{
			return hideDetailViews();
		}
		
		/**
		 * The edit panel sits above the detail panel, so one press closes only the topmost one.
		 */
		private boolean hideDetailViews()
		{
			boolean result = false;
			
			if(mServiceEditView.getVisibility() == View.VISIBLE)
			{
				mServiceEditView.setVisibility(View.GONE);
				// The add button comes back only if no detail panel is left underneath the edit
				// panel.
				mAddButton.setVisibility(mServiceDetailView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				result = true;
			}
			else if(mServiceDetailView.getVisibility() == View.VISIBLE)
			{
				mServiceDetailView.setVisibility(View.GONE);
				mAddButton.setVisibility(View.VISIBLE);
				mCurrentRecordGroup = null;
				mCurrentPlanGroup = null;
				result = true;
			}
			
			return result;
		}
		
		/**
		 * Opens a date picker at mEditServiceDate; the chosen day replaces it and the label.
		 */
		private void editServiceDate()
		{
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
			{			
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
				{
					final Calendar newDate = Calendar.getInstance();
					// Only year, month and day are set, so the time of day stays at the moment the
					// date was picked, which the end-of-day check in recordService accepts for
					// today.
					newDate.set(year, monthOfYear, dayOfMonth);
					mEditServiceDate = newDate.getTime();
					
					mEditDateDisplay.setText(StringUtils.formatServiceDate(mEditServiceDate));
				}
			};
			
			final Calendar displayDate = Calendar.getInstance();
			displayDate.setTime(mEditServiceDate);
			final DatePickerDialog dialog = new DatePickerDialog(
					getActivity(),
					listener,
					displayDate.get(Calendar.YEAR),
					displayDate.get(Calendar.MONTH),
					displayDate.get(Calendar.DAY_OF_MONTH));
			dialog.show();		
		}
		
		/**
		 * Requires mCurrentPlanGroup to be set; its description is a string resource id here,
		 * unlike the record group's.
		 */
		private void showServiceDetails()
		{		
			mDetailTitleDisplay.setText(mCurrentPlanGroup.getDescription());
			mDetailTextDisplay.setText(StringUtils.formatServiceNextDueText(getActivity(), mCurrentPlanGroup));
			mDetailsListView.setAdapter(new ServicePlanEntryListAdapter(getActivity(), mCurrentPlanGroup.getEntries()));
			mServiceActionButton.setText(R.string.SID_HEADER_COMPLETE);
			
			mAddButton.setVisibility(View.GONE);
			mServiceDetailView.setVisibility(View.VISIBLE);
		}
		
		/**
		 * Prefills the edit panel from the selection: a record group gives its date and its first
		 * entry's mileage and notes, otherwise today's date, the current odometer and empty notes.
		 */
		private void showEditService()
		{
			mEditServiceDate = mCurrentRecordGroup == null ? new Date() : mCurrentRecordGroup.getDate();
			final int miles = 
				mCurrentRecordGroup == null ? 
						mData.getSelectedVehicle().getMileage() :
								mCurrentRecordGroup.get(0).getMileage();

			mServiceEditMileage.setText(String.valueOf(miles));
			mEditDateDisplay.setText(StringUtils.formatServiceDate(mEditServiceDate));
			mServiceEditView.setVisibility(View.VISIBLE);
			mAddButton.setVisibility(View.GONE);					
			mServiceEditNotes.setText(mCurrentRecordGroup == null ? "" : mCurrentRecordGroup.get(0).getNotes());
			mServiceSaveButton.setText(mCurrentRecordGroup == null ? 
					R.string.record_service_new :
					R.string.record_service_existing);
			
			// Only a new entry gets a free title field; the fixed title is set INVISIBLE rather
			// than GONE in the other case.
			if(mCurrentPlanGroup == null && mCurrentRecordGroup == null)
			{			
				mEditTitle.setVisibility(View.GONE);
				mEditTitleEdit.setVisibility(View.VISIBLE);
				mEditTitleEdit.setText("");
			}
			else
			{
				mEditTitleEdit.setVisibility(View.INVISIBLE);
				mEditTitle.setVisibility(View.VISIBLE);
				
				final Resources r = mEditTitle.getResources();
				final String title = 
					mCurrentRecordGroup == null ? 
							r.getString(mCurrentPlanGroup.getDescription()) :
							mCurrentRecordGroup.getDescription(r);
										
				mEditTitle.setText(title);
			}
		}
		
		/**
		 * Checks the mileage text, then that the date is no later than today, then that a new
		 * entry has a title; each failure shows a toast and saves nothing.
		 */
		private void recordService()
		{
			final String mileageText = mServiceEditMileage.getText().toString();
			if(!StringUtils.isValidMileage(mileageText))
			{
				Toast.makeText(
						getActivity(), 
						getString(R.string.SID_MSG_INVALID_MILEAGE), 
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// maxDate is today at 23:59:59 local time, so any time today passes and any later
				// day is rejected.
				final Calendar maxDate = Calendar.getInstance();
				maxDate.set(Calendar.HOUR_OF_DAY,23);
				maxDate.set(Calendar.MINUTE,59);
				maxDate.set(Calendar.SECOND,59);
				
				if(mEditServiceDate.after(maxDate.getTime()))
				{					
					Toast.makeText(
							getActivity(), 
							getString(R.string.SID_MSG_INVALID_DATE), 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// For a new entry, a plan group is built on the fly from the typed title and the
				// edit date with one entry.
				ServicePlanGroup group = mCurrentPlanGroup;
				
				if(mCurrentPlanGroup == null && mCurrentRecordGroup == null)
				{
					final String activityText = mEditTitleEdit.getText().toString();
					if(activityText.length() == 0)
					{
						Toast.makeText(
								getActivity(), 
								getString(R.string.service_title_required), 
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					group = new ServicePlanGroup(mEditServiceDate);
					group.add(new ServicePlanEntry(mEditServiceDate, activityText, "", ""));
				}

				// finalGroup and the other finals are captured by the dialog listener, which may
				// run after this method returns.
				final ServicePlanGroup finalGroup = group;
				final String notes = mServiceEditNotes.getText().toString();
				final int miles = Integer.parseInt(mileageText);
				final int odometer = mData.getSelectedVehicle().getMileage();
				// changeMileage is true only when the entered reading is above the stored
				// odometer.
				final boolean changeMileage = miles > odometer;
				// Example: odometer 42000 gives a limit of 47000; 46999 is recorded at once, while
				// 47000 or more opens a dialog, and accepting it records with resetHistory true.
				final int pastOdometer = odometer + 5000;
				if(miles < pastOdometer)
				{
					recordService(group, miles, notes, changeMileage, false);
				}
				else
				{				
					UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener dialogListener =
						new UScanAcceptDeclineDialogFragment.UScanAcceptDeclineDialogListener()
						{	
							@Override
							public void cancel()
							{

							}
							
							@Override
							public void acceptDeclineDialogDismissed(
									UScanAcceptDeclineDialogFragment dialog,
									boolean accepted)
							{
								if(accepted)
								{
									recordService(finalGroup, miles, notes, changeMileage, true);
								}
							}
						};		
						
					((UScanActivityBase)getActivity()).showAcceptDeclineDialog(
								R.string.mileage_change_will_reset,
								"",
								dialogListener);
				}
			}
		}
		
		/**
		 * Starts the write in the background and resets the panels at once, without waiting for
		 * the task to finish.
		 */
		private void recordService(final ServicePlanGroup group, 
				final int miles, 
				final String notes, 
				final boolean changeMileage, 
				final boolean resetHistory)
		{
			// mCurrentRecordGroup is read here, when the task is built, so a null value tells the
			// domain to add a record rather than replace one.
			new RecordServiceTask(
					mCurrentRecordGroup, 
					group, 
					miles, 
					mEditServiceDate, 
					notes, 
					changeMileage, 
					resetHistory).execute();
			
			mServiceDetailView.setVisibility(View.GONE);
			mServiceEditView.setVisibility(View.GONE);
			mAddButton.setVisibility(View.VISIBLE);		
			mCurrentPlanGroup = null;
			hideKeyboard();	
			Toast.makeText(
					getActivity(),
					getString(R.string.service_recorded),
					Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Uses the action button's window token because it belongs to the same window as the edit
		 * fields.
		 */
		private void hideKeyboard()
		{
			final InputMethodManager imm = (InputMethodManager)mServiceActionButton.getContext().
			getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mServiceActionButton.getWindowToken(), 0);
		}
		
		/**
		 * Holds a copy of every input so the background write does not depend on fields changing
		 * while it runs.
		 */
		private class RecordServiceTask extends AsyncTask<Void, Void, Void>
		{
			private ServicePlanGroup planGroup;
			private ServiceRecordGroup recordGroup;
			private int miles;
			private Date date;
			private String notes;
			private boolean changeMileage;
			private boolean resetHistory;
			
			public RecordServiceTask(ServiceRecordGroup recordGroup, 
					ServicePlanGroup planGroup, 
					int miles, 
					Date date, 
					String notes, 
					boolean changeMileage,
					boolean resetHistory)
			{
				super();

				this.planGroup = planGroup;
				this.recordGroup = recordGroup;
				this.miles = miles;
				this.date = date;
				this.notes = notes;
				this.changeMileage = changeMileage;
				this.resetHistory = resetHistory;
			}

			/**
			 * Runs off the main thread and reads mDomain and mData from the enclosing fragment.
			 */
			@Override
			protected Void doInBackground(Void... params)
			{
				mDomain.recordService(getActivity(), 						
						mData.getSelectedVehicle(),
						recordGroup,
						planGroup,
						miles,
						date,
						notes,
						changeMileage,
						resetHistory);
				
				return null;
			}
			
			/**
			 * Forces a reload after the write, so both lists and the due count are rebuilt from
			 * fresh data through update().
			 */
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				doRefresh(true);
			}
		}
		
		/**
		 * Static helper that styles a row by service status: Due and Overdue each get their own
		 * background selector and text colours, and any other status keeps the caller's normal
		 * background.
		 */
		public static void setViewColorsBasedOnStatus(Context context, 
				ServicePlanEntry.Status serviceStatus, 
				int normalBackgroundRes,
				View mainRow,
				TextView headerText,
				TextView bodyText)
		{
			int backgroundId;
			int headerTextColorId;
			int bodyTextColorId;
			switch(serviceStatus)
			{
				case Due:
					backgroundId = R.drawable.selector_service_due;
					headerTextColorId = R.color.selector_service_due_title;
					bodyTextColorId = R.color.selector_service_due_text;
					break;
				case Overdue:
					backgroundId = R.drawable.selector_service_overdue;
					headerTextColorId = R.color.selector_service_overdue_title;
					bodyTextColorId = R.color.selector_service_overdue_text;
					break;
				default:	
					backgroundId = normalBackgroundRes;
					headerTextColorId = R.color.selector_service_normal_title;
					bodyTextColorId = R.color.selector_service_normal_text;
					break;
			}
			mainRow.setBackgroundDrawable(context.getResources().getDrawable(backgroundId));
			headerText.setTextColor(context.getResources().getColorStateList(headerTextColorId));
			bodyText.setTextColor(context.getResources().getColorStateList(bodyTextColorId));
		}
	}
