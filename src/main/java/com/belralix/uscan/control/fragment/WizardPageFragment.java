package com.belralix.uscan.control.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belralix.leolibrary.utils.VINValidator;
import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.wizard.ListViewDriver;
import com.belralix.uscan.control.fragment.wizard.WizardPageListener;
import com.belralix.uscan.control.fragment.wizard.WizardPageOptions;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.view.SearchEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a page in the vehicle wizard.
 */
public class WizardPageFragment extends Fragment implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, SearchEditText.OnSearchListener {
    private View mActionContainer;
    private View mActionShadowContainer;
    private ImageButton mCancelButton;
    private Button mBackButton;
    private Button mRemoveButton;
    private Button mContinueButton;
    private ImageButton mClearButton;
    private Button mDoneButton;
    private Button mFinishedButton;
    private TextView mTitle;
    private TextView mDefaultName;
    private TextView mYearMake;
    private TextView mMileagePrompt;
    private EditText mNickName;
    private EditText mVinAdd;
    private EditText mVin;
    private EditText mCurrentMileage;
    private EditText mOdometer;
    private EditText mAverageMileage;
    private Spinner mMileageUnits;
    private ToggleButton mRemindersToggle;
    private TextView mVinHighlightDisplay;
    private Button mVinAddButton;
    private View mSearchContainer;
    private View mListContainer;
    private View mMileageContainer;
    private View mEditContainer;
    private View mVinContainer;
    private View mVinAddContainer;
    private ListView mListView;
    private SearchEditText mSearchEditText;
    private WizardPageOptions mOptions;
    private WizardPageListener mListener;
    private boolean mValidateMileageRequired;
    private boolean mValidateVinAddRequired;
    private boolean mValidateEditRequired;

    // Inner, private class that is used to toggle the visiblity of the clear
    // text button for the NickName field.
    private class ToggleClearButtonTextWatcher implements TextWatcher {
        /**
         * The clear button is shown only while the nickname has text.
         */
        public void afterTextChanged(Editable editable) {
            if (editable.toString().length() > 0) {
                mClearButton.setVisibility(View.VISIBLE);
            } else {
                mClearButton.setVisibility(View.GONE);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
            // Do nothing.
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Do nothing.
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wizard_page,
                container, false);

        // Get references to each view.
        mCancelButton = (ImageButton) rootView
                .findViewById(R.id.btn_wizard_close);
        mBackButton = (Button) rootView.findViewById(R.id.btn_wizard_back);
        mDoneButton = (Button) rootView.findViewById(R.id.btn_wizard_done);
        mTitle = (TextView) rootView.findViewById(R.id.text_wizard_title);
        mFinishedButton = (Button) rootView
                .findViewById(R.id.btn_wizard_finished);
        mRemoveButton = (Button) rootView.findViewById(R.id.btn_wizard_remove);
        mContinueButton = (Button) rootView
                .findViewById(R.id.btn_wizard_continue);
        mActionContainer = rootView.findViewById(R.id.container_wizard_action);
        mActionShadowContainer = rootView
                .findViewById(R.id.container_wizard_action_shadow);
        mSearchContainer = rootView.findViewById(R.id.container_wizard_search);
        mVinContainer = rootView.findViewById(R.id.container_wizard_vin);
        mMileageContainer = rootView
                .findViewById(R.id.container_wizard_mileage);
        mVinAddContainer = rootView.findViewById(R.id.container_wizard_vin_add);
        mVinAddButton = (Button) rootView.findViewById(R.id.btn_wizard_add_vin);
        mVinAdd = (EditText) rootView.findViewById(R.id.edit_wizard_vin_add);
        mCurrentMileage = (EditText) rootView
                .findViewById(R.id.wizard_mileage_current_mileage);
        mOdometer = (EditText) rootView.findViewById(R.id.edit_wizard_odometer);
        mAverageMileage = (EditText) rootView
                .findViewById(R.id.wizard_mileage_avg_mileage);
        mMileageUnits = (Spinner) rootView
                .findViewById(R.id.wizard_mileage_unit);
        mRemindersToggle = (ToggleButton) rootView
                .findViewById(R.id.wizard_toggle_reminders);
        mMileagePrompt = (TextView) rootView
                .findViewById(R.id.wizard_mileage_instructions);
        mListContainer = rootView.findViewById(R.id.container_wizard_list);
        mListView = (ListView) rootView.findViewById(R.id.list_wizard);
        mEditContainer = rootView.findViewById(R.id.container_wizard_edit);
        mYearMake = (TextView) rootView.findViewById(R.id.text_wizard_year_make);
        mVin = (EditText) rootView.findViewById(R.id.edit_wizard_vin);
        mNickName = (EditText) rootView.findViewById(R.id.edit_wizard_nickname);
        mDefaultName = (TextView) rootView.findViewById(R.id.text_wizard_default_name);
        mClearButton = (ImageButton) rootView.findViewById(R.id.btn_wizard_clear_nickname);
        mVinHighlightDisplay = (TextView) rootView
                .findViewById(R.id.text_wizard_vin_display );
        mSearchEditText = (SearchEditText) rootView.findViewById(R.id.search_wizard);
        mSearchEditText.setOnSearchListener(this);

        mBackButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
        mFinishedButton.setOnClickListener(this);
        mContinueButton.setOnClickListener(this);
        mRemoveButton.setOnClickListener(this);
        mVinAddButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mClearButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        // Populate the mileage units spinner with an array adapter.
        Resources r = getResources();
        String[] units = r.getStringArray(R.array.mileage_units);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                rootView.getContext(), android.R.layout.simple_spinner_item,
                units);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMileageUnits.setAdapter(adapter);

