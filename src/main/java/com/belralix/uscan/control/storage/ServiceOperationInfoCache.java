/*
 * Supplies the web client with the key, base URI and operation URI for each service operation,
 * along with the manifest version, brand and authentication token used to call them. The
 * process-wide instance must be given a ServiceOperationManager through initialize before any
 * other call, because the context, the preferences store and the JSON parser all come from it.
 * State is rebuilt from preferences on initialize and on refresh. It then moves forward through
 * the manifest and login results and through the white-list delegate registered with the manager.
 * The manifest is persisted as JSON with its refresh date, and whether it is stale is reported
 * through getIsInfoOutOfDate.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.belralix.uscan.R;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationInfoProvider;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AuthenticationCredentials;
import com.belralix.uscan.control.webclient.entity.AuthenticationToken;
import com.belralix.uscan.control.webclient.entity.ServiceManifest;
import com.belralix.uscan.control.webclient.entity.WhiteListResponse;
import com.belralix.uscan.control.webclient.serviceoperation.GetWhiteListedVcisOperation;
import com.belralix.uscan.control.webclient.serviceoperation.LoginOperation;
import com.belralix.uscan.control.webclient.serviceoperation.ManifestAlternateOperation;
import com.belralix.uscan.control.webclient.serviceoperation.ManifestOperation;
import com.belralix.uscan.model.GenericTriple;
import com.belralix.uscan.util.UScanConvert;

/**
 * 
 * Maintains and provides info about service operations (the URI of the
 * operation and its parameters).
 */
public class ServiceOperationInfoCache implements ServiceOperationInfoProvider {
    /**
     * Set by the white-list delegate once a white-list call reports success, and cleared again on
     * every refresh.
     */
    private boolean mHasWhiteListOperationExecuted;
    private static ServiceOperationInfoCache oSingleton = null;
    /**
     * The current manifest: parsed from preferences, a default holding the brand and the version
     * seed when none is stored, or the last completed manifest result.
     */
    private ServiceManifest mInfoCache;
    private AuthenticationToken mToken = new AuthenticationToken();
    /**
     * True when no refresh date is stored, when that date has passed, or when the stored manifest
     * belongs to another app version; cleared only by a completed manifest result.
     */
    private boolean mIsManifestOutOfDate;
    /**
     * Starts true on every refresh and becomes false only after a completed login result that
     * carries a non-empty token.
     */
    private boolean mIsAuthenticationNeeded;
    private String mVersionSeed;
    private String mConfiguredBrand;
    private GetWhiteListOperationDelegate mGetWhiteListDelegate = new GetWhiteListOperationDelegate();
    private SharedPreferencesStore mPrefsStore;
    private ServiceOperationManager mManager;

    /**
     * Synchronized so that concurrent first calls still create a single instance; the instance
     * cannot be used until initialize is called.
     */
    public static synchronized ServiceOperationInfoCache getCache() {
        if (oSingleton == null) {
            oSingleton = new ServiceOperationInfoCache();
        }
        return oSingleton;
    }

