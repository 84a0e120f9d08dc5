/*
 * Keeps one process-wide store of product records, backed by an ORMLite DAO keyed by a String id.
 * The first getProductStore call opens the shared database helper and the DAO. Each CRUD method
 * then goes through that DAO and turns a SQLException into a false or null result, while clearing
 * the table goes through the helper.
 */
package com.belralix.uscan.control.storage;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.belralix.uscan.model.ProductRecord;

import java.sql.SQLException;
import java.util.List;

public class ProductStore {
	private static ProductStore oSingleton;

	private UScanOrmLiteDatabaseHelper databaseHelper;
	private Dao<ProductRecord, String> productDao;

	public static synchronized ProductStore getProductStore(Context context) {
		if (oSingleton == null) {
			oSingleton = new ProductStore(context.getApplicationContext());
		}
		return oSingleton;
	}

	private ProductStore(Context context) {
		openConnection(context);
	}

	/**
	 * Reopens only when no helper is held or the held one reports it is closed; a failure to build
	 * the DAO is rethrown unchecked.
	 */
	public void openConnection(Context context) {
		if (databaseHelper == null || !databaseHelper.isOpen()) {
			databaseHelper = UScanOrmLiteDatabaseHelper.getHelper(context);
			try {
				productDao = databaseHelper.getDao(ProductRecord.class);
			} catch (SQLException sqle) {
				throw new RuntimeException(sqle);
			}
		}
	}

	public boolean createProduct(ProductRecord pr) {
		boolean result = true;
		try {
			productDao.create(pr);
		} catch (SQLException sqle) {
			result = false;
		}
		return result;
	}

	public List<ProductRecord> getAllProducts() {
		List<ProductRecord> result = null;
		try {
			result = productDao.queryForAll();
		} catch (SQLException sqle) {
		}
		return result;
	}

	public ProductRecord getProductById(String id) {
		ProductRecord result = null;
		try {
			result = productDao.queryForId(id);
		} catch (SQLException sqle) {
		}
		return result;
	}

	public boolean updateProduct(ProductRecord pr) {
		boolean result = true;
		try {
			productDao.update(pr);
		} catch (SQLException sqle) {
			result = false;
		}
		return result;
	}

	public boolean deleteProduct(ProductRecord pr) {
		boolean result = false;
		try {

			// True only when exactly one row was removed; zero rows or a SQLException both give
			// false.
			if (productDao.delete(pr) == 1) {
				result = true;
			}
		} catch (SQLException sqle) {
		}
		return result;
	}

	public void deleteAllProducts() {
		databaseHelper.clearTableForClass(ProductRecord.class);
	}

}
