/*
 * Runs a step-by-step wizard that adds a new vehicle through a Leo selection query, or edits or
 * removes an existing one, and finishes with a result code. In the add modes, onCreate presets the
 * first step's selection method and calls processCurrentStep. That advances the query, and
 * loadStepUI shows one fragment per step. Page callbacks write each choice back into the query
 * step and advance again until a confirmation page builds the vehicle. Creating, updating and
 * removing go through the vehicle profile data domain, and update() reacts to the domain's answer
 * according to mAction, which records the pending operation. The delegate registration is dropped
 * in onPause and restored in onResume.
 */
package com.belralix.uscan.control.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.leolibrary.database.svdb.SelectionMethod;
import com.belralix.leolibrary.database.svdb.SelectionStep;
import com.belralix.leolibrary.database.svdb.VehicleSelectionQuery;
import com.belralix.leolibrary.entities.VehicleProfile;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.scan.RemoveVehicleLauncher;
import com.belralix.uscan.control.activity.wizard.AdditionalWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.ConfirmWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.EditWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.EngineWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.MakeWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.ModelWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.VinWizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.WizardPageTemplate;
import com.belralix.uscan.control.activity.wizard.YearWizardPageTemplate;
import com.belralix.uscan.control.fragment.WizardPageFragment;
import com.belralix.uscan.control.fragment.dialog.RemoveVehicleDialogFragment;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.interfaces.ActivityWithCustomTransition;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleAttribute;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.model.VehicleSelectionQueryDetails;
import com.belralix.uscan.view.animation.AnimationFactory;

import java.util.ArrayList;

public class VehicleWizardActivity extends UScanActivityBase
    implements RemoveVehicleDialogFragment.RemoveVehicleDialogListener, WizardPageListener, Animation.AnimationListener, ActivityWithCustomTransition<Void>,
        DomainDataManagerDelegate