    /**
     * White-list results reach this cache only after initialize has registered the delegate. The
     * preferences store must be set before refreshFromPreferences runs, because that method reads
     * it.
     */
    public void initialize(ServiceOperationManager manager) {
        mManager = manager;
        mManager.registerDelegate(mGetWhiteListDelegate);
        mPrefsStore = SharedPreferencesStore
                .getStore(mManager.getContext());

        refreshFromPreferences();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getHasWhiteListOperationExecuted()
     */
    @Override
    public boolean getHasWhiteListOperationExecuted() {
        return this.mHasWhiteListOperationExecuted;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getServiceOperationInfo(int)
     */
    @Override
    public GenericTriple<String, String, String> getServiceOperationInfo(int operationID) {
        GenericTriple<String, String, String> result = null;
        Context context = mManager.getContext();

        Resources res = context.getResources();
        // The two manifest operations take their URIs from string resources, since the other
        // operations' URIs come from the manifest they fetch.
        if (operationID == ManifestOperation.getId()) {
            String operationURI = res.getString(R.string.webclient_manifest_operation_uri);
            String baseURI = res.getString(R.string.webclient_manifest_base_uri);
            result = new GenericTriple<String, String, String>(
                    res.getString(R.string.webclient_operation_key_manifest), baseURI, operationURI);
        } else if (operationID == ManifestAlternateOperation.getId()) {
            String operationURI = res.getString(R.string.webclient_manifestalternate_operation_uri);
            String baseURI = res.getString(R.string.webclient_manifestalternate_base_uri);
            result = new GenericTriple<String, String, String>(
                    res.getString(R.string.webclient_operation_key_manifestalternate), baseURI,
                    operationURI);
        } else {
            // Any other operationID is read as a string resource id. Its text is both the first
            // element and the key looked up in the current manifest's URI mappings, and it is
            // paired with the manifest's base URI.
            String operationKey = res.getString(operationID);

            result = new GenericTriple<String, String, String>(operationKey,
                    mInfoCache.getBaseUri(),
                    mInfoCache.getURIMappings().get(operationKey));

        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#getIsInfoOutOfDate
     * ()
     */
    @Override
    public boolean getIsInfoOutOfDate() {
        return this.mIsManifestOutOfDate;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#refresh
     * ()
     */
    @Override
    public void refresh() {
        // Rebuilds from preferences just as initialize does, replacing the in-memory manifest with
        // the stored one or with a default.
        refreshFromPreferences();
    }

    /**
     * Reinitializes this cache using persisted data.
     */
    private void refreshFromPreferences() {
        Context context = mManager.getContext();
        // check current cache, including whether it is valid or not
        Resources resources = context.getResources();

        // Flags are reset before being recomputed. A refresh therefore forgets that the white-list
        // ran and requires a new login, though the token object itself is kept.
        this.mHasWhiteListOperationExecuted = false;
        this.mIsManifestOutOfDate = false;
        this.mIsAuthenticationNeeded = true;

        // the version seed is the lowest possible version and is used when
        // creating a manifest
        mVersionSeed = resources.getString(R.string.webclient_manifest_versionSeed);

        // Get brand from resources
        this.mConfiguredBrand = resources.getString(R.string.webclient_manifest_brand);

        long dateRefresh = this.mPrefsStore.getServiceManifestRefreshDate();
        // A stored value of -1 counts as out of date outright. Otherwise the check is >=, so a
        // saved refresh time equal to the current GMT time already counts as stale.
        if (dateRefresh == -1) {
            this.mIsManifestOutOfDate = true;
        } else {
            if (UScanConvert.currentDateInGMT().getTime() >= dateRefresh) {
                this.mIsManifestOutOfDate = true;
            }
        }

        if (this.mPrefsStore.getServiceManifest() != null) {

            this.mInfoCache = mManager.getEntityBootstrapper().getGson()
                    .fromJson(this.mPrefsStore.getServiceManifest(), ServiceManifest.class);
            
            try {
				// A manifest stored under a different app versionName is marked out of date. If
				// the package info cannot be found, the flag is left as the date check set it.
				String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				if(!version.equals(mPrefsStore.getServiceManifestAppVersion())) {
	                this.mIsManifestOutOfDate = true;
				}
			} catch (PackageManager.NameNotFoundException e) {
			}

        } else {

            /*
             * * The serialized manifest is not available in the preferences.
             * Create a new manifest with the built-in brand and initial version
             * seed.
             */
            this.mInfoCache = new ServiceManifest();
            // Even with no stored manifest, the request parameters still carry a brand and the
            // lowest version, which getManifestOperationParameters sends.
            this.mInfoCache.setBrand(mConfiguredBrand);
            this.mInfoCache.setVersion(mVersionSeed);
        }
    }

    /**
     * Save the manifest and its refresh date to persistent storage.
     * 
     * @param serial
     *            manifest as JSON serial, to be used later in loading info
     *            cache
     * @param expireOn
     *            manifest refresh date in GMT
     */
    private void saveToPreferences(String serial, long expireOn) {
        // The refresh date passed here is the value refreshFromPreferences later compares against
        // the current GMT time.
        this.mPrefsStore.setServiceManifest(serial, expireOn);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#getBrand
     * ()
     */
    @Override
    public String getBrand() {
        return this.mInfoCache.getBrand();
    }

    /**
     * Returns the CarIntell offers uri from the manifest.
     * 
     * @return
     */
    public String getCarIntellOffersUri() {
        return this.mInfoCache.getCarIntellOffersUri();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#getCurrentVersion
     * ()
     */
    @Override
    public String getCurrentVersion() {
        return this.mInfoCache.getVersion();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#getToken
     * ()
     */
    @Override
    public String getToken() {
        return this.mToken.getToken();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getManifestOperationId()
     */
    @Override
    public int getManifestOperationId() {
        return ManifestOperation.getId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getAuthenticationOperationId()
     */
    @Override
    public int getAuthenticationOperationId() {
        return LoginOperation.getId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getManifestOperationParameters()
     */
    @Override
    public Object getManifestOperationParameters() {
        // Built fresh on each call from the cached manifest, so the request reports the version
        // held now, which is the version seed until a manifest has been received or stored.
        ServiceManifest request = new ServiceManifest();
        request.setBrand(this.getBrand());
        request.setVersion(this.getCurrentVersion());
        return request;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getAuthenticationOperationParameters()
     */
    @Override
    public Object getAuthenticationOperationParameters() {
        AuthenticationCredentials request = new AuthenticationCredentials();
        request.setApplicationId("YOUR_APPLICATION_ID");
        // The device id comes from the install id kept in the preferences store.
        request.setDeviceId(this.mPrefsStore.getApplicationInstallId());
        request.setPrivateKey("YOUR_PRIVATE_KEY");

        return request;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * setManifestOperationResults
     * (com.belralix.uscan.control.webclient.ServiceOperationResult)
     */
    @Override
    public void setManifestOperationResults(
            ServiceOperationResult<?> result) {
        // Only a Completed result changes anything. The manifest is persisted with its refresh
        // date before it replaces the cache, so a later refresh reloads it. Results in other
        // states leave the old manifest and the stale flag as they were.
        if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
            // Operation succeeded
            ServiceManifest mp = (ServiceManifest) result.getData();
            saveToPreferences(mp.getJSON(), mp.getManifestRefreshInGMT());
            this.mInfoCache = mp;
            this.mIsManifestOutOfDate = false;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * setAuthenticationOperationResults
     * (com.belralix.uscan.control.webclient.ServiceOperationResult)
     */
    @Override
    public void setAuthenticationOperationResults(
            ServiceOperationResult<?> result) {

        if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
            // Operation succeeded
            this.mToken = (AuthenticationToken) result.getData();
            // A completed login whose token object is null, whose token text is null or whose text
            // is empty still leaves authentication needed. A result in any other state changes
            // neither the token nor the flag.
            if ((this.mToken == null) || (this.mToken.getToken() == null)
                    || (this.mToken.getToken().length() <= 0)) {
                this.mIsAuthenticationNeeded = true;
            }
            else {
                this.mIsAuthenticationNeeded = false;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#invalidateToken
     * ()
     */
    @Override
    public void invalidateToken() {
        // Replaces the token with an empty one rather than null, so getToken still has an object
        // to call.
        this.mToken = new AuthenticationToken();
        this.mIsAuthenticationNeeded = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getIsAuthenticationNeeded()
     */
    @Override
    public boolean getIsAuthenticationNeeded() {
        return this.mIsAuthenticationNeeded;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getAlternateManifestOperationId()
     */
    @Override
    public int getAlternateManifestOperationId() {

        return ManifestAlternateOperation.getId();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.belralix.uscan.control.webclient.ServiceOperationInfoProvider#
     * getAlternateManifestOperationParameters()
     */
    @Override
    public Object getAlternateManifestOperationParameters() {
        // lets use the same paramenters that use the Manifest Operation
        return getManifestOperationParameters();
    }

    /**
     * Listens to the manager for the white-list operation id and copies the whitelisted VCIs from
     * a completed response into the DeviceStore.
     */
    private class GetWhiteListOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate {

        /*
         * (non-Javadoc)
         * 
         * @see com.belralix.uscan.control.webclient.ServiceOperationManager.ServiceOperationManagerDelegate#
         * getServiceOperationId()
         */
        @Override
        public int getServiceOperationId() {
            return GetWhiteListedVcisOperation.getId();
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belralix.uscan.control.webclient.ServiceOperationManager.ServiceOperationManagerDelegate#notify
         * (com.belralix.uscan.control.webclient.ServiceOperationAdapter,
         * boolean)
         */
        @Override
        public void notify(ServiceOperationAdapter<?, ?> operation,
                boolean success) {
            // Do nothing. Already covered in
            // notify(ServiceOperationResult<?>, boolean)
        }

        /*
         * (non-Javadoc)
         * 
         * @see
         * com.belralix.uscan.control.webclient.ServiceOperationManager.ServiceOperationManagerDelegate#notify
         * (com.belralix.uscan.control.webclient.ServiceOperationResult<?>,
         * boolean)
         */
        @Override
        public void notify(
                ServiceOperationResult<?> result, boolean success) {

            // Any successful notification marks the white-list as executed, even when the result
            // state is not Completed; only a Completed result replaces the stored white-list.
            if (success) {
                if (result.getResultState() == ServiceOperationResult.ResultState.Completed) {
                    // Store white-list in application environment.
                    WhiteListResponse responseBody = (WhiteListResponse) result.getData();
                    DeviceStore
                            .getDeviceStore(ServiceOperationInfoCache.this.mManager.getContext())
                            .replaceWhiteList(responseBody.getWhiteListedVCIs());
                }
                ServiceOperationInfoCache.this.mHasWhiteListOperationExecuted = true;
            }
        }
    }
}
