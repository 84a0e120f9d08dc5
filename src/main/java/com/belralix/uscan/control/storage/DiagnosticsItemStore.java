/*
 * Keeps the local ORMLite tables for diagnostics items, their categories and vehicle modules, and
 * wraps item queries so callers get null or an empty list instead of a SQLException. One
 * process-wide instance is built on first request from the application context. Building it opens
 * the shared database helper and fetches the three DAOs that the other methods use. The two
 * synchronize methods seed fixed category and module rows through insert-or-update helpers, so
 * they can be run repeatedly without duplicating rows. Child items come either from the parent's
 * foreign collection or from a parent_id query.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.LazyForeignCollection;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belralix.leolibrary.common.LeoVehicleModule;
import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsItemAttribute;
import com.belralix.uscan.model.DiagnosticsItemCategory;
import com.belralix.uscan.model.DiagnosticsItemCategory.CategoryDataType;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.DiagnosticsItemUpgradeInfo;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.model.GenericPair;
import com.belralix.uscan.model.Vehicle;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents the data access layer for the diagnostics items 
 * entities. It does not executed any networks requests.
 **/
public class DiagnosticsItemStore {
	
	/**
	 * Ids of item-level categories; synchronizeDiagnosticsCategoryTable seeds all but
	 * DI_CAT_KEY_UNKNOWN with data type DiagnosticsItem, which makes them Item categories.
	 */
	public static final String DI_CAT_KEY_GENERAL = "DI_GENERAL";
	public static final String DI_CAT_KEY_READCODES = "DI_READCODES";
	public static final String DI_CAT_KEY_ERASECODES = "DI_ERASECODES";
	public static final String DI_CAT_KEY_IM = "DI_IM";
	public static final String DI_CAT_KEY_OEM = "DI_OEM";
	public static final String DI_CAT_KEY_GENERIC = "DI_GENERIC";
	public static final String DI_CAT_KEY_DISCOVERMODULES = "DI_DISCOVERMODULES";
	public static final String DI_CAT_KEY_QUICKCHECK = "DI_QUICKCHECK";
	public static final String 	DI_CAT_KEY_IM_SUMMARY = 	"DI_IM_SUMMARY";
	public static final String 	DI_CAT_KEY_MILSTATE = 	"DI_CAT_KEY_MILSTATE";
	public static final String 	DI_CAT_KEY_UNKNOWN = "DI_CAT_KEY_UNKNOWN";
	
	/**
	 * Ids of attribute categories; the seeded ones get a String, Int or Boolean data type, which
	 * makes them Attribute categories.
	 */
	public static final String ATTR_KEY_CD_MODULEDISPLAY = "CD_MODULEDISPLAY";
	public static final String ATTR_KEY_CD_FAILUREREASON = 	"CD_FAILUREREASON";
	public static final String ATTR_KEY_CD_MODULE = 	"CD_MODULE";
	public static final String  ATTR_KEY_CD_CODETYPEDISPLAY = "CD_CODETYPEDISPLAY";
	public static final String ATTR_KEY_CD_CODETYPE = "CD_CODETYPE";
	public static final String ATTR_KEY_GENERICCOUNT = "GENERICCOUNT";
	public static final String ATTR_KEY_OEMCOUNT = "OEMCOUNT";
	
	public static final String ATTR_KEY_IM_MILSTATE = "IM_MILSTATE";
	public static final String ATTR_KEY_IM_EMISSION = "IM_EMISSION";
	public static final String ATTR_KEY_IM_COMPLETECOUNT = "IM_COMPLETECOUNT";
	public static final String ATTR_KEY_IM_INCOMPLETECOUNT = "IM_INCOMPLETECOUNT";
	public static final String ATTR_KEY_IM_NOTAVAILCOUNT = "IM_NOTAVAILCOUNT";
	public static final String ATTR_KEY_UNKNOWN = "UNKNOWN";
	
	public static final int SEVERITY_MINOR = 1;
	public static final int SEVERITY_MAJOR = 2;
	public static final int SEVERITY_CRITICAL = 3;
	
	public static final String UI_KEY_NORMAL = "NORMAL";
	public static final String UI_KEY_BOLD = "BOLD";
	
