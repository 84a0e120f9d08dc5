/*
 * Lets the user pick a brand from a list and returns it as the activity's result code, or skips
 * the list for three preset brands. The list is rebuilt in onStart from the service log manager,
 * and a tap reports the chosen brand's byte offset as the result before finishing.
 */
package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.adapter.BrandAdapter;
import com.belralix.uscan.control.manager.ServiceLogManager;
import com.belralix.uscan.control.webclient.entity.VCIBrand;

public class SelectBrandActivity extends UScanActivityBase {
	private ListView brandList;
	private ServiceLogManager logManager;
	private SelectBrandListItemClickListener brandClickListener;
	private VCIBrand[] availableBrands;
	private BrandAdapter brandAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// For these three brands the choice is fixed: the brand id becomes the result and finish()
		// is called, so the isFinishing check below stops the layout from being built.
		if(AppConstants.SELECTEDBRAND == Brand.WELVAVAN || AppConstants.SELECTEDBRAND == Brand.BOSCH || AppConstants.SELECTEDBRAND == Brand.ALLSTATE){
			setResult(AppConstants.SELECTEDBRAND.getiBrandId());
			finish();
		}
		if (isFinishing())
			return;

		setContentView(R.layout.activity_select_brand);

		logManager = ServiceLogManager.getManager(this);
		brandClickListener = new SelectBrandListItemClickListener();
		brandList = (ListView) findViewById(R.id.select_brand_list);
		brandList.setOnItemClickListener(brandClickListener);
	}

	/**
	 * Back is swallowed, so the screen closes only once a result has been set.
	 */
	@Override
	public void onBackPressed() {
		// disable back button
	}

	@Override
	public void onStart() {
		super.onStart();
		// Refetched on every onStart, so the list reflects the brands available each time the
		// screen becomes visible.
		availableBrands = logManager.getAvailableBrands();
		brandAdapter = new BrandAdapter(this, R.layout.list_item_brand,
				availableBrands);
		brandList.setAdapter(brandAdapter);
	}

	private class SelectBrandListItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The position indexes availableBrands directly, which holds because the adapter was
			// built from the same array.
			VCIBrand brand = availableBrands[position];
			setResult(brand.getByteOffset());
			finish();
		}
	}
}