        applyOptions(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fields may already hold text from applyOptions. This sets the initial enabled state
        // of the buttons before any text-change callback has run.
        enableButtonsByLimitedValidation();
    }

    private void applyOptions(View rootView) {
        // Options set before the view exists are stored and applied later from onCreateView.
        // Options set afterwards are applied immediately through getView().
        if ((rootView == null) || (mOptions == null)) {
            return;
        }

        // Apply given options and display the appropriate views.
        Resources r = getResources();

        mTitle.setText(mOptions.getTitle());
        mDefaultName.setText(UScanConvert.leoModelToDefaultName(r, mOptions.getModel(),
                mOptions.getEngine()));
        mValidateMileageRequired = false;
        mValidateVinAddRequired = false;
        mValidateEditRequired = false;

        // Hide all top level views by default
        mFinishedButton.setVisibility(View.GONE);
        mContinueButton.setVisibility(View.GONE);
        mRemoveButton.setVisibility(View.GONE);
        mVinContainer.setVisibility(View.GONE);
        mMileageContainer.setVisibility(View.GONE);
        mSearchContainer.setVisibility(View.GONE);
        mDoneButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);
        mActionShadowContainer.setVisibility(View.GONE);
        mActionContainer.setVisibility(View.GONE);
        mEditContainer.setVisibility(View.GONE);
        mListContainer.setVisibility(View.GONE);
        mVinAddContainer.setVisibility(View.GONE);
        mDefaultName.setVisibility(View.GONE);
        mClearButton.setVisibility(View.GONE);

