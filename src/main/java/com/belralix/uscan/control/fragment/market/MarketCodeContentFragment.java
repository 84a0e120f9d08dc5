/*
 * Fragment that shows the market purchase options for one product category against the vehicle
 * currently selected in the vehicle-profile data domain. setUIStateFromAvailableProducts works out
 * a support level for the category, shows or hides a warning text, and sets which purchase buttons
 * are visible and what prices they show. Paid purchases go to the hosting
 * ProductPurchaseActivityBase. Free products go through the nested SaveProductToServiceNode, which
 * either adds the record to the catalog locally or sends it to the web service and finishes in
 * notify. The fragment listens to the product and domain-data managers only between onResume and
 * onPause, and each of their callbacks calls configureViewFromProductState, which is empty here.
 */
package com.belralix.uscan.control.fragment.market;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.ModuleList;
import com.belralix.leolibrary.entities.ModuleListEntry;
import com.belralix.leolibrary.entities.VehiclePurchasingInfo;
import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ProductPurchaseActivityBase;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.adapter.MarketDescriptionListAdapter;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ProductManagerDelegate;
import com.belralix.uscan.control.manager.WebClientManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.manager.product.SyncPurchasesAlarmHandler;
import com.belralix.uscan.control.manager.workflow.ServiceDelegateWorkflowNode;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.control.storage.ProductStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.AppStorePurchase;
import com.belralix.uscan.control.webclient.entity.User;
import com.belralix.uscan.control.webclient.serviceoperation.GetAllPurchasedProductsOperation;
import com.belralix.uscan.control.webclient.serviceoperation.PurchaseProductOperation;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.ProductRecord;
import com.belralix.uscan.model.ProductsAvailable;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.model.VehicleModuleXRef;
import com.belralix.uscan.util.DateUtils;
import com.belralix.uscan.util.ProductWorkflowUtils;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.Collection;