	/**
	 * Single shared instance, created lazily under the class lock in getDiagnosticsItemStore.
	 */
	private static DiagnosticsItemStore oSingleton;
	/**
	 * Owns the database connection; the DAOs below are fetched from it and have to be fetched
	 * again whenever it is replaced, as openConnection does.
	 */
	private UScanOrmLiteDatabaseHelper databaseHelper;
	private DiagnosticsItemDao itemsDao;
	private Dao<DiagnosticsItemCategory, String> categoryDao;
	private Dao<DiagnosticsModule, String> moduleDao;

    public interface DiagnosticsItemAttributeDao extends Dao<DiagnosticsItemAttribute, Integer> {
        public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem parentItem) throws SQLException;
    }

    /**
     * Item DAO with extra lookups by item and by vehicle; declaring create for attributes here
     * lets the store write attribute rows through the same DAO that handles items.
     */
    public interface DiagnosticsItemDao extends Dao<DiagnosticsItem, Integer>{
        public List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(Vehicle vehicle) throws SQLException;

        public DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem item) throws SQLException;

        public List<DiagnosticsItemPID> getPIDs(DiagnosticsItem parent) throws SQLException;

        public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem parentItem) throws SQLException;

        public int create(final DiagnosticsItemAttribute attribute) throws SQLException;
    }

	/**
	 * Builds the store over an already available helper and fetches the DAOs at once;
	 * getDiagnosticsItemStore uses the Context constructor instead.
	 */
	private DiagnosticsItemStore(UScanOrmLiteDatabaseHelper dbHelper){
		databaseHelper = dbHelper;
		createDaos();
	}
	
	/**
	 * This method retrieves an instance of the <code>DiagnosticsItemStore</code> that is associated
	 * with a singleton SQLite database.
	 * 
	 * @param context the context calling this method
	 * @return  a singleton instance of the <code>DiagnosticsItemStore</code>
	 */
	public static synchronized DiagnosticsItemStore getDiagnosticsItemStore(Context context){
		// Passing the application context rather than the caller means the long-lived singleton
		// holds no reference to the caller; later calls return the same instance whatever context
		// they pass.
		if (oSingleton == null){
			oSingleton = new DiagnosticsItemStore(context.getApplicationContext());
		}
		
		return oSingleton;
	}

	/**
	 * Synchronizes the <code>DiagnosticsItemCategory</code> table with some hardcoded
	 * values so that the program does not attempt to dynamically create them.
	 */
	public void synchronizeDiagnosticsCategoryTable(){

		// Maps each category id to its data type and the string resource id of its description,
		// with 0 where no description is set.
		Map<String, GenericPair<CategoryDataType, Integer>> categoryMap = new HashMap<String, GenericPair<CategoryDataType, Integer>>();
		
		// Initialize some convenience objects for short hand notation
		GenericPair<CategoryDataType, Integer> catString = new GenericPair<DiagnosticsItemCategory.CategoryDataType, Integer>(
				CategoryDataType.String, 0);
		GenericPair<CategoryDataType, Integer> catInt = new GenericPair<DiagnosticsItemCategory.CategoryDataType, Integer>(
				CategoryDataType.Int, 0);
		GenericPair<CategoryDataType, Integer> catBoolean = new GenericPair<DiagnosticsItemCategory.CategoryDataType, Integer>(
				CategoryDataType.Boolean, 0);

		// Add DiagnosticsItem categories
		categoryMap.put(DI_CAT_KEY_IM,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));
		// Of the item categories, only this one, DI_CAT_KEY_GENERIC, DI_CAT_KEY_MILSTATE and
		// DI_CAT_KEY_IM_SUMMARY get a description string; the others keep 0.
		categoryMap.put(DI_CAT_KEY_OEM,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, R.string.SID_MSG_OEM_CODES_DEFINITION));
		categoryMap.put(DI_CAT_KEY_GENERIC,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, R.string.SID_MSG_GENERIC_CODES_DEFINITION));
		categoryMap.put(DI_CAT_KEY_MILSTATE,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, R.string.SID_MSG_MIL_STATUS_DEFINTION));
		categoryMap.put(DI_CAT_KEY_QUICKCHECK,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));
		categoryMap.put(DI_CAT_KEY_READCODES,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));
		categoryMap.put(DI_CAT_KEY_ERASECODES,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));
		categoryMap.put(DI_CAT_KEY_DISCOVERMODULES,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));
		categoryMap.put(DI_CAT_KEY_IM_SUMMARY,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, R.string.SID_MSG_MONITORS_DEFINITION));
		categoryMap.put(DI_CAT_KEY_GENERAL,  new GenericPair<CategoryDataType, Integer>(
				CategoryDataType.DiagnosticsItem, 0));

		// Add DiagnosticsItemAttribute categories
		categoryMap.put(ATTR_KEY_OEMCOUNT, catInt);
		// Attribute entries reuse the three shared pairs, which the loop below only reads, so one
		// pair can back many keys.
		categoryMap.put(ATTR_KEY_GENERICCOUNT, catInt);
		categoryMap.put(ATTR_KEY_CD_MODULEDISPLAY, catString);
		categoryMap.put(ATTR_KEY_CD_MODULE, catString);
		categoryMap.put(ATTR_KEY_CD_FAILUREREASON, catString);
		categoryMap.put(ATTR_KEY_CD_CODETYPEDISPLAY, catString);
		categoryMap.put(ATTR_KEY_CD_CODETYPE, catString);
		categoryMap.put(ATTR_KEY_IM_MILSTATE, catBoolean);
		categoryMap.put(ATTR_KEY_IM_EMISSION, catString);
		categoryMap.put(ATTR_KEY_IM_COMPLETECOUNT, catInt);
		categoryMap.put(ATTR_KEY_IM_INCOMPLETECOUNT, catInt);
		categoryMap.put(ATTR_KEY_IM_NOTAVAILCOUNT, catInt);
		
		// Insert or update each category
		for (Map.Entry<String, GenericPair<CategoryDataType, Integer>> pair : categoryMap.entrySet()){
			final String label = pair.getKey();
			// Any data type other than DiagnosticsItem marks an Attribute category; for example
			// ATTR_KEY_IM_MILSTATE maps to Boolean and becomes an Attribute with description 0,
			// while DI_CAT_KEY_OEM becomes an Item carrying its description resource.
			final DiagnosticsItemCategory.CategoryType categoryType = (pair.getValue().getVal1() != CategoryDataType.DiagnosticsItem ? DiagnosticsItemCategory.CategoryType.Attribute : DiagnosticsItemCategory.CategoryType.Item);
			final GenericPair<CategoryDataType, Integer> value = pair.getValue();
			
			// HashMap order is unspecified, but each upsert stands alone, so the order does not
			// change the result, and a failed save does not stop the loop.
			DiagnosticsItemCategory item = new DiagnosticsItemCategory(label, (value.getVal2()).intValue(), categoryType,value.getVal1());
			
			// Add or update the category
			saveCategory(item);
		}
	}
	
	/**
	 * Synchronizes the <code>DiagnosticsModule</code> table with some hardcoded
	 * values so that the program does not attempt to dynamically create them.
	 */
	public void synchronizeDiagnosticsModuleTable(){
		// Generate some modules with icons.
		LinkedList<DiagnosticsModule> modulesList = new LinkedList<DiagnosticsModule>();
		
		// Seeds one row per LeoVehicleModule name with its drawable; engine and
		// engine-transmission share the engine icon, the five SRS entries share the airbag icon,
		// and GLOBAL, NA and ALL get 0.
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.ENGINE.toString(), R.drawable.code_icon_engine));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.ENGINE_TRANSMISSION.toString(), R.drawable.code_icon_engine));

		modulesList.add(new DiagnosticsModule(LeoVehicleModule.TRANSMISSION.toString(), R.drawable.code_icon_transmission));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.TRANSFERCASE.toString(), R.drawable.code_icon_transfercase));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.HYBRID.toString(), R.drawable.code_icon_hybrid));
		
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.SRS0.toString(), R.drawable.code_icon_airbag));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.SRS1.toString(), R.drawable.code_icon_airbag));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.SRS2.toString(), R.drawable.code_icon_airbag));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.SRS3.toString(), R.drawable.code_icon_airbag));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.SRS4.toString(), R.drawable.code_icon_airbag));
		
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.ABS.toString(), R.drawable.code_icon_abs));
		
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.GLOBAL.toString(), 0));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.NA.toString(), 0));
		modulesList.add(new DiagnosticsModule(LeoVehicleModule.ALL.toString(), 0));
		
		// Insert or update each module
		for (DiagnosticsModule module : modulesList){
			saveModule(module);
		}
	}
	
	/**
	 * This method will save a <code>DiagnosticsModule</code> object to the database.
	 * @param item object to save
	 * @return <code>true</code> on success; <code>false</code> otherwise
	 */
	private boolean saveModule(DiagnosticsModule item){
		// Upsert by id: an existing row keeps its other columns and takes only the new icon
		// resource id, otherwise the passed object is inserted. Any row count other than 1, or a
		// SQLException, yields false.
		boolean bResult = true;
		
		try{
			DiagnosticsModule existingItem = moduleDao.queryForId(item.getId());
			if (existingItem != null){
				// Save what fields can be merged
				existingItem.setIconResourceId(item.getIconResourceId());
				
				int rowsAffected = moduleDao.update(existingItem);
				if (rowsAffected != 1){
					bResult = false;
				}
			}
			else {
				int rowsAffected = moduleDao.create(item);
				if (rowsAffected != 1){
					bResult = false;
				}
			}
		}
		catch(SQLException sqle){
			bResult = false;
		}			

		return bResult;
	}
	
	/**
	 * Saves a diagnostics category block to the database.
	 * 
	 * @param item object to save
	 * @return <code>true</code> on success; <code>false</code> otherwise
	 */
	private boolean saveCategory(DiagnosticsItemCategory item){
		// Same upsert pattern as saveModule, but a stored category gets the new data type,
		// category type and description resource id copied in before the update, so editing the
		// hard-coded map changes existing rows on the next sync.
		boolean bResult = true;
		
		try{
			DiagnosticsItemCategory existingItem = categoryDao.queryForId(item.getId());
			if (existingItem != null){
				// Save what fields can be merged
				existingItem.setCategoryDataType(item.getCategoryDataType());
				existingItem.setCategoryType(item.getCategoryType());
				existingItem.setDescriptionId(item.getDescriptionId());
				
				int rowsAffected = categoryDao.update(existingItem);
				if (rowsAffected != 1){
					bResult = false;
				}
			}
			else {
				int rowsAffected = categoryDao.create(item);
				if (rowsAffected != 1){
					bResult = false;
				}
			}
		}
		catch(SQLException sqle){
			bResult = false;
		}			

		return bResult;
	}

	/**
	 * With no helper set yet, openConnection always obtains one here and fetches the DAOs.
	 */
	private DiagnosticsItemStore(Context context){
		openConnection(context);
	}
	
	/**
	 * Replaces the helper only when none is set or the current one is closed, then refetches every
	 * DAO so none of them points at the old helper.
	 */
	private void openConnection(Context context){
		if ((databaseHelper == null) || (databaseHelper.isOpen() == false)){
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			
			createDaos();
		}
	}
	
	/**
	 * getDao's generic result is assigned straight to the field types, so the helper must hand
	 * back a DAO implementing DiagnosticsItemDao for DiagnosticsItem or the assignment fails at
	 * run time. A SQLException is rethrown unchecked, so the store cannot be built without its
	 * DAOs.
	 */
	private void createDaos(){
		try {
			itemsDao = databaseHelper.getDao(DiagnosticsItem.class);
			categoryDao = databaseHelper.getDao(DiagnosticsItemCategory.class);
			moduleDao = databaseHelper.getDao(DiagnosticsModule.class);
			
		} catch (SQLException e) {
			// can't recover, so raise an exception
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolves to the attribute overload declared in DiagnosticsItemDao, so attribute rows go
	 * through the item DAO; true only when exactly one row was inserted, false also on
	 * SQLException.
	 */
	public boolean create(DiagnosticsItemAttribute item){
		boolean bSuccess = true;
		try{
			int recordsAffected = itemsDao.create(item);
			bSuccess = recordsAffected == 1;
		}
		catch(SQLException sqle){
			bSuccess = false;
		}
		
		return bSuccess;
	}
	
	/**
	 * True only when one item row was inserted; a SQLException gives false instead of propagating.
	 */
	public boolean create(DiagnosticsItem item){
		boolean bSuccess = true;
		try{
			int recordsAffected = itemsDao.create(item);
			bSuccess = recordsAffected == 1;
		}
		catch(SQLException sqle){
			bSuccess = false;
		}
		
		return bSuccess;
	}

	/**
	 * Reloads the module row by the id held in the item's module reference, so the item must carry
	 * a module; returns null if no row matches or the query fails.
	 */
	public DiagnosticsModule getModuleByItem(DiagnosticsItem item)  {

		DiagnosticsModule module = null;
		try {
			module = moduleDao.queryForId(item.getModule().getId());
		} catch (SQLException e) {
           
		}
		return module;
	}

	/**
	 * Null means either no row with that id or a failed query; callers cannot tell the two apart.
	 */
	public DiagnosticsItem getItemById(int id){
		DiagnosticsItem item = null;

		try {
            item = itemsDao.queryForId(id);
		} catch (SQLException e) {
		}

		return item;
	}

    /**
     * Looks a category up by its string key; null when absent or when the query fails.
     */
    public DiagnosticsItemCategory getCategoryByKey(String key) {
        DiagnosticsItemCategory category = null;

        try {
            category = categoryDao.queryForId(key);
        } catch (SQLException e) {
        }

        return category;
    }

    public DiagnosticsItemUpgradeInfo getUpgradeInfo(DiagnosticsItem item) {
        DiagnosticsItemUpgradeInfo info = null;
        try {
            info = itemsDao.getUpgradeInfo(item);
        } catch (SQLException e) {
        }
        return info;
    }
    /**
     * A failed query gives an empty list, while success returns the DAO's list as is.
     */
    public List<DiagnosticsItemAttribute> getAttributes(DiagnosticsItem parent) {
        List<DiagnosticsItemAttribute> list = null;
        try {
            list = itemsDao.getAttributes(parent);
        } catch (SQLException e) {
            list = new ArrayList<DiagnosticsItemAttribute>();
        }

        return list;
    }
	/**
	 * Prefers the parent's own children collection: a lazy one is walked with its closeable
	 * iterator, closed afterwards to release the database resources it holds, and an eager one is
	 * copied. Only when the parent has no collection are children queried by their parent_id
	 * column; failure prints the stack trace and returns an empty list. The result is never the
	 * parent's collection itself.
	 */
	public List<DiagnosticsItem> getChildren(DiagnosticsItem parent) {

		Collection<DiagnosticsItem> children = parent.getChildren();

		List<DiagnosticsItem> list = null;

		if (children != null) {
			list = new ArrayList<DiagnosticsItem>(children.size());

			if (children instanceof LazyForeignCollection) {
				CloseableIterator<DiagnosticsItem> iterator = ((LazyForeignCollection) children).iterator();
				while (iterator.hasNext()) {
					DiagnosticsItem item = iterator.next();
					list.add(item);
				}
				try {
					iterator.close();
				} catch (SQLException e) {

				}
			} else {
				list.addAll(children);
			}

		} else {
			QueryBuilder<DiagnosticsItem, Integer> queryBuilder = itemsDao
					.queryBuilder();
			try {
				queryBuilder.where().eq("parent_id", parent.getId());
				list = queryBuilder.query();

			} catch (SQLException e) {

				e.printStackTrace();
				list = new ArrayList<DiagnosticsItem>();
			}
		}
		return list;
	}

    /**
     * A SQLException is swallowed and an empty list returned in its place.
     */
    public List<DiagnosticsItemUpgradeInfo> getDiagnosticsUpgradeInformation(
            Vehicle vehicle){
        List<DiagnosticsItemUpgradeInfo> diagnosticsUpgradeInfo = null;
        try {
            diagnosticsUpgradeInfo = itemsDao.getDiagnosticsUpgradeInformation(vehicle);
        } catch (SQLException e) {
            diagnosticsUpgradeInfo = new ArrayList<DiagnosticsItemUpgradeInfo>();
        }

        return diagnosticsUpgradeInfo;
    }

    /**
     * Returns a list of the <code>DiagnosticsItemPID</code>'s associated with the given <code>DiagnosticsItem</code>.
     *
     * @param parent    The <code>DiagnosticsItem</code> PIDs should be retrieved for
     * @return List<DiagnosticsItemPID>   A list of PIDs
     */
    public List<DiagnosticsItemPID> getDiagnosticsPIDs(DiagnosticsItem parent) {
        // Same error handling as getAttributes: an empty list replaces any SQLException.
        List<DiagnosticsItemPID> list = null;
        try {
            list = itemsDao.getPIDs(parent);
        } catch (SQLException e) {
            list = new ArrayList<DiagnosticsItemPID>();
        }

        return list;
	}
}