        // Show views appropriate for the features enabled.
        ArrayList<WizardPageOptions.WizardFeature> features = mOptions.getEnabledFeatures();
        if (features.size() > 0) {
            boolean hasActions = false;
            for (WizardPageOptions.WizardFeature feature : features) {
                switch (feature) {
                    case EditAutoSave:
                        mOdometer.addTextChangedListener(this);
                        mVin.addTextChangedListener(this);
                        mNickName.addTextChangedListener(this);
                        break;
                    case Cancel:
                        mCancelButton.setVisibility(View.VISIBLE);
                        break;
                    case Done:
                        mDoneButton.setText(mOptions.getDoneHint());
                        mDoneButton.setVisibility(View.VISIBLE);
                        break;
                    case Back:
                        mBackButton.setText(mOptions.getBackHint());
                        mBackButton.setVisibility(View.VISIBLE);
                        break;
                    case Search:
                        mSearchEditText.setSearchHint(mOptions.getSearchHint());
                        mSearchContainer.setVisibility(View.VISIBLE);
                        break;
                    case Vin:
                        mVinContainer.setVisibility(View.VISIBLE);

                        SpannableString vinDisplay = new SpannableString(r
                                .getString(R.string.SID_MSG_VIN_PLACEHOLDER));
                        List<Byte> vinPositions = mOptions.getVINPositions();
                        if (vinPositions != null) {
                            for (Byte position : vinPositions) {
                                // Positions are 1-based. Position 1 colours placeholder character
                                // 0, and position 0 or less is skipped. Each span covers exactly
                                // one character, so a position larger than the placeholder length
                                // makes setSpan throw.
                                if (position >= 1) {
                                    vinDisplay.setSpan(
                                            new ForegroundColorSpan(
                                                    Color.BLACK),
                                            position - 1, position, 0);
                                }
                            }
                        }

                        mVinHighlightDisplay.setText(vinDisplay);
                        break;
                    case Mileage:
                        mMileageContainer.setVisibility(View.VISIBLE);

                        mAverageMileage.setText(String.valueOf(mOptions
                                .getAverageMileage()));
                        mMileageUnits.setSelection(mOptions
                                .getAverageMileageUnits());
                        mRemindersToggle.setChecked(mOptions.getReminders());
                        // As in the Edit case, values are written before the listeners are
                        // attached, so the initial load does not call onPageIsDirty().
                        mAverageMileage.addTextChangedListener(this);
                        mMileageUnits.setOnItemSelectedListener(this);
                        mRemindersToggle.setOnCheckedChangeListener(this);
                        mValidateMileageRequired = true;

                        // The Remove feature is looked up in the whole list, so its position
                        // relative to Mileage does not matter. Without Remove the reminders toggle
                        // is hidden. With it, the current-mileage field and its prompt are hidden,
                        // and validate() then skips the current-mileage check.
                        if (!features.contains(WizardPageOptions.WizardFeature.Remove)) {
                            mRemindersToggle.setVisibility(View.GONE);
                        } else {
                            mCurrentMileage.setVisibility(View.GONE);
                            mMileagePrompt.setVisibility(View.GONE);
                        }
                        break;
                    case Continue:
                        hasActions = true;
                        mContinueButton.setText(mOptions.getContinueHint());
                        mContinueButton.setVisibility(View.VISIBLE);
                        break;
                    case DefaultName:
                        mDefaultName.setVisibility(View.VISIBLE);
                        break;
                    case Finish:
                        hasActions = true;
                        mFinishedButton.setText(mOptions.getFinishedHint());
                        mFinishedButton.setVisibility(View.VISIBLE);
                        break;
                    case Remove:
                        hasActions = true;
                        mRemoveButton.setText(mOptions.getRemoveHint());
                        mRemoveButton.setVisibility(View.VISIBLE);
                        break;
                    case Selection:
                        mListContainer.setVisibility(View.VISIBLE);
                        
                        ListViewDriver driver = mOptions.getListViewDriver();
                        
                        // Get the search text and place that in the search control.
                        String searchString = (driver != null) ? driver.getSearchFilter() : null;

                        // Setting the search string will trigger a new search on the list view.
                        if ( (searchString != null) && (searchString.length() > 0) ) {
                            // Turn off listener so the list isn't driven again.
                            mSearchEditText.setOnSearchListener(null);
                            mSearchEditText.setSearchText(searchString);
                            mSearchEditText.setOnSearchListener(this);
                        }
                        
                        // Drive the ListView.
                        if (driver != null) {
                            driver.drive(mListView);
                        }
                        break;
                    case Edit:
                        mClearButton.setVisibility(View.VISIBLE);
                        mEditContainer.setVisibility(View.VISIBLE);
                        mVin.setHint(mOptions.getVinHint());
                        mNickName.setHint(mOptions.getNickNameHint());
                        // This watcher is attached before the nickname is set so that an empty
                        // initial nickname hides the clear button again, overriding the VISIBLE
                        // set a few lines above.
                        mNickName.addTextChangedListener(new ToggleClearButtonTextWatcher());
                        mNickName.setText(mOptions.getNickName());
                        mOdometer.setHint(mOptions.getOdometerHint());
                        mOdometer.setText(String.valueOf(mOptions.getOdometer()));
                        mAverageMileage.setText(String.valueOf(mOptions
                                .getAverageMileage()));
                        mMileageUnits.setSelection(mOptions
                                .getAverageMileageUnits());
                        mRemindersToggle.setChecked(mOptions.getReminders());
                        // Field listeners are attached after the initial values are written, so
                        // loading the options does not report the page as dirty. If EditAutoSave
                        // came earlier in the feature list, its listeners are already attached and
                        // do fire here.
                        mOdometer.addTextChangedListener(this);
                        mVin.setText(mOptions.getVin());
                        mYearMake.setText(formatYearMake(mOptions.getYear(), 
                                                         mOptions.getMake()));
                        mValidateEditRequired = true;
                        mVin.addTextChangedListener(this);
                        break;
                    case VinAdd:
                        mVinAddContainer.setVisibility(View.VISIBLE);
                        mVinAdd.setText(mOptions.getVin());
                        mVinAdd.setHint(mOptions.getVinHint());
                        mValidateVinAddRequired = true;
                        mVinAdd.addTextChangedListener(this);
                        break;
                }
            }

            // The action bar and its shadow appear only when Continue, Finish or Remove is
            // enabled. Back, Done and Cancel alone leave the bar hidden.
            if (hasActions)
            {
                mActionShadowContainer.setVisibility(View.VISIBLE);
                mActionContainer.setVisibility(View.VISIBLE);
            }
            
            // If a VIN was already entered, submit it right away.
            if (mVinAdd.getText().length() > 0) {
                onVinAddClick();
            }
        }
    }