public class MarketCodeContentFragment extends Fragment implements View.OnClickListener, ProductManagerDelegate, DomainDataManagerDelegate
{
	/**
	 * Read only in categorySupportLevel for category 3, where it picks SUPPORTED over PARTIAL when
	 * the category is available.
	 */
	private boolean singleCode = false;
	private ProductStore productStore;
	public void setSingleCode(boolean singleCode) {
		this.singleCode = singleCode;
	}
	protected ProductManager productManager;
	protected DomainDataManager domainDataManager;
	/**
	 * Read by both purchase click handlers; within this class it is assigned only in the category
	 * 2 branch of setUIStateFromAvailableProducts, so the click handlers do nothing while it is
	 * null.
	 */
	protected ProductsAvailable currentAvailableProducts;
	/**
	 * Refreshed on each click and in setUIStateFromAvailableProducts; the nested node reads this
	 * field, so one of those must have run before the node executes.
	 */
	ProductCatalog catalog;
	/**
	 * Built by SaveProductToServiceNode.executeWork and added to the catalog either right away on
	 * the local path or later in notify, so the field carries the record across the asynchronous
	 * service call.
	 */
	ProductRecord resultPurchasedProductRecord;
	protected TextView titleText;
	protected Button purchaseVehicleButton;
	protected Button purchaseCategoryButton;
	protected Button exclusivePurchaseCategoryButton;
	protected Button everythingInstalledButton;
	protected TextView purchaseWarningText;
	protected Button vehicleInstalledButton;
	protected Button freeVehicleButton;
	protected ListView itemsList;
	/**
	 * Set just before each node run; executeWork copies it into the record and compares it to pick
	 * the local or remote path.
	 */
	String ProductID="";
    SharedPreferencesStore preferencesStore;
    WebClientManager webClientManager;
    ProductPurchaseActivityBase purchaseActivityBase;
    int vehicleId;
	Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Cached so the nested node can reach the stores and schedule alarms through it.
		ctx=getActivity();
		productStore = ProductStore.getProductStore(ctx);
		productManager = ProductManager.getManager(ctx);
		domainDataManager = DomainDataManager.getDomainDataManager(ctx);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View retval = inflater.inflate(R.layout.fragment_market_code_content, container, false);
		assignViewReferencesFromRoot(retval);
		return retval;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and removing in onPause limits callbacks to the resumed state; the
		// immediate refresh picks up any changes made while paused.
		productManager.addDelegate(this);
		domainDataManager.registerDelegate(this);
		configureViewFromProductState();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		productManager.removeDelegate(this);
		domainDataManager.unRegisterDelegate(this);
	}
	
	@Override
	public void productsUpdated() {
		configureViewFromProductState();
	}
	
	@Override
	public void productPurchaseAttemptComplete(boolean success) {
		
	}

	@Override
	public String getDataDomainKey() {
		// Used both for delegate registration and in getCurrentlySelectedVehicleFromDomain, which
		// casts the domain found under this key to VehicleProfileDataDomain.
		return "VehicleProfileDataDomain";
	}

	@Override
	public void update(KeyedDataDomain<?> domain) {
		configureViewFromProductState();
	}
	
	@Override
	public void onClick(View v)
	{
		catalog = productManager.getProductCatalog();
		// On a whitelisted device every click only shows a dialog, and no purchase path runs.
		if (catalog.isCurrentActiveDeviceWhiteListed())
		{
			((UScanActivityBase) getActivity()).showSingleButtonDialog(R.string.SID_MSG_DONGLE_WHITELISTED,null,null);
		}
		else{
			switch (v.getId()) {
			// Both all-vehicle buttons share one handler, which prefers the all product and falls
			// back to the upgrade product.
			case R.id.fragment_market_code_content_all_vehicles_exclusive_purchase:
			case R.id.fragment_market_code_content_all_vehicles_purchase:
				onPurchaseAllVehiclesClick();
				break;
			case R.id.fragment_market_code_content_single_vehicle_purchase:
				onPurchaseSingleVehicleClick();
				break;
			 case R.id.fragment_market_code_content_free:
				 onFreeVehicleClick();
				 break;
			default:
				break;
		     }	
		}
	   }
	
	protected void assignViewReferencesFromRoot(View root)
	{
		titleText = (TextView)root.findViewById(R.id.fragment_market_code_content_title_text);
		purchaseVehicleButton =	(Button)root.findViewById(R.id.fragment_market_code_content_single_vehicle_purchase);
		purchaseCategoryButton = (Button)root.findViewById(R.id.fragment_market_code_content_all_vehicles_purchase);
		exclusivePurchaseCategoryButton = (Button)root.findViewById(R.id.fragment_market_code_content_all_vehicles_exclusive_purchase);
		vehicleInstalledButton = (Button)root.findViewById(R.id.fragment_market_code_content_single_vehicle_installed);
		everythingInstalledButton =	(Button)root.findViewById(R.id.fragment_market_code_content_all_vehicles_installed_button);
		purchaseWarningText = (TextView)root.findViewById(R.id.fragment_market_code_content_purchase_warning_text);
		itemsList = (ListView)root.findViewById(R.id.fragment_market_code_content_list_items);
		freeVehicleButton =(Button)root.findViewById(R.id.fragment_market_code_content_free);
		// The two installed buttons get no listener, so they only display state.
		purchaseVehicleButton.setOnClickListener(this);
		freeVehicleButton.setOnClickListener(this);
		purchaseCategoryButton.setOnClickListener(this);
	    exclusivePurchaseCategoryButton.setOnClickListener(this);
	    }
	
    protected void setTitle(int titleStringId) {
    	// A zero resource id means no title, so the current text is kept.
    	if (titleText != null && titleStringId != 0)
    	{
    		titleText.setText(titleStringId);
    	}
	}
    
    /**
     * Support level and warning come first. Then, for category 2 while the catalog reports the
     * category not fully owned, the available products are loaded and a free record is saved
     * before the buttons are laid out; this repeats on every call until ownership changes. The
     * button layout is chosen by the first matching condition in the chain below.
     */
    protected void setUIStateFromAvailableProducts(ProductsAvailable products, int productCategoryCode) {
    	SupportLevel supportLevel = categorySupportLevel(getCurrentlySelectedVehicleFromDomain(), productCategoryCode);
    	setPurchaseWarningVisibility(supportLevel, productCategoryCode);
    	catalog = productManager.getProductCatalog();
        if(!catalog.doesUserOwnCategoryCompletely(productCategoryCode))
        {
          if (productCategoryCode==2)
           {  
        	  currentAvailableProducts = productManager.getProductCatalog().getAvailableProductsForVehicle(
      	              getPermanentVehicleIdForSelectedVehicle(),productCategoryCode);
        	  SaveProductToServiceNode saveFreeProductToServiceObject=new SaveProductToServiceNode();
        	  ProductID="CP9599-03";
        	  saveFreeProductToServiceObject.executeWork();        	  
            }  
            
        }
    	
    	
        // if we don't support use category or it is unnecessary for other purposes, remove  all purchase buttons and leave only the list
    	if (supportLevel == SupportLevel.UNSUPPORTED || supportLevel == SupportLevel.UNNECESSARY)
    	{
    		// Arguments are freeVehicle, areNotAllInstalled, showVehicle, showCategory,
    		// showCategoryExclusive; a false second argument hides every purchase and installed
    		// button.
    		setButtonVisibility(false,false,false,false,false);
    	}
        // if we have no products, or none are available, set it up to show that
    	else if (products == null || !products.areAnyProductsAvailable())
    	{
    		// With only the second argument true, setButtonVisibility reaches its last inner
    		// branch and shows just the everything-installed button.
    		setButtonVisibility(false,true,false,false,false);
    	}
    	else if (products.areAllAndSpecificProductsAvailable())
    	{
    		// Each cost string is formatted into its button label by assembleFullButtonString.
    		setVehicleButtonPrice(R.string.SID_BUTTON_THIS_VEHICLE, products.getSpecificProduct().getCost());
    		setCategoryButtonPrice(R.string.SID_BUTTON_ALL_VEHICLES, products.getAllProduct().getCost());
    		setButtonVisibility(false,true,true,true,false);
    	}
    	else if (products.areFreeProductsAvailable())
    	{
    		// Free products get an empty price; the flags select the branch that shows the free
    		// button next to the all-vehicles button.
    		setVehicleButtonPrice(R.string.SID_BUTTON_FREE_VEHICLE, "");
    		setCategoryButtonPrice(R.string.SID_BUTTON_ALL_VEHICLES, products.getAllProduct().getCost());
    		setButtonVisibility(true,true,false,true,false);
    	}
    	else if (products.areUpgradeAndSpecificProductsAvailable())
    	{
    		setVehicleButtonPrice(R.string.SID_BUTTON_THIS_VEHICLE, products.getSpecificProduct().getCost());
    		setCategoryButtonPrice(R.string.SID_BUTTON_ALL_VEHICLES, products.getUpgradeProduct().getCost());
    		setButtonVisibility(false,true,true,true,false);
    	}
    	else if (products.isUpgradeAvailable())
    	{
    		setCategoryButtonPrice(R.string.SID_BUTTON_ALL_VEHICLES, products.getUpgradeProduct().getCost());
    		// An exclusive upgrade leaves only the exclusive category button visible; otherwise
    		// the category button and the vehicle-installed button show.
    		if (products.isUpgradeExclusive()) {
    			setButtonVisibility(false,true,false,true,true);
    		}
    		else {
    			setButtonVisibility(false,true,false,true,false);
    		}
		}
    	else
    	{
    		setButtonVisibility(false,true,false,false,false);
    	}
    }
    
    // determines whether or not a product category is supported
    SupportLevel categorySupportLevel(Vehicle vehicle, int productCode)
    {
    	SupportLevel retval = SupportLevel.UNKNOWN;
    	if (vehicle != null)
    	{
    	   if (productCode == -1)
    	   {
    		   retval = SupportLevel.SUPPORTED;
    	   }
    	   else if (productCode == 3)
    	   {
    		   try {
				VehiclePurchasingInfo vehicleInfo = new VehiclePurchasingInfo();
				// Available with singleCode true gives SUPPORTED, available with singleCode false
				// gives PARTIAL, and not available gives UNSUPPORTED.
				retval = vehicleInfo.getIdentifixAvailable() ? singleCode ? SupportLevel.SUPPORTED : SupportLevel.PARTIAL : SupportLevel.UNSUPPORTED;
				} catch (LeoException e) {	}

    	   }
    	   else if (productCode == 2) {
				
    		   try {
        		   VehiclePurchasingInfo vehicleInfo = new VehiclePurchasingInfo();
        		   ModuleList cachedList = vehicleInfo.getModulesAvailable();
        		   // If the category is missing from the cached modules, a user who already owns
        		   // any of it gets UNNECESSARY, which hides all buttons; anyone else gets
        		   // PARTIAL.
        		   retval = hasCategoryInModules(productCode, modulesFromModuleList(cachedList)) ? SupportLevel.SUPPORTED : productManager.getProductCatalog().doesUserOwnAnyOfCategory(productCode) ? SupportLevel.UNNECESSARY :SupportLevel.PARTIAL;
    		   } catch (LeoException e) {}
			} 
    	   else {
    		   
    		   if (vehicle.getModulesHaveBeenRead())
    		   {
    			   retval = hasCategoryInModules(productCode, vehicle.getModules()) ? SupportLevel.SUPPORTED : SupportLevel.UNSUPPORTED;
    		   }
    		   else {
    	    	   try {
    	    		   VehiclePurchasingInfo vehicleInfo = new VehiclePurchasingInfo();
    	    		   ModuleList cachedList = vehicleInfo.getModulesAvailable();
    	    		   retval = hasCategoryInModules(productCode, modulesFromModuleList(cachedList)) ? SupportLevel.UNKNOWN: SupportLevel.UNSUPPORTED;
    	    		   } catch (LeoException e) {}
    		   }
    	   }
    	}
    	return retval;
    }
    
    protected void setVehicleButtonPrice(int vehicleStringId, String price)
    {
    	// Skipped when the view is not bound or no label id is given.
    	if (purchaseVehicleButton != null && vehicleStringId != 0)
    	{
    		String fullString = assembleFullButtonString(vehicleStringId, price);
    		purchaseVehicleButton.setText(fullString);
    	}
    }
    
    protected void setCategoryButtonPrice(int categoryStringId, String price)
    {
    	// Both category buttons get the same label; setButtonVisibility shows at most one of them
    	// at a time.
    	if (categoryStringId != 0)
    	{
    		String fullString = assembleFullButtonString(categoryStringId, price);
    		if (purchaseCategoryButton != null)
    		{
    			purchaseCategoryButton.setText(fullString);
    		}
    		if (exclusivePurchaseCategoryButton != null)
    		{
    			exclusivePurchaseCategoryButton.setText(fullString);
    		}
    	}
    }
    
    /**
     * The resource string is used as a format pattern with the cost as its single argument, and a
     * null cost is formatted as an empty string; String.format ignores the argument if the pattern
     * has no placeholder.
     */
    protected String assembleFullButtonString(int idToGet, String cost)
    {
    	String stringToReturn = getResources().getString(idToGet);
		if (cost != null)
		{
			stringToReturn = String.format(stringToReturn, cost);
		}
		else {
			stringToReturn = String.format(stringToReturn, "");
		}
		return stringToReturn;
    }
    
    protected void setButtonVisibility(boolean freeVehicle, boolean areNotAllInstalled, boolean showVehicle, boolean showCategory, boolean showCategoryExclusive)
    {
    	// This flag only decides whether some branches force the single-vehicle button to GONE;
    	// when it is true those branches leave the button's visibility alone, except the first,
    	// which makes it visible.
    	boolean showVehicleDefault = AppConstants.SELECTEDBRAND == Brand.USCAN; // true by default only for UScan
        if(AppConstants.SELECTEDBRAND == Brand.BOSCH)
        {
		  showVehicleDefault=true;
        }
    	if (areNotAllInstalled)
    	{
    		if (showVehicle && showCategory)
    		{
    			purchaseVehicleButton.setVisibility(View.VISIBLE);
    			purchaseCategoryButton.setVisibility(View.VISIBLE);
    			exclusivePurchaseCategoryButton.setVisibility(View.GONE);
    			vehicleInstalledButton.setVisibility(View.GONE);
    			// INVISIBLE keeps the button's layout space, while GONE removes it.
    			everythingInstalledButton.setVisibility(View.INVISIBLE);
    			freeVehicleButton.setVisibility(View.GONE);
    			if (!showVehicleDefault)
    			{
        			purchaseVehicleButton.setVisibility(View.GONE);
    			}
    		}
    		else if(freeVehicle && showCategory){
    			freeVehicleButton.setVisibility(View.VISIBLE);
    			purchaseCategoryButton.setVisibility(View.VISIBLE);
    			exclusivePurchaseCategoryButton.setVisibility(View.GONE);
    			vehicleInstalledButton.setVisibility(View.GONE);
    			everythingInstalledButton.setVisibility(View.INVISIBLE);
    			if (!showVehicleDefault)
    			{
        			purchaseVehicleButton.setVisibility(View.GONE);
    			}
    		}
    		else if (!showVehicle && showCategory)
    		{
    			purchaseVehicleButton.setVisibility(View.GONE);
    			everythingInstalledButton.setVisibility(View.INVISIBLE);
    			if (showCategoryExclusive) 
    			{
    				vehicleInstalledButton.setVisibility(View.GONE);
        			purchaseCategoryButton.setVisibility(View.GONE);
        			exclusivePurchaseCategoryButton.setVisibility(View.VISIBLE);
    			}
    			else
    			{
        			vehicleInstalledButton.setVisibility(View.VISIBLE);
        			purchaseCategoryButton.setVisibility(View.VISIBLE);
        			exclusivePurchaseCategoryButton.setVisibility(View.GONE);
        			freeVehicleButton.setVisibility(View.GONE);
         		if (!showVehicleDefault)
        			{
            			purchaseVehicleButton.setVisibility(View.GONE);
        			}
    			}
    		}
    		else {
    			// Nothing is left to buy, so only the everything-installed indicator shows.
    			purchaseVehicleButton.setVisibility(View.GONE);
    			purchaseCategoryButton.setVisibility(View.GONE);
    			exclusivePurchaseCategoryButton.setVisibility(View.GONE);
    			vehicleInstalledButton.setVisibility(View.GONE);
    			everythingInstalledButton.setVisibility(View.VISIBLE);
    		}
    	}
    	else {
			// With areNotAllInstalled false, every purchase and installed button is hidden,
			// including the everything-installed one.
			purchaseVehicleButton.setVisibility(View.GONE);
			purchaseCategoryButton.setVisibility(View.GONE);
			exclusivePurchaseCategoryButton.setVisibility(View.GONE);
			vehicleInstalledButton.setVisibility(View.GONE);
			everythingInstalledButton.setVisibility(View.GONE);
		}
    	
    }
    
    /**
     * The first switch sets the warning's visibility and the second chooses its text. For example,
     * PARTIAL with code 5 makes the warning visible, but the second switch sets the id to 0, so
     * the text is cleared.
     */
    private void setPurchaseWarningVisibility(SupportLevel supportLevel, int productCode)
    {
    	int warningString = R.string.SID_MSG_CODECONNECT_MAY_BE_SUPPORTED;
    	switch (supportLevel) 
    	{
    	case SUPPORTED:
    		purchaseWarningText.setVisibility(View.GONE);
    		break;
    	case PARTIAL:
    	case UNKNOWN:
		case UNNECESSARY:
    	case UNSUPPORTED:
    		purchaseWarningText.setVisibility(View.VISIBLE);
    		break;
    	default:
    		break;
    	}
    	
    	switch (supportLevel) 
    	{
    	case UNKNOWN:
    		// UNKNOWN uses a message specific to category 3 and a general product message for
    		// every other code.
    		warningString = productCode == 3 ? R.string.SID_MSG_CODECONNECT_MAY_BE_SUPPORTED : R.string.SID_MSG_PRODUCT_MAY_BE_SUPPORTED;
    		break;
    	case PARTIAL:
    		if(productCode == 2)
    		{
    			warningString = R.string.SID_MSG_POWERTRAIN_UNSUPPORTED;
    		}
    		else if (productCode == 3)
    		{
    			warningString = R.string.SID_MSG_CODECONNECT_MAY_BE_SUPPORTED;
    		}
    		else {
    			warningString = 0;
    		}
    		break;
    	case UNNECESSARY:
    		if(productCode == 2)
    		{
    			warningString = R.string.SID_MSG_POWERTRAIN_UNSUPPORTED_DATA_ENABLED;
    		}
    		else {
    			warningString = 0;
    		}
    		break;
    	case UNSUPPORTED:
    		warningString = R.string.SID_MSG_PRODUCT_UNSUPPORTED;
    		break;
    	default:
    		warningString = 0;
    		break;
    	}
		// Zero stands for no message; passing it to setText(int) would fail the resource lookup,
		// so the text is emptied instead.
		if(warningString != 0) 
		{
			purchaseWarningText.setText(warningString);
		}
		else {
			purchaseWarningText.setText("");
		}
    }
    
    /**
     * Turns a typed array resource into strings and shows them in the list using the market
     * element row layout.
     */
    protected void setListViewAdapterFromArrayResourceId(int arrayResId) {
		if(itemsList != null && arrayResId != 0)
		{
			String[] arrayFromResource = UScanConvert.convertTypedArrayToStringArray(getResources(), arrayResId);
			MarketDescriptionListAdapter adapter = new MarketDescriptionListAdapter(getActivity(),R.layout.list_item_market_element,arrayFromResource);
			itemsList.setAdapter(adapter);
		}
	}
    
    protected Vehicle getCurrentlySelectedVehicleFromDomain()
    {
    	Vehicle retval = null;
    	// A vehicle is returned only when the domain's result state is true; otherwise this
    	// returns null even if data exists.
    	VehicleProfileDataDomain dataDomain = (VehicleProfileDataDomain) domainDataManager.getDataDomain(getDataDomainKey());
    	VehicleProfileDataDomain.Data data = dataDomain.getData();
    	boolean result = dataDomain.getResultState();
    	retval = (result == true) ? data.getSelectedVehicle() : null;
    	return retval;
    }
    
    protected int getPermanentVehicleIdForSelectedVehicle() {
    	Vehicle selectedVehicle = getCurrentlySelectedVehicleFromDomain();
    	// Returns -1 when no vehicle is selected; that value ends up as the string "-1" in
    	// purchase requests and free records.
    	return (selectedVehicle != null) ? selectedVehicle.getDataBlock().getPermanentVehicleID() : -1;
    }
    
    protected String getVehicleDisplayStringForSelectedVehicle()
    {
    	String vehicleString = null;
    	Vehicle selectedVehicle = getCurrentlySelectedVehicleFromDomain();

    		vehicleString = (selectedVehicle != null) ? selectedVehicle.getYearMakeModel() : null;
    	
    	return vehicleString;
    }
    
    /**
     * Converts each module list entry; a LeoException propagates to categorySupportLevel, which
     * catches it and keeps its current result.
     */
    private Collection<VehicleModuleXRef> modulesFromModuleList(ModuleList list) throws LeoException
    {
    	Collection<VehicleModuleXRef> retval = new ArrayList<VehicleModuleXRef>();
    	for (ModuleListEntry nextEntry : list.getModuleList())
    	{
    		retval.add(VehicleModuleXRef.createFromModuleListEntry(nextEntry));
    	}
    	return retval;
    }
    
    /**
     * Linear scan that stops at the first module whose product category matches; an empty
     * collection gives false.
     */
    private boolean hasCategoryInModules(int categoryCode, Collection<VehicleModuleXRef> modules)
    {
    	boolean retval = false;
    	for (VehicleModuleXRef module : modules) {
    		if (module.getModule().getProductCategoryCode() == categoryCode)
    		{
    			retval = true;
    			break;
    		}
		}
    	return retval;
    }
    
    /**
     * Returns null when the fragment is detached or hosted by another activity type, and every
     * caller then skips the purchase.
     */
    protected ProductPurchaseActivityBase getProductActivity() {
		ProductPurchaseActivityBase retval = null;
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof ProductPurchaseActivityBase)
		{
			retval = (ProductPurchaseActivityBase)activity;
		}
		return retval;
	}
    
    /**
     * Needs both the available products and a vehicle-specific product, and sends the vehicle's
     * permanent id as a string.
     */
    protected void onPurchaseSingleVehicleClick()
    {
    	if (currentAvailableProducts != null)
    	{
    		ProductDescription product = currentAvailableProducts.getSpecificProduct();
    		if (product != null)
    		{
    			ProductPurchaseActivityBase activity = getProductActivity();
    			if (activity != null)
    			{
    				activity.requestPurchaseProduct(product, Integer.toString(getPermanentVehicleIdForSelectedVehicle()), getVehicleDisplayStringForSelectedVehicle());
    			}
    		}
    	}
    }
    
    
   /**
    * Sets the product id the node reads, then runs it synchronously; any exception is only logged.
    */
   protected void onFreeVehicleClick()
   {
	     try {
	    SaveProductToServiceNode saveFreeProductToServiceObject=new SaveProductToServiceNode();
	    ProductID="CP9599-04F";
	    saveFreeProductToServiceObject.executeWork();
	    
   	   } 
	   catch (Exception e) {
		Log.e("", "In-app billing error: Failed to parse purchase data.   "+e);
	   }
   	
   	
   }
    
    /**
	 * Hook for dispatching a workflow result; does nothing here.
	 * @param result the workflow result
	 */
	protected void dispatchResultToDelegates(WorkflowResult result) {

	}
    
	 /**
	  * The nested node has its own method with this name, so the unqualified call inside
	  * executeWork resolves to the node's PurchaseProductOperation id, not this one.
	  */
	 public  int getServiceOperationId()
	    {
	    	return GetAllPurchasedProductsOperation.getId();
	    }
	 
	
    /**
     * Passes "ALL" as the vehicle id because the purchase covers every vehicle.
     */
    protected void onPurchaseAllVehiclesClick()
    {
    	if (currentAvailableProducts != null)
    	{
    		ProductDescription product = currentAvailableProducts.getAllProduct();
    		if (product == null)
    		{
    			product = currentAvailableProducts.getUpgradeProduct();
    		}
    		if (product != null)
    		{
    			ProductPurchaseActivityBase activity = getProductActivity();
    			if (activity != null)
    			{
    				activity.requestPurchaseProduct(product, "ALL", getVehicleDisplayStringForSelectedVehicle());
    			}
    		}
    	}
    }
    
    /**
     * Every delegate callback and onResume route through this method, so view refreshes depend on
     * what is placed here.
     */
    protected void configureViewFromProductState() {
    		
	}
    
    

