package com.belralix.uscan.control.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belralix.uscan.R;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.UScanUserDataDomain;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.RegisteredUser;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user enter registration details and keeps them in the user data domain. It asks the
 * domain to register the user, and update() delivers the domain's results.
 */
public class RegisterUserActivity extends UScanActivityBase implements
		DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnTouchListener,
		DomainDataManagerDelegate {

	/**
	 * Set only by fromDataToUI, so it is null until domain data has been shown once; onPause skips
	 * saving while it is null.
	 */
	private UScanUserDataDomain mDomain;

	// To handle the enabled/disabled state properly, we must register our
	// delegate only when we are running. If our running state changes, we'll
	// need to re-register, so we use this flag to tell us if we owe the caller
	// a "re-register".
	private boolean mRegisterDataDomainOnResume;

	private ImageView mStatusImage;
	private TextView mStatusText;
	private ScrollView mScrollView;
	private EditText mNameEdit;
	private EditText mAddressEdit;
	private EditText mCityEdit;
	private EditText mPostalCodeEdit;
	private EditText mCountryEdit;
	private EditText mPhoneEdit;
	private EditText mEmailEdit;
	private EditText mDeviceEdit;
	private RadioButton mMaleRadio;
	private RadioButton mFemaleRadio;
	private Spinner mAgeSpinner;
	private Spinner mReferralSpinner;
	private Spinner mRetailerSpinner;
	private Button mPurchasedButton;
	private Date mDatePickerInitializeDate;
	private Button mDoneButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If super.onCreate already called finish, none of the views or the delegate are set up.
		if (isFinishing())
			return;

		setContentView(R.layout.activity_register_user);

		mStatusImage = (ImageView) findViewById(R.id.image_register_user_status);
		mStatusText = (TextView) findViewById(R.id.text_register_user_status);
		mScrollView = (ScrollView) findViewById(R.id.scroll_register_user);
		mNameEdit = (EditText) findViewById(R.id.edit_register_user_name);
		mAddressEdit = (EditText) findViewById(R.id.edit_register_user_address);
		mCityEdit = (EditText) findViewById(R.id.edit_register_user_city);

		mPostalCodeEdit = (EditText) findViewById(R.id.edit_register_user_postal_code);
		mCountryEdit = (EditText) findViewById(R.id.edit_register_user_country);

		mPhoneEdit = (EditText) findViewById(R.id.edit_register_user_phone);
		mEmailEdit = (EditText) findViewById(R.id.edit_register_user_email);
		mDeviceEdit = (EditText) findViewById(R.id.edit_register_user_device);
		mMaleRadio = (RadioButton) findViewById(R.id.radio_register_user_male_gender);
		mFemaleRadio = (RadioButton) findViewById(R.id.radio_register_user_female_gender);
		mAgeSpinner = (Spinner) findViewById(R.id.spinner_register_user_age);
		mReferralSpinner = (Spinner) findViewById(R.id.spinner_register_user_referral);
		mRetailerSpinner = (Spinner) findViewById(R.id.spinner_register_user_retailer);
		mPurchasedButton = (Button) findViewById(R.id.button_register_user_purchased);
		mDoneButton = (Button) findViewById(R.id.button_register_user_done);
		mPurchasedButton.setOnClickListener(this);
		mDoneButton.setOnClickListener(this);

		Resources resources = getResources();

		stageSpinner(mReferralSpinner, resources,
				R.string.SID_OPTIONS_REFERRAL);
		stageSpinner(mAgeSpinner, resources, R.string.SID_OPTIONS_AGE);
		stageSpinner(mRetailerSpinner, resources,
				R.string.SID_OPTIONS_RETAILER);

		// Get the domain data. If not properly loaded, initiate a refresh from
		// the server. Register as delegate, so that when the refresh is complete
		// we will get a callback and we can update the display then.
		DomainDataManager manager = DomainDataManager
				.getDomainDataManager(this);
		UScanUserDataDomain domain = (UScanUserDataDomain) manager
				.getDataDomain(this.getDataDomainKey());
		UScanUserDataDomain.Data data = domain.getData();

		// Note that calling this, which enables this delegate, implies that we
		// still need to "Register" the delegate when we run again.
		this.RegisterDataDomainDelegate();

		// A failed or missing load triggers a refresh; the result reaches the UI through update(),
		// since the delegate is already registered.
		if (domain.getResultState() && null != data) {
			fromDataToUI(domain);
		} else {
			DomainDataManager.initiateSafeRefresh(this.getDataDomainKey());
		}
	}

	@Override
	protected void onPause() {
		// Persist the information entered by the user unless a registration
		// is in progress.
		//
		// Note that this call not only disables the delegate for this object,
		// but it also implies that we still need to "Register" for the delegate
		// when we run again.
		this.UnRegisterDataDomainDelegate();
		// While a registration is in flight, the form is not copied back or saved, so the
		// submitted data stays as sent.
		if (null != mDomain && false == mDomain.getIsTryingToRegister()) {
			this.fromUIToData();
			mDomain.saveDomainDataSynchronously(this);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// True only after onPause unregistered; onCreate's registration clears it, so the first
		// onResume does not register a second time.
		if (mRegisterDataDomainOnResume) {
			this.RegisterDataDomainDelegate();
		}
	}

	/**
	 * Fills the spinner from a '|'-separated string resource with the choose prompt at position 0,
	 * e.g. "A|B|C" gives [choose, A, B, C]. fromUIToData treats position 0 as no selection.
	 */
	private void stageSpinner(Spinner spinner, Resources resources,
			int optionsId) {
		String opts = resources.getString(optionsId);
		String chooseEllipsis = resources
				.getString(R.string.SID_BUTTON_CHOOSE_ELLIPSIS);

		// split takes a regular expression, so the bar must be escaped.
		String[] stageItems = opts.split("\\|");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item_spinner);
		adapter.setDropDownViewResource(R.layout.list_item_spinner_dropdown);
		adapter.add(chooseEllipsis);
		for (String item : stageItems) {
			adapter.add(item);
		}

		// Touching a spinner clears focus from the text fields (see onTouch).
		spinner.setOnTouchListener(this);
		spinner.setAdapter(adapter);
	}

	private void RegisterDataDomainDelegate() {
		DomainDataManager manager = DomainDataManager
				.getDomainDataManager(this);
		manager.registerDelegate(this);

		// Indicate that we've just enabled this as a delegate. Since we just
		// called register, it is no longer necessary to do so again on resume.
		mRegisterDataDomainOnResume = false;
	}

	private void UnRegisterDataDomainDelegate() {
		DomainDataManagerDelegate delegate = this;
		DomainDataManager manager = DomainDataManager
				.getDomainDataManager(this);
		manager.unRegisterDelegate(delegate);

		// Note that we are no longer a delegate, but that this is due to an
		// "unregister". Therefore, we will need to re-register on Resume.
		mRegisterDataDomainOnResume = true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Window window = this.getWindow();
		View focused = window.getCurrentFocus();
		if (null != focused)
			focused.clearFocus();
		// Not consuming the event lets the spinner open as usual.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Only the Done and purchase-date buttons use this listener, so any other view is the
		// purchase-date button.
		if (v == mDoneButton) {
			// In case any soft keyboard is on, find the view with focus and ask
			// input method manager to hide itself in case.
			View view = this.getCurrentFocus();
			if (view != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}

			// Validation reads the RegisteredUser, not the views, so the form must be copied
			// first.
			fromUIToData();
			if (validateRegisteredUserInformation()) {
				stageRegisteringDisplay();

				// Request the domain object to register the user.
				this.mDomain.registerUser();
			}
		} else {
			Calendar calendar = Calendar.getInstance();
			// Set by fromDataToUI or the last onDateSet; the picker opens on the stored purchase
			// date, or today when none is stored.
			calendar.setTime(mDatePickerInitializeDate);
			DatePickerDialog dialog = new DatePickerDialog(this, this, calendar
					.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
					.get(Calendar.DAY_OF_MONTH));
			dialog.show();
		}
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// monthOfYear is zero-based, as Calendar expects; the time of day stays at the current
		// time.
		calendar.set(year, monthOfYear, dayOfMonth);
		mDatePickerInitializeDate = calendar.getTime();
		SimpleDateFormat format = new SimpleDateFormat(getResources().getString(
				R.string.SID_FORMAT_GREATERTHAN365));
		mPurchasedButton.setText(format.format(mDatePickerInitializeDate));

		// The button shows the local date, but the stored value is GMT; fromDataToUI converts it
		// back with gmtDateToLocal.
		Date gmtDate = UScanConvert
				.localDateToGMT(mDatePickerInitializeDate);
		mDomain.getData().getRegisteredUser().setDatePurchased(gmtDate);
	}

	@Override
	public String getDataDomainKey() {
		// Key used both to look up the domain and to start its refresh in onCreate.
		return "UScanUserDataDomain";
	}

	@Override
	public void update(KeyedDataDomain<?> domain) {
		UScanUserDataDomain userDomain = (UScanUserDataDomain) domain;

		// We only get called when this domain is updated - When it has encoured
		// a new result. The data only likely gets here in two states;
		//
		// - Result false = Our async activity within the domain failed; just
		// display no data.
		// - Result true = The data is loaded as originally intended.
		if (userDomain.getResultState())
			this.fromDataToUI(userDomain);
	}

	/**
	 * Checks the name first, then the user ID, and shows a toast only for the first missing value.
	 */
	private boolean validateRegisteredUserInformation() {
		boolean ret = true;
		String name = mDomain.getData().getRegisteredUser().getName();
		String userId = mDomain.getData().getRegisteredUser().getUserID();
		if (name == null || name.length() == 0) {
			Toast toast = Toast.makeText(this,
					R.string.SID_MSG_NAME_IS_REQUIRED, Toast.LENGTH_SHORT);
			toast.show();
			ret = false;
		} else if (userId == null || userId.length() == 0) {
			Toast toast = Toast.makeText(this,
					R.string.SID_MSG_CANNOT_REGISTER_WITHOUT_PURCHASE,
					Toast.LENGTH_SHORT);
			toast.show();
			ret = false;
		}
		return ret;
	}

	private void fromUIToData() {
		RegisteredUser regUser = mDomain.getData().getRegisteredUser();
		regUser.setName(mNameEdit.getText().toString());
		regUser.setAddress(mAddressEdit.getText().toString());
		regUser.setCity(mCityEdit.getText().toString());
		regUser.setZipCode(mPostalCodeEdit.getText().toString());
		regUser.setCountry(mCountryEdit.getText().toString());
		regUser.setPhone(mPhoneEdit.getText().toString());
		regUser.setEmail(mEmailEdit.getText().toString());
		regUser.setDevice(mDeviceEdit.getText().toString());

		// The user ID is not on the form; it is copied from the stored product user ID each time.
		String productUserId = SharedPreferencesStore.getStore(this)
				.getProductUserId();
		regUser.setUserID(productUserId);

		// With neither radio button checked, the gender is stored as female.
		String gender;
		if (mMaleRadio.isChecked()) {
			gender = "M";
		} else {
			gender = "F";
		}
		regUser.setGender(gender);

		// Position 0 is the choose prompt; leaving it there keeps the previously stored value
		// instead of clearing it.
		if (mAgeSpinner.getSelectedItemPosition() > 0) {
			regUser.setAge(mAgeSpinner.getSelectedItem().toString());
		}

		if (mReferralSpinner.getSelectedItemPosition() > 0) {
			regUser.setReferral(mReferralSpinner.getSelectedItem().toString());
		}

		if (mRetailerSpinner.getSelectedItemPosition() > 0) {
			regUser.setRetailer(mRetailerSpinner.getSelectedItem().toString());
		}
	}

	/**
	 * Called from onCreate and update(); it binds the domain to this activity and fills the form.
	 * The parameter shadows the field, hence this.mDomain.
	 */
	private void fromDataToUI(UScanUserDataDomain mDomain) {
		this.mDomain = mDomain;
		UScanUserDataDomain.Data data = this.mDomain.getData();
		Resources resources = getResources();

		RegisteredUser registeredUser = data.getRegisteredUser();
		if (registeredUser != null) {
			mNameEdit.setText(registeredUser.getName());
			mAddressEdit.setText(registeredUser.getAddress());
			mCityEdit.setText(registeredUser.getCity());
			mPostalCodeEdit.setText(registeredUser.getZipCode());
			mCountryEdit.setText(registeredUser.getCountry());
			mPhoneEdit.setText(registeredUser.getPhone());
			mEmailEdit.setText(registeredUser.getEmail());
			mDeviceEdit.setText(registeredUser.getDevice());

			// Anything other than an explicit non-"M" gender selects male.
			String sex = registeredUser.getGender();
			if (null != sex && !sex.equals("M")) {
				mFemaleRadio.setChecked(true);
			} else {
				mMaleRadio.setChecked(true);
			}

			fromStringToSpinnerSelection(mAgeSpinner, registeredUser.getAge());
			fromStringToSpinnerSelection(mReferralSpinner, registeredUser
					.getReferral());
			fromStringToSpinnerSelection(mRetailerSpinner, registeredUser
					.getRetailer());

			Date datePurchased = registeredUser.getDatePurchased();
			if (datePurchased != null) {
				mDatePickerInitializeDate = UScanConvert
						.gmtDateToLocal(datePurchased);
				SimpleDateFormat format = new SimpleDateFormat(resources
						.getString(R.string.SID_FORMAT_GREATERTHAN365));
				mPurchasedButton.setText(format
						.format(mDatePickerInitializeDate));
			} else {
				// With no stored date, the picker opens on today while the button shows the choose
				// prompt.
				mDatePickerInitializeDate = new Date();
				mPurchasedButton.setText(resources
						.getString(R.string.SID_BUTTON_CHOOSE_ELLIPSIS));
			}
		} else {
			mDatePickerInitializeDate = new Date();

			// Put a dummy RegisteredUser in there in case the user starts
			// entering data; then it could be saved in the normal course of the
			// program.
			data.setRegisteredUser(new RegisteredUser());
		}

		// update user register status
		if (data.getUser().getIsRegistered()) {
			mStatusText.setText(resources
					.getString(R.string.SID_HEADER_USER_IS_REGISTERED));
			UScanImageLoader.loadImageViewFromResource(mStatusImage,
					R.drawable.quickcheck_checkbox_complete);
		} else {
			mStatusText.setText(resources
					.getString(R.string.SID_HEADER_USER_IS_NOT_REGISTERED));
			UScanImageLoader.loadImageViewFromResource(mStatusImage,
					R.drawable.quickcheck_checkbox_incomplete);
		}

		// A finished registration leaves its result in the domain; it is reported here once and
		// then cleared, so later updates do not report it again.
		if (!mDomain.getIsTryingToRegister()) {
			ServiceOperationResult opResult = data.getRegisterUserOpResult();
			if (opResult != null) {
				if (isProgressDialogOpen) {
					closeProgressDialog();
				}

				ServiceOperationResult.ServiceOperationFailureReason reason = opResult
						.getFailureReason();
				// Unknown counts as success here; any other reason shows the failure dialog.
				if (reason != ServiceOperationResult.ServiceOperationFailureReason.Unknown) {
					showWebClientFailureDialogFragment(reason, null);
				} else {
					// Indicate to the user that their registration has been
					// received by showing a simple Toast.
					Toast.makeText(this, R.string.SID_HEADER_USER_IS_REGISTERED,
							Toast.LENGTH_SHORT).show();
				}
				mDomain.clearLastServicesOpsResult();
			}
		} else {
			// Registration is still running (e.g. the activity was recreated mid-request), so the
			// progress state is shown again.
			stageRegisteringDisplay();
		}
	}

	/**
	 * Selects the first item equal to reference, falling back to position 0 (the choose prompt)
	 * when none matches. A null or empty reference leaves the selection unchanged.
	 */
	private void fromStringToSpinnerSelection(Spinner spinner, String reference) {
		if (reference != null && reference.length() > 0) {
			int size = spinner.getCount();
			int match = 0;
			for (int i = 0; i < size; i++) {
				String str = spinner.getItemAtPosition(i).toString();
				if (str.equals(reference)) {
					match = i;
					break;
				}
			}
			spinner.setSelection(match);
		}
	}

	private void stageRegisteringDisplay() {
		mStatusText.setText(getResources().getString(
				R.string.SID_TITLE_REGISTERING_ELLIPSIS));
		// Scrolls to the top so the status text is visible while registering.
		mScrollView.scrollTo(0, 0);

		// Display the progress indicator.
		if (!isProgressDialogOpen) {
			openProgressDialog();
		}
	}
}