    /**
     * Sets the wizard listener to specified listener instance.
     * 
     * @param listener
     *            The listener that will receive events from this fragment.
     */
    public void setWizardPageListener(WizardPageListener listener) {
        mListener = listener;
    }

    /**
     * Assigns the options for the wizard page and applies them to the UI.
     * 
     * @param options
     *            The options to apply to the page.
     */
    public void setWizardPageOptions(WizardPageOptions options) {
        // Save off the options to be used by the fragment and applied to the
        // UI.
        mOptions = options;
        applyOptions(getView());
    }

    /**
     * @return The current mileage entered by the user.
     */
    public int getMileageEntry() {
        String m = mCurrentMileage.getText().toString();
        // The current-mileage field wins whenever it has text. The odometer is used only as a
        // fallback.
        if (m.length() == 0)
        {
            // If current mileage not present, pick it up from the odometer field.
            m = mOdometer.getText().toString();
        }
        // Returns 0 when both fields are empty. Non-numeric text, or a number too large for an
        // int, makes parseInt throw, so call this only after validate() has passed.
        return (m.length() > 0) ? Integer.parseInt(m) : 0;
    }

    /**
     * @return The average mileage entered by the user.
     */
    public int getAverageMileageEntry() {
        String m = mAverageMileage.getText().toString();
        return (m.length() > 0) ? Integer.parseInt(m) : 0;
    }

    /**
     * @return The index number representing the mileage unit item selected.
     */
    public int getAverageMileageUnitEntry() {
        int units = 2;
        // Positions 0 and 1 pass through unchanged. Any other position becomes 2, including
        // INVALID_POSITION (-1) when nothing is selected.
        switch (mMileageUnits.getSelectedItemPosition()) {
            case 0:
                units = 0;
                break;
            case 1:
                units = 1;
                break;
            default:
                units = 2;
        }

        return units;
    }