/**
 * Inner, non-static class, so it reads and writes the fragment's fields directly. executeWork
 * builds a zero-price ProductRecord for the current ProductID. It then either adds the record to
 * the catalog locally or sends it through WebClientManager with this node as the callback, in
 * which case notify completes the purchase.
 */
protected class SaveProductToServiceNode extends ServiceDelegateWorkflowNode
	
  {
 
	@Override
	public void executeWork() {
		// The free-purchase dialog is shown before the record is built, and only when an activity
		// of the right type hosts the fragment.
		purchaseActivityBase=getProductActivity();
		if (purchaseActivityBase!=null)
				purchaseActivityBase.freeProductPurchaseDialog();
		
		resultPurchasedProductRecord = new ProductRecord();
		preferencesStore=SharedPreferencesStore.getStore(ctx);
		webClientManager=WebClientManager.getManager(ctx);
		Vehicle selectedVehicle = getCurrentlySelectedVehicleFromDomain();
        vehicleId=getPermanentVehicleIdForSelectedVehicle();
        
	    // The current time formatted to the second is used as the transaction id.
	    String transactionId=DateUtils.onDateFormate("yyyy-MM-dd HH:mm:ss");
	    String purchaseDate=DateUtils.onDateFormate("MM-dd-yyyy");
	    Log.e("", "In-app billing free item: "+transactionId+"   "+purchaseDate);
	    String serialNumber= preferencesStore.getActiveDeviceSerialNumber();
	    int brand= preferencesStore.getActiveDeviceBrand();
	    String[] stringarray=getResources().getStringArray(R.array.brand_array);
	    // Turns the stored brand number into a zero-based array index, clamping values below 1 to
	    // 0; for example, brand 3 gives index 2 and brand 0 gives index 0. The result is only used
	    // in the log line.
	    int activedevice=brand-1;
	    if(activedevice<0)
	    {
	    	activedevice=0;
	    }
	    Log.e("", "In-app billing free item: "+serialNumber+"   "+stringarray[activedevice]);
	    
		// A free record carries fixed values: price "0", locale USD and a Google id of "N/A".
		resultPurchasedProductRecord.setGoogleID("N/A");
		resultPurchasedProductRecord.setPrice("0");
		resultPurchasedProductRecord.setPriceLocale("USD");
		resultPurchasedProductRecord.setProductID(ProductID);
		resultPurchasedProductRecord.setPurchaseDate(purchaseDate);
		resultPurchasedProductRecord.setTransactionID(transactionId);
		resultPurchasedProductRecord.setVehicleID("" + vehicleId);
		resultPurchasedProductRecord.setVciSerial("123456");
		// The record needs a selected vehicle to be present at this point.
		resultPurchasedProductRecord.setVehicleDisplayMakeModel(selectedVehicle.getYearMakeModel());
		
		// The offset defaults to 6 and is replaced by 1, 17 or 20 for three other brand constants.
		int offset = 6;
		if (AppConstants.SELECTEDBRAND == Brand.WELVAVAN)
		{
			offset = 1;
		}
		else if (AppConstants.SELECTEDBRAND == Brand.BOSCH)
		{
			offset = 17;
		}
		else if (AppConstants.SELECTEDBRAND == Brand.ALLSTATE)
		{
			offset = 20;
		}
		resultPurchasedProductRecord.setVciBrandByteOffset(offset);
       // The entity is built with the stored product user id before the branch, but only the
       // remote path sends it.
       AppStorePurchase record = ProductWorkflowUtils.convertPurchaseModelToEntity(resultPurchasedProductRecord, preferencesStore.getProductUserId());
       // non-UScan brands record the powertrain product locally without contacting the service
       if((ProductID.equals("CP9599-03"))&&(AppConstants.SELECTEDBRAND != Brand.USCAN))
		 {        
     		
     		catalog.addFreePurchaseProduct(resultPurchasedProductRecord);
          	catalog.isCurrentActiveDeviceWhiteListed();
          				
          	if(purchaseActivityBase!=null)
    			purchaseActivityBase.productPurchaseAttemptComplete(true);
    		// Posted to the UI thread; the flags show only the everything-installed button.
    		getActivity().runOnUiThread(new Runnable() 
        	  {
	           @Override
			   public void run() 
	           {
	             setButtonVisibility(false, true, false, false, false);                                      
	           }
      
         });
    		dispatchResultToDelegates(WorkflowResult.Success);
		 } 
       else
       {
		// Passing this node as the callback routes the service result to notify below.
		webClientManager.execute(getServiceOperationId(), record, this);
        }
  
 }
	@Override
	public int getServiceOperationId() {

		return PurchaseProductOperation.getId();
	}
	@Override
	public void notify(ServiceOperationResult<?> result) {
		// On completion the returned User id is stored, the record is added to the catalog, and
		// the flags show the category button and the vehicle-installed button.
		if (result.getResultState() == ServiceOperationResult.ResultState.Completed)
		{
			
			User user=(User) result.getData();
		     String userId=user.getUserId();
		   
			// save the user id for interactions with the web service
		     preferencesStore.setProductUserId(userId);
		     
		     
		     catalog.addFreePurchaseProduct(resultPurchasedProductRecord);
	        	catalog.isCurrentActiveDeviceWhiteListed();
	        	
	        	 if(purchaseActivityBase!=null)
	        		purchaseActivityBase.productPurchaseAttemptComplete(true);
	        	 
	        	 
	        	getActivity().runOnUiThread(new Runnable() 
	        	  {
		           @Override
				public void run() 
		           {
		             setButtonVisibility(false, true, false, true, false);                                      
		           }
	      
	         });
	        	dispatchResultToDelegates(WorkflowResult.Success);
	        	
	        	} else 
	        	{
					// On any other result, a later purchase sync is scheduled and the activity is
					// told the attempt failed; the record is not added to the catalog.
					SyncPurchasesAlarmHandler.scheduleSyncPurchasesAlarm(ctx);
					 if(purchaseActivityBase!=null)
						purchaseActivityBase.productPurchaseAttemptComplete(false);
					 dispatchResultToDelegates(WorkflowResult.Success);
	        	}
		 
	}
	  }
 /**
  * SUPPORTED hides the warning; UNSUPPORTED and UNNECESSARY show it and hide all purchase buttons;
  * PARTIAL and UNKNOWN show it but keep purchases available.
  */
 enum SupportLevel
 {
	 SUPPORTED,
	 UNSUPPORTED,
	 UNKNOWN,
	 PARTIAL,
	 UNNECESSARY
 }

}
