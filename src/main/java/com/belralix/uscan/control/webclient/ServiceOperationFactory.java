package com.belralix.uscan.control.webclient;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.model.GenericTriple;

import java.util.HashMap;
import java.util.Map;

/**
 * Definition and base behavior for a concreate class that provisions
 * base functionality, and concrete service ole requests
 * 
 *
 */
public class ServiceOperationFactory {
	//======================================
	// Private member(s)
	//======================================
	private ServiceOperationInfoProvider mInfoProvider;
	/**
	 * Keyed by each adapter's getOperationId; if two adapters report the same id, the later one
	 * loaded replaces the earlier.
	 */
	private Map<Integer, ServiceOperationAdapter<?, ?>> mServiceAdapterTemplates;
	private Context mContext;
	
	//======================================
	// Public accessor(s)
	//======================================
	/**
	 * Returns the current execution context
	 * @return
	 */
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Returns the values given to this factory
	 * @return
	 */
	public ServiceOperationInfoProvider getInfoProvider() {
		return mInfoProvider;
	}
	
	/**
	 * Returns the loaded type map
	 * @return
	 */
	public Map<Integer, ServiceOperationAdapter<?, ?>> getTemplates() {
		return mServiceAdapterTemplates;
	}
	
	//======================================
	// Public action(s)
	//======================================
	public ServiceOperationAdapter<?,?> createAdapterById(
			final int operationId
			) {
		// Responsible adapter to return
		ServiceOperationAdapter<?,?> responsibleAdapter = null;
		
		// Attempt to retrieve a template for the given operation id
		ServiceOperationAdapter<?,?> template = mServiceAdapterTemplates.get(operationId);
		
		// A template exists
		if(template != null) {
			// Create new adapter
			responsibleAdapter = template.create();
		} else {
			return null;
		}
		
		// Harvest environmental values for creating, and executing the
		// remote operation
		GenericTriple<String,String,String> operationValues = mInfoProvider.getServiceOperationInfo(template.getOperationId());
		// Configure the adapter
		responsibleAdapter.setOperationKey(operationValues.getVal1());
		// The triple is ordered as operation key, base uri, operation uri, matching
		// ServiceOperationInfoProvider.
		responsibleAdapter.setBaseUri(operationValues.getVal2());
		responsibleAdapter.setOperationUri(operationValues.getVal3());
		
		// Callers receive the instance from template.create(), not the stored template.
		return responsibleAdapter;
	}	
	
	//======================================
	// Private method(s)
	//======================================
	private void loadTemplates() {
		// Get the resources available
		final Resources resources = mContext.getResources();
		// Get the list of operations keys
		final String[] operationKeys = 
				resources.
					getStringArray(
							R.array.webclient_list_serviceoperationkeys
							);
		// Get the list of operation adapters
		final String[] operationAdapters = 
				resources.
					getStringArray(
							R.array.webclient_list_serviceoperationadapters
							);
		
		// Index to keep track of the current position during iteration
		int currentPosition = 0;
		// Keys are used only for their count; adapter names are matched by index. A shorter
		// adapter list throws ArrayIndexOutOfBoundsException, which is not caught, and extra
		// adapter names are ignored.
		for(String operationKey : operationKeys) {			
			// A class that cannot be found or instantiated is skipped and logged; a class that
			// is not an adapter throws ClassCastException, which is not caught.
			try {
				// Attempt to load a type from the current adapter name
				Class<?> adapterType = Class.forName(operationAdapters[currentPosition]);
				// Attempt to convert to a readable adapter
				ServiceOperationAdapter<?,?> adapter = 
						(ServiceOperationAdapter<?,?>)
							adapterType.
								newInstance();
				// Store the template
				mServiceAdapterTemplates.put(adapter.getOperationId(), (ServiceOperationAdapter<?,?>)adapter);
			} 
			catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
				Log.e("ServiceOperationFactory", "Unable to load adapter for operation key " + operationKey, e);
			}
			
			// Increment current position
			currentPosition += 1;
		}
	}
	
	//======================================
	// Constructor(s)
	//======================================
	/**
	 * Defines the structure of a webservice factory type that is responsible from
	 * creating specific web service operations
	 * @param context
	 * 		The context used to load the adapter configuration
	 * @param infoProvider
	 * 		Provides the environmental information for each operation
	 */
	public ServiceOperationFactory(Context context, ServiceOperationInfoProvider infoProvider) {
		mContext = context;
		mInfoProvider = infoProvider;
		// The map must exist before loadTemplates fills it.
		mServiceAdapterTemplates = new HashMap<Integer, ServiceOperationAdapter<?,?>>();
		loadTemplates();
	}
}