    /**
     * @return Gets the maximum mileage allowed for the mileage units currently
     *         selected.
     */
    public int getMaximumAverageMileageEntry() {
        int maxAllowed = 240000;
        // The limit follows the unit code: 0 allows 5000, 1 allows 20000, and anything else allows
        // 240000.
        switch (getAverageMileageUnitEntry()) {
            case 0:
                maxAllowed = 5000;
                break;
            case 1:
                maxAllowed = 20000;
                break;
            default:
                maxAllowed = 240000;
        }
        
        return maxAllowed;
    }

    /**
     * @return The nick name that is entered.
     */
    public String getNickNameEntry() {
        return mNickName.getText().toString();
    }

    /**
     * @return The VIN that is entered.
     */
    public String getVinEntry() {
        return mVin.getText().toString();
    }

    /**
     * Creates a year make display based on the given information.
     * 
     * @param yearLeo The three-character Leo year.
     * @param make The make name.
     * @return A year make display.
     */
    private String formatYearMake(String yearLeo, String make) {

        // If the year is not present then make sure the Xs are displayed.
        if ( (yearLeo == null) || (yearLeo.length() < 3) ) {
            yearLeo = "XXXX";
        }

        return UScanConvert.leoYearToTwoDigitYearDisplay(
                                            getResources(), yearLeo, make);
    }
    
    /**
     * Converts fields on the page to a Vehicle instance.
     * 
     * @return A vehicle instance containing the values entered on the page.
     */
    public Vehicle toVehicle() {
        // Make, model, year and engine are copied from the options and cannot be edited here. The
        // other values are read from the fields and may throw if the numeric fields do not parse.
        Vehicle vehicle = new Vehicle();
        vehicle.setMake(mOptions.getMake());
        vehicle.setModel(mOptions.getModel());
        vehicle.setYear(mOptions.getYear());
        vehicle.setEngine(mOptions.getEngine());
        vehicle.getDataBlock().setVIN(getVinEntry());
        vehicle.setNickName(getNickNameEntry());
        vehicle.setMileage(getMileageEntry());
        vehicle.setAverageMiles(getAverageMileageEntry());
        vehicle.setAverageMilesUnit(getAverageMileageUnitEntry());
        vehicle.setReminders(mRemindersToggle.isChecked());
        return vehicle;
    }
    
    /**
     * Enables the add VIN, finished and continue buttons based on whether the
     * VIN text entered is valid. This method is called when the user enters
     * text. Full validation of the page is performed when the user presses
     * one of the action buttons.
     */
    private void enableButtonsByLimitedValidation() {
        boolean enabled = true;

        // Validate VIN or PIN control if it is enabled and it has text.
        if (mValidateEditRequired) {
            Editable text = mVin.getText();
            // An empty edit VIN is allowed. Any text that is present must pass the VIN validator.
            enabled = (text.length() == 0) || isValidVINText(text);
        }

        // Validate VIN for add if VIN is enabled and it has text.
        if (mValidateVinAddRequired) {
            // Unlike the edit VIN, the VIN-add field has no exemption for empty text: it must pass
            // the validator for the buttons to be enabled.
            enabled = enabled && isValidVINText(mVinAdd.getText());
        }

        // Enable the buttons on the page according to the data entered.
        mVinAddButton.setEnabled(enabled);
        mFinishedButton.setEnabled(enabled);
        mContinueButton.setEnabled(enabled);
    }

    /**
     * Validates the VIN or PIN text entered.
     * 
     * @param text
     *            The VIN or PIN text to validate.
     * @return True if the text passes the VIN validator.
     */
    private boolean isValidVINText(CharSequence text) {
        return VINValidator.validate(text.toString());
    }
    
