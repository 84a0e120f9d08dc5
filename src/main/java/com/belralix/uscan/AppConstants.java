/*
 * Holds build-wide switches and lookup enums. PRODUCT_LICENSE pairs each product with a numeric id
 * and a LICENSE tier, SELECTEDBRAND picks one Brand, and the static final boolean flags are
 * compile-time constants.
 */
package com.belralix.uscan;

public class AppConstants {

	public enum PRODUCT_LICENSE {
		/**
		 * Product ids don't follow declaration order (ABS 0, AIRBAG 1, POWERTRAIN 2, CODECONNECT
		 * 3), so POWERTRAIN's ordinal() is 0 while its id is 2; read the id with getiProductID.
		 */
		LICENSE_POWERTRAIN(2, LICENSE.BASE_FEATURE),
		LICENSE_ABS(0, LICENSE.PURCHASE_REQUIRED),
		LICENSE_AIRBAG(1, LICENSE.PURCHASE_REQUIRED),
		LICENSE_CODECONNECT(3, LICENSE.BASE_FEATURE);

		private int iProductID;
		private LICENSE license;

		private PRODUCT_LICENSE(int iProductID, LICENSE license) {
			this.iProductID = iProductID;
			this.license = license;
		}

		public int getiProductID() {
			return iProductID;
		}

		public LICENSE getLicense() {
			return license;
		}
	}
	
	public enum LICENSE {
		PURCHASE_REQUIRED,
		BASE_FEATURE;
	}
	
	public static final Brand SELECTEDBRAND = Brand.WELVAVAN;
	
	public static final boolean DIAGNOSTICS_LIMITED = false;
	
	public static final boolean COMBINE_CODES = false;
	public static final boolean SHOW_ENGINE_DETAIL = true;
	
	public static final boolean FRIENDLY_CODE_STRINGS = false;
	public static final boolean SHOW_CODE_BADGES = false;
	
	public static final boolean ENABLE_SERVICE_SCHEDULE = false;
	public static final boolean SHOW_SECTION_HEADERS = true;
	
	public static final String HOCKEYAPPID = "YOUR_HOCKEYAPP_ID";
	
    public static String ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    
}