{

    /**
     * Codes passed to setResult by finishWizard: RESULT_INVALID when backing out or when the query
     * cannot step back, RESULT_CANCEL on exiting an edit, RESULT_SAVE and RESULT_REMOVE after the
     * domain confirms, RESULT_ERROR when Leo or the domain fails.
     */
    public static final int RESULT_INVALID = 0; //Result finish codes
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_SAVE = 2;
    public static final int RESULT_REMOVE = 3;
    public static final int RESULT_ERROR = 4;

    /**
     * Mode read from the intent extras, defaulting to MODE_MANUAL. The values are powers of two,
     * but they are compared with switch and ==, so exactly one mode applies per launch.
     */
    public static final String MODE_INTENT_KEY = "ADD_VEHICLE_MODE";
    public static final int MODE_AUTO_ID = 1;
    public static final int MODE_MANUAL = 2;
	public static final int MODE_VIN = 4;
    public static final int MODE_EDIT = 8;
    /**
     * EXTRA_VEHICLE_ID is required in MODE_EDIT; if it is missing (read as -1), no page is loaded.
     * EXTRA_VIN prefills the VIN page.
     */
    public static final String EXTRA_VEHICLE_ID="VID";
    public static final String EXTRA_VIN="VIN";

    /**
     * Besides choosing the first step, the mode decides how query steps become attributes in
     * onWizardFinished and whether VIN validation excludes the edited vehicle.
     */
    private int launchingMode;
	/**
	 * Integer.MIN_VALUE means no custom transition was requested; any other value switches page
	 * changes and finishing to the card-flip animations.
	 */
	private int mCustomTransitionRequest;
    private VehicleSelectionQuery mQuery;
    /**
     * Set in onCreate for the add modes, or by setDataAndEdit for editing. Used for duplicate-VIN
     * checks and as the source of the vehicle to edit or remove.
     */
    private VehicleProfileDataDomain.Data mData;

	private WizardPageFragment mCurrentFragment;

	/**
	 * Captured by onAverageMileageEntered and passed into the confirmation page each time it is
	 * rebuilt.
	 */
	private int mAverageMileage;
	private int mAverageMileageUnits;
	private int mMileage;
	private String mVin;
	/**
	 * VIN just entered, handed to the next Engine or Additional page as its back hint and then
	 * reset to empty so later pages do not receive it.
	 */
	private String mCustomBackHint;
	
	//transition animations
	private Animation mCardFlipInAnimation;
	private Animation mCardFlipOutAnimation;
	private View mContentView;
    private RemoveVehicleLauncher mRemoveVehicleLauncher;
    private VehicleSelectionQueryDetails mQueryDetails;

	public static final String TAG_MILEAGE="MILEAGE"; 
	private boolean mShownVehicleMileage;

	private static final String REMOVE_VEHICLE_DIALOG_TAG = "REMOVE_VEHICLE_DIALOG_TAG";

	/**
	 * True after onPause has unregistered the delegate, so onResume registers it again exactly
	 * once; onCreate registers directly.
	 */
	private boolean mResumeDataListen;
    /**
     * Set by onPageIsDirty. Edits are written back in onWizardExit only while it is true.
     */
    private boolean mIsDirty;

    /**
     * Operation awaiting the data domain's reply; update() switches on it. It starts as Read so
     * the first successful refresh in edit mode opens the edit page.
     */
    private WizardAction mAction;

    private enum WizardAction {
        Read,
        Delete,
        Create,
        Update

    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// If the base onCreate already started finishing, all wizard setup is skipped.
		if (isFinishing()) {

            // Just wait to exit...
		}
		else {
		
			setContentView(R.layout.activity_wizard_vehicle);
            mAction = WizardAction.Read;

            //Used to listen for a re edit call
            DomainDataManager.getDomainDataManager(this).registerDelegate(this);
            mResumeDataListen = false;
            mCustomBackHint = "";
            mIsDirty = false;


			mContentView = findViewById(android.R.id.content);

			Intent intent = getIntent();

			Bundle bundle = intent.getExtras();
			
			launchingMode = bundle.getInt(MODE_INTENT_KEY,MODE_MANUAL);
			
			mCustomTransitionRequest = intent.getIntExtra("REQUEST_TRANSITION", Integer.MIN_VALUE);
			
			if (mCustomTransitionRequest != Integer.MIN_VALUE)
			{
				// Suppressing the window animation leaves the flip-in that goToNextFragment
				// attaches to the content view as the only visible transition.
				initCustomTransitions();
				overridePendingTransition(0, 0);
			}
            mVin = intent.getStringExtra(EXTRA_VIN);
			mQueryDetails = new VehicleSelectionQueryDetails(getResources());

            DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this);
            @SuppressWarnings("unchecked")
            VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(getDataDomainKey());
			VehicleSelectionQuery.Step step;

            // Each add mode stores the method choice in the query's first step before advancing,
            // so the wizard opens on the page after that choice. MODE_AUTO_ID and MODE_VIN share
            // selIndex 2 but differ in the stored value.
            switch(launchingMode) {

                case MODE_AUTO_ID: {
                    mData = vehicleProfileDataDomain.getData();
                    initializeLeoQuery();
                    // initializeLeoQuery leaves mQuery null after a LeoException and has already
                    // called finishWizard, so the step setup is skipped.
                    if (mQuery == null) break;

                    step = mQuery.currentStep();
                    step.selIndex = 2;
                    step.selValue = SelectionMethod.Auto.toString();

                    processCurrentStep();
                    break;
                }

                case MODE_MANUAL: {
                    mData = vehicleProfileDataDomain.getData();
                    initializeLeoQuery();
                    if (mQuery == null) break;

                    step = mQuery.currentStep();
                    step.selIndex = 1;
                    step.selValue = SelectionMethod.Manual.toString();

                    processCurrentStep();
                    break;
                }

                case MODE_VIN: {

                    mData = vehicleProfileDataDomain.getData();
                    initializeLeoQuery();
                    if (mQuery == null) break;

                    step = mQuery.currentStep();
                    step.selIndex = 2;
                    step.selValue = SelectionMethod.VIN.toString();

                    processCurrentStep();

                    break;

                }

                case MODE_EDIT: {

                    // If the domain already holds a successful result for this vehicle, the edit
                    // page opens at once. Otherwise the data is refreshed, and update(), with
                    // mAction still Read, calls setDataAndEdit when it arrives. Example: id 7 is
                    // requested while the domain holds vehicle 3, so a refresh is issued.
                    int vehicleId = intent.getExtras().getInt(EXTRA_VEHICLE_ID, -1);

                    if (vehicleId != -1) {

                        if (vehicleProfileDataDomain.getResultState()) {

                            VehicleProfileDataDomain.Data vehicleProfileData = vehicleProfileDataDomain.getData();

                            if (vehicleProfileData.getSelectedVehicle().getId() == vehicleId) {
                                //Right vehicle was loaded
                                setDataAndEdit(vehicleProfileData);
                            }
                            else
                            {
                                domainDataManager.refreshData(getDataDomainKey(), false);
                            }
                        }
                        else {
                            domainDataManager.refreshData(getDataDomainKey(), false);
                        }
                    }
                    break;
                }
			}
		}
	}

	/**
	 * Builds a fresh query from LeoInterface using mQueryDetails. On failure it logs the error and
	 * finishes with RESULT_ERROR, leaving mQuery null.
	 */
	private void initializeLeoQuery(){
		try {
			LeoInterface leo =  LeoInterface.getLeoInterface(this);
			mQuery = leo.newQuery(mQueryDetails);
		} catch (LeoException e) {
			e.printStackTrace();
			finishWizard(RESULT_ERROR, null);
		}
	}
	
	/**
	 * Advances the query using the selection already stored in its current step, and shows a page
	 * only when nextStep returns true. Every exception is swallowed, so a failed advance leaves
	 * the current page on screen.
	 */
	private void processCurrentStep() 
	{
		try {
			if (mQuery.nextStep()) {
				loadStepUI();
			}
		}
		catch (LeoException ex) {
			//Ignored
		}
		catch (Exception ex) {
			//Ignored
		}
	}
	
	/**
	 * Both animations report to this activity, but onAnimationEnd finishes only on the flip-out.
	 * Fill-after keeps the flipped-out state visible until finish takes effect.
	 */
	private void initCustomTransitions()
	{
		mCardFlipInAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipIn);
		mCardFlipOutAnimation = AnimationFactory.create(AnimationFactory.PreDefinedAnimation.FlipOut);
		mCardFlipOutAnimation.setAnimationListener(this);
		mCardFlipInAnimation.setAnimationListener(this);
		mCardFlipOutAnimation.setFillAfter(true);
	}

	@Override
	public void transitionOut(Void request) {
		// Starts the flip-out only; the activity finishes when onAnimationEnd sees this animation
		// end.
		mContentView.startAnimation(mCardFlipOutAnimation);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		if (mCardFlipOutAnimation ==animation) finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	/**
	 * A complete query gets the confirmation page with the stored mileage values. Otherwise a page
	 * template is chosen by step type. A Confirm step shows no page of its own and advances the
	 * query again instead.
	 */
	private void loadStepUI()
	{
		if (mQuery.isComplete()) {
			// show confirmation page...
			ConfirmWizardPageTemplate template = new ConfirmWizardPageTemplate(this, mQuery, this, launchingMode, mMileage, mAverageMileage, mAverageMileageUnits);
			goToNextFragment(processTemplate(template), SelectionStep.Confirm.toString());
		}
		else {
			VehicleSelectionQuery.Step step = mQuery.currentStep(); 
			switch (step.selStep) {
				case Year: {
					YearWizardPageTemplate template = new YearWizardPageTemplate(this, mQuery, this);
					goToNextFragment(processTemplate(template), SelectionStep.Year.toString());
					break;
				}
				case Make: {
					MakeWizardPageTemplate template = new MakeWizardPageTemplate(this, mQuery, this);
					goToNextFragment(processTemplate(template), SelectionStep.Make.toString());
					break;
				}
				case Model: {
					ModelWizardPageTemplate template = new ModelWizardPageTemplate(this, mQuery, this);
					goToNextFragment(processTemplate(template), SelectionStep.Model.toString());
					break;
				}
				case Engine: {
					EngineWizardPageTemplate template = new EngineWizardPageTemplate(this, mQuery, this, mCustomBackHint);
					goToNextFragment(processTemplate(template), SelectionStep.Engine.toString());
					// The hint is consumed by this page and cleared so a later Engine or
					// Additional page starts without it.
					mCustomBackHint = "";
					break;
				}
				case Additional: {
					AdditionalWizardPageTemplate template = new AdditionalWizardPageTemplate(this, mQuery, this, mCustomBackHint);
					goToNextFragment(processTemplate(template), SelectionStep.Additional.toString());
					mCustomBackHint = "";
					break;
				}
				case VIN: {
					VinWizardPageTemplate template = new VinWizardPageTemplate(this, mQuery, this, mVin);
					goToNextFragment(processTemplate(template), SelectionStep.VIN.toString());
					break;
				}
				case Confirm: {
					processCurrentStep();
					break;
				}
				default: {
					break;
				}
			}
		}
	}
	
	private WizardPageFragment processTemplate(WizardPageTemplate template)
	{
		return template.createFragment();
	}
	
	/**
	 * Every page replaces the single container. Slide animations apply only without a custom
	 * transition. Pages join the back stack only once the query has more than two steps, so
	 * backing out from the first pages leaves the activity through super.onBackPressed.
	 * mCurrentFragment is updated immediately, although the commit runs asynchronously.
	 */
	private void goToNextFragment(WizardPageFragment fragment, String fragmentTag)
	{
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		boolean customTransition = (mCustomTransitionRequest !=Integer.MIN_VALUE);
		if (!customTransition) 
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		ft.replace(R.id.frame_activity_add_vehicle, fragment, fragmentTag);
		if (mQuery!=null && mQuery.stepCount() > 2) {
			ft.addToBackStack(fragmentTag);
		}
		ft.commit();
		//update the fragment reference to updated fragment
		mCurrentFragment = fragment;
        if (customTransition) {

            // Attaches the flip-in to the content view on every page change in custom-transition
            // mode.
            mContentView.setAnimation(mCardFlipInAnimation);
        }
	}

    /**
     * The edit page is built from mData. Its tag "Edit" is how showRemoveDialog finds it to read
     * the nickname.
     */
    private void enterEditRecordMode() {

        EditWizardPageTemplate template = new EditWizardPageTemplate(this, mData, this);
        goToNextFragment(processTemplate(template), "Edit");
    }

    @Override
    protected void onPause() {
        // No domain updates reach this activity while paused; the flag tells onResume to register
        // again.
        DomainDataManager.getDomainDataManager(this).unRegisterDelegate(this);
        mResumeDataListen = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mResumeDataListen) {

            DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this);
            domainDataManager.registerDelegate(this);
            mResumeDataListen = false;
        }
    }

    @Override
    public void onDestroy()
	{
        // Releases the remove-dialog launcher, if one was created, before the base teardown.
        if (mRemoveVehicleLauncher != null) {

            mRemoveVehicleLauncher.onDestroy();
            mRemoveVehicleLauncher = null;
        }

		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() 
	{
		// Device back takes the same path as the wizard's back button, so the query and the
		// fragment back stack stay in step.
		onWizardBack();
	}
	
	/**
	 * Create is excluded so an exit after a successful add is not saved again. Edits are applied
	 * only if the current page validates and yields a vehicle. The wizard always finishes with
	 * RESULT_CANCEL, even after an update.
	 */
	@Override
	public void onWizardExit(boolean saveChanges)
	{
		// When leaving the edit page with unsaved changes, copy the edited values onto the selected vehicle and save it
        if (saveChanges && mIsDirty && mAction != WizardAction.Create) {

            WizardPageFragment fragment = mCurrentFragment;

            if (mData.getSelectedVehicle() != null && fragment.validate() && fragment.toVehicle() != null) {

                Vehicle updatedData =  fragment.toVehicle();

                //Set ups for update
                Vehicle updateVehicle = mData.getSelectedVehicle();
                // A mileage change of 5000 or more flags a service plan recalculation. Example:
                // 42000 to 47500 differs by 5500, so the flag is set; 42000 to 46999 differs by
                // 4999, so it is not.
                if (Math.abs(updatedData.getMileage() - updateVehicle.getMileage()) >= 5000)
                    updateVehicle.setRecalculateServicePlan(true);

                //Update the local model with new values
                updateVehicle.setNickName(updatedData.getNickName());
                updateVehicle.getDataBlock().setVIN(updatedData.getDataBlock().getVIN());
                updateVehicle.setMileage(updatedData.getMileage());
                updateVehicle.setAverageMiles(updatedData.getAverageMiles());
                updateVehicle.setAverageMilesUnit(updatedData.getAverageMilesUnit());
                updateVehicle.setReminders(updatedData.getReminders());

                //Set no longer dirty
                mIsDirty = false;

                //Keep track of intended action
                mAction = WizardAction.Update;

                DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this);

                @SuppressWarnings("unchecked")
                VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(getDataDomainKey());
                // mAction is set to Update first, so update() ignores any callback from this save
                // and finishWizard below closes the activity.
                vehicleProfileDataDomain.updateSelectedVehicleSynchronously(this, updateVehicle);
            }
        }

        finishWizard(RESULT_CANCEL, null);

	}

    //Override back button for both device and edit page
	@Override
	public void onWizardBack() {
		try {
            if (mQuery == null) {

                super.onBackPressed();
            }
            else {

                int stepsInQuery = mQuery.stepCount();
                if (stepsInQuery <= 2) //Just call super class on first or second page
                    super.onBackPressed();
                else if (mQuery.isComplete()) // On confirmation allow leo to close out query
                    finishWizard(RESULT_INVALID, null);

                else {

                    if (mQuery.backStep()) {

                        if (mCurrentFragment != null) mCurrentFragment.disableSelection();
                        super.onBackPressed();
                    }
                    else {

                        finishWizard(RESULT_INVALID, null);
                    }
                }
            }
		}
		catch (LeoException ex) {
            finishWizard(RESULT_INVALID, null);
		}
	}

	@Override
	public void onWizardSelection(int selectionIndex) {
		// The chosen value is looked up in the step's own values list by index, and the index is
		// stored as both selIndex and leoIndex before the query advances.
		VehicleSelectionQuery.Step step = mQuery.currentStep();
		String selectionValue = step.values.get(selectionIndex);
		step.selIndex = selectionIndex;
		step.selValue = selectionValue;
		step.leoIndex = selectionIndex;
		processCurrentStep();
	}

	@Override
	public void onAverageMileageEntered(int mileage, int averageMileage, int averageMileageUnits) {
		// Stores the entered values and redisplays the current step; a complete query gets a new
		// confirmation page built with them.
		mShownVehicleMileage = true;
		mAverageMileage = averageMileage;
		mAverageMileageUnits = averageMileageUnits;
		mMileage = mileage;
		loadStepUI();
	}

	@Override
	public boolean isWizardSelectionOn() {
		if (mQuery == null) return false; //If query is null, wizard selection should no longer be on and wizard should be closed.
		else return !mQuery.isComplete();
	}

	@Override
	public void onWizardRemove() {
		showRemoveDialog();
	}

	@Override
	public void onWizardFinished() {

		// The vehicle comes from the confirmation page, gains the query's permanent id and a
		// freshly loaded Leo profile. A profile load failure throws instead of finishing the
		// wizard.
		Vehicle newVehicle = mCurrentFragment.toVehicle();
		newVehicle.getDataBlock().setPermanentVehicleID(mQuery.getPermanentVehicleId());
		VehicleProfile profile = new VehicleProfile();
		try {
			profile.load();
		} catch (LeoException e) {
			throw new IllegalStateException("Failed to load a new vehicles profile from Leo.");
		}
		newVehicle.getProfile().set(profile.get());

		// In manual mode every query step becomes an attribute. In the other modes only selection
		// steps with a non-empty value are kept, and an empty title falls back to the step name.
		// Example: a selection step whose selValue is "" adds no attribute.
		if (launchingMode==MODE_MANUAL) {
            
            //Manual Wizard case
			int stepCount = mQuery.stepCount();
			for (int i=0; i < stepCount; i++) {

				VehicleSelectionQuery.Step step = mQuery.getQueryStep(i);
				VehicleAttribute attribute = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, newVehicle, step.selIndex, step.selStep, step.title, step.description, step.selValue);
				newVehicle.addAttribute(attribute);
			}
		}
		else {
            //Auto VIN Wizard case
			int stepCount = mQuery.selectionStepCount();
			for (int i=0; i < stepCount; i++) {

				VehicleSelectionQuery.Step step = mQuery.getSelectionStep(i);
				if (step.selValue != null && step.selValue.length() > 0) {

					String title = step.title;
					if (title == null || title.length()==0) {

						title = step.selStep.toString();
					}
					VehicleAttribute attribute = new VehicleAttribute(VehicleAttribute.AttributeType.LeoQueryStep, newVehicle, step.selIndex, step.selStep, title, step.description, step.selValue);
					newVehicle.addAttribute(attribute);
				}				
			}
		}

        // Add global modules
        newVehicle.setModules(new ArrayList<VehicleModuleXRef>());
		Resources res = getResources();
		VehicleModuleXRef globalModuleReference = new VehicleModuleXRef();
		globalModuleReference.setVehicle(newVehicle);
		newVehicle.addModule(globalModuleReference);
		globalModuleReference.setEraseIndex(Integer.MAX_VALUE);
		globalModuleReference.setReadIndex(Integer.MAX_VALUE);
		globalModuleReference.setLookupIndex(Integer.MAX_VALUE);
		globalModuleReference.setLastLogEntry(null);
		globalModuleReference.setModule(new DiagnosticsModule(LeoVehicleModule.GLOBAL.name()));
		globalModuleReference.setName(res.getString(R.string.SID_HEADER_MODULE_FALLBACK));

        //Keep track of intended action
        mAction = WizardAction.Create;

        DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this);
        @SuppressWarnings("unchecked")
        VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(getDataDomainKey());
        openProgressDialog();
        // New vehicles always request a service plan recalculation.
        newVehicle.setRecalculateServicePlan(true);
        vehicleProfileDataDomain.addVehicle(newVehicle);
	}

    @Override
    public void onPageIsDirty() {
        mIsDirty = true;
    }

    @Override
    public void onRemoveClicked() {

        // Clearing the dirty flag keeps onWizardExit from saving edits to a vehicle being removed;
        // with Delete pending, update() finishes with RESULT_REMOVE.
        mIsDirty = false;
        //Keep track of intended action
        mAction = WizardAction.Delete;

        DomainDataManager domainDataManager = DomainDataManager.getDomainDataManager(this);
        @SuppressWarnings("unchecked")
        VehicleProfileDataDomain vehicleProfileDataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(getDataDomainKey());
        Vehicle vehicleToRemove = mData.getSelectedVehicle();
        openProgressDialog();
        vehicleProfileDataDomain.removeVehicle(vehicleToRemove);

    }

    @Override
	public void onValidVinEntered(String vin) {
		// The VIN is kept as the back hint for the next page, written straight into the query step
		// named VIN, and the query is advanced.
		mCustomBackHint = vin;
		mQuery.setStepSelection(SelectionStep.VIN.toString(),0,vin,-1);
	    processCurrentStep();
	}

	@Override
	public boolean disableWizardPageOnSelection() {
		// Always true, so each page disables its selection once a choice is made.
		return true;
	}
	
	@Override
	public void onValidateVin(ArrayList<String> errors, boolean forEdit, String vinToValidate) {
		// With -1 no vehicle is excluded, so when adding, any vehicle carrying this VIN counts as
		// a duplicate. When editing in MODE_EDIT, the vehicle being edited is excluded. Example:
		// editing vehicle 12 with its own VIN adds no error.
		int editingVehicleId = -1;
		if (forEdit && (launchingMode==MODE_EDIT))
			editingVehicleId = mData.getSelectedVehicle().getId();
		
		if (mData.doesThisVinExistOnAnotherVehicle(vinToValidate, editingVehicleId)) {
			
			Resources res = getResources();
			errors.add(res.getString(R.string.SID_MSG_VIN_ALREADY_EXISTS));
		}
	}

    /**
     * Sets the result with or without an intent. With a custom transition, finish is deferred to
     * the end of the flip-out animation.
     */
    private void finishWizard(int result, Intent intent)
    {
        if (intent != null) {

            setResult(result, intent);
        }

        else {

            setResult(result);
        }
        boolean customTransition = (mCustomTransitionRequest != Integer.MIN_VALUE);
        if (customTransition) {

            transitionOut(null);
        }

        else {

            finish();
        }
    }


    private void showRemoveDialog() {

        // Acts only when a vehicle is selected, and reads the nickname from the fragment tagged
        // "Edit" to fill the dialog.
        if(mData.getSelectedVehicle() != null) {
            WizardPageFragment fragment = (WizardPageFragment) getSupportFragmentManager().findFragmentByTag("Edit");

            //Launch the remove dialog
            if(mRemoveVehicleLauncher == null) {

                mRemoveVehicleLauncher = new RemoveVehicleLauncher(this);
            }
            mRemoveVehicleLauncher.launchRemoveVehicleDialog(fragment.getNickNameEntry(), this, REMOVE_VEHICLE_DIALOG_TAG);
        }
    }

    //region DomainDataManagerDelegate Interface

    @Override
    public String getDataDomainKey() {
        // The same key is used to register this delegate and to fetch the profile domain from the
        // manager.
        return "VehicleProfileDataDomain";
    }

    /**
     * On success the reaction depends on mAction; Update does nothing because onWizardExit already
     * finishes. Any failed result finishes with RESULT_ERROR, whatever action was pending.
     */
    @Override
    public void update(KeyedDataDomain<?> dataDomain) {

        if (dataDomain.getResultState()) {

            switch (mAction) {
                case Create: {

                    closeAndResetProgressDialog();
                    finishWizard(RESULT_SAVE, null);
                    break;
                }
                case Delete: {

                    closeAndResetProgressDialog();
                    finishWizard(RESULT_REMOVE, null);
                    break;
                }
                case Read: {

                    setDataAndEdit(((VehicleProfileDataDomain) dataDomain).getData());
                    break;
                }
                case Update: {

                    break;
                }
            }
        }
        else {

            //Finish the Activity if there is an error in the dataDomain

            finishWizard(RESULT_ERROR, null);
        }
    }

    /**
     * Called from onCreate when the right vehicle is already loaded, and from update() after a
     * refresh; it replaces mData and shows the edit page.
     */
    public void setDataAndEdit(VehicleProfileDataDomain.Data newVehicleProfileData) {

        mData = newVehicleProfileData;
        enterEditRecordMode();
    }

    //endregion
}