    /** Validates the entries on the page, and displays any error(s) to the user.
     * @return True if all fields have valid entries, false otherwise.
     */
    public boolean validate()
    {
        Resources r = getResources();
        boolean valid = true;
        ArrayList<String> failures = new ArrayList<String>(4);
        
        if (mValidateEditRequired) {
            String odometerReading = mOdometer.getText().toString();
            String vinText = mVin.getText().toString();
            String nickName = mNickName.getText().toString();

            // Validate edit fields
            
            // Must be a number and not greater than 999999999.
            if (!StringUtils.isValidMileage(odometerReading)) {
                failures.add(r.getString(R.string.SID_MSG_INVALID_MILEAGE));
                valid = false;
            } else if (odometerReading.length() > 9) {
                failures.add(r.getString(R.string.SID_MSG_MILEAGE_LIMIT));
                valid = false;
            } else if ((vinText.length() > 0) && !VINValidator.validate(vinText)) {
                // If the user entered the VIN, then it must be a valid VIN/PIN.
                failures.add(r.getString(R.string.SID_MSG_INVALID_VIN));
                valid = false;
            }

            // If validation is still good, let the listener validate the VIN.
            if (mListener != null && failures.size() == 0) {
                mListener.onValidateVin( failures, true, vinText );
                
                // Should we continue with the action.
                valid = failures.size() > 0 ? false: true;
            }
            
            // If nick name is not entered, use the default name.
            if ((nickName.length() == 0) && valid) {
                // This entry only informs the user. It goes into the toast but does not set valid
                // to false here.
                failures.add(r.getString(R.string.SID_MSG_NAME_DEFAULTED));
                mNickName.setText(mDefaultName.getText());
            }
        
        }
        
        if (mValidateVinAddRequired) {
            String vinAddText = mVinAdd.getText().toString();

            if (!VINValidator.validate(vinAddText)) {
                failures.add(r.getString(R.string.SID_MSG_INVALID_VIN));
                valid = false;
            }

            // If validation is still good, let the listener validate the VIN.
            if (mListener != null && failures.size() == 0) {
                mListener.onValidateVin( failures, false, vinAddText );
                
                // Should we continue with the action.
                valid = failures.size() > 0 ? false: true;
            }
        }
        
        if (mValidateMileageRequired) {
            int failuresBeforeMileage = failures.size();
            // The current mileage is checked only while its field is visible, which means the
            // Remove feature is absent.
            if ((mCurrentMileage.getVisibility() == View.VISIBLE)
                    && !StringUtils.isValidMileage(mCurrentMileage
                            .getEditableText().toString())) {
                failures.add(r.getString(R.string.SID_MSG_INVALID_MILEAGE));
            }

            String averageMileage = mAverageMileage.getEditableText()
                    .toString();
            if (!StringUtils.isNumericOnly(averageMileage)) {
                failures.add(r.getString(R.string.SID_MSG_INVALID_AVG_MILEAGE));
            } else {
                // Which unit type was selected?
                int maxMileageValue = getMaximumAverageMileageEntry();
                // The text has passed isNumericOnly; a number too large for an int is out of range.
                int mileageEntryValue;
                try {
                    mileageEntryValue = Integer.parseInt(averageMileage);
                } catch (NumberFormatException e) {
                    mileageEntryValue = -1;
                }
                if (mileageEntryValue < 0 || mileageEntryValue > maxMileageValue) {
                    failures.add(r.getString(R.string.SID_MSG_INVALID_AVG_MILEAGE));
                }
            }

            if (failures.size() > failuresBeforeMileage) {
                valid = false;
            }
        }
        
        // Display the failures if any occurred.
        if (failures.size() > 0) {
            int i = 0;
            StringBuilder message = new StringBuilder();
            for (String failure : failures) {
                if (i > 0)
                {
                    message.append("\n");
                }
                message.append(failure);
                i++;
            }

            Toast.makeText(getActivity(), message.toString(), Toast.LENGTH_SHORT).show();
        }
        
        return valid;
    }

    // Closes that soft keyboard that can be visible on the wizard screen.
    private void closeSoftKeyBoard(View view) {
        // Close the soft keyboard.
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
        // The driver is read before the listener check, so mOptions must be set whenever the list
        // can be clicked.
        ListViewDriver driver = mOptions.getListViewDriver();
        
        // Close the soft keyboard.
        closeSoftKeyBoard(mSearchEditText);

        // We only process list view item clicks when it is establish that a selection can be made.
        if ( (mListener != null) && mListener.isWizardSelectionOn()) {
            // The list is disabled when the listener asks for it, so further taps are ignored
            // until the list is enabled again.
            mListView.setEnabled(!mListener.disableWizardPageOnSelection());
            // The listener receives the driver's index for the tapped row, not the raw list
            // position.
            mListener.onWizardSelection(driver.getLeoSelectionIndex(position));
        }
    }
    
    /** Disables selection on the wizard page list view. */
    public void disableSelection() {
        mListView.setEnabled(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.btn_wizard_back):
                onBackClick();
                break;
            case (R.id.btn_wizard_done):
                onExitClick();
                break;
            case (R.id.btn_wizard_close):
                closeWizard(false);
                break;
            case (R.id.btn_wizard_continue):
                onContinueClick();
                break;
            case (R.id.btn_wizard_clear_nickname):
                onClearClick();
                break;
            case (R.id.btn_wizard_finished):
                onFinishedClick();
                break;
            case (R.id.btn_wizard_remove):
                onRemoveClick();
                break;
            case (R.id.btn_wizard_add_vin):
                onVinAddClick();
                break;
        }
    }

    private void onClearClick() {
        mNickName.setText("");
    }
    
    private void onVinAddClick() {
        closeSoftKeyBoard(mVinAdd);
        
        // Notify the listener on successful validation
        if (validate() && mListener != null) {
            mListener.onValidVinEntered(mVinAdd.getText().toString());
        }
    }

    private void onFinishedClick() {
        closeSoftKeyBoard(getView());
        if (validate() && mListener != null) {
            mListener.onWizardFinished();
        }
    }

    private void onContinueClick() {
        closeSoftKeyBoard(getView());
        if (validate() && mListener != null) {
            mListener.onAverageMileageEntered(getMileageEntry(),
                    getAverageMileageEntry(), getAverageMileageUnitEntry());
        }
    }

    /**
     * Remove and Back notify the listener without running validate().
     */
    private void onRemoveClick() {
        closeSoftKeyBoard(getView());
        if (mListener != null) {
            mListener.onWizardRemove();
        }
    }

    private void onBackClick() {
        if (mListener != null) {
            mListener.onWizardBack();
        }
    }

    private void onExitClick() {
        // The wizard closes with save only after validate() passes. Cancel goes directly to
        // closeWizard(false).
        if (validate()) {
            closeWizard(true);
        }
    }

    /**
     * This is package-private so that WizardAcceptDeclineListener can close with save=true. That
     * path does not run validate().
     */
    final void closeWizard(boolean save) {
        closeSoftKeyBoard(getView());
        if (mListener != null) {
            mListener.onWizardExit(save);
        }
    }
    
    @Override
    public void search(String text) {
        // Called by SearchEditText. It requires mOptions and its list driver to be set.
        mOptions.getListViewDriver().search(mListView, text);
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        // Shared by every field that has this watcher attached. Each edit re-runs the button check
        // and marks the page dirty.
        enableButtonsByLimitedValidation();
        if (mListener != null) {
            mListener.onPageIsDirty();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Currently unused.
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Currently unused.
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if (mListener != null) {
            mListener.onPageIsDirty();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Losing the spinner selection also counts as a change to the page.
        if (mListener != null) {
            mListener.onPageIsDirty();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mListener != null) {
            mListener.onPageIsDirty();
        }
    }

}
