/*
 * Stores firmware upgrade files as ORMLite rows that move from Pending to Active. saveFile stages
 * a file per type as Pending, reusing an existing pending row of that type. activatePendingFiles
 * later promotes every pending row at once, reports the new version to a
 * FirmwareInformationProvider and deletes the active rows they replace. getActiveFile then serves
 * promoted files by type and name, so a file must be saved and activated before it can be read
 * back.
 */
package com.belralix.uscan.control.storage;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.belralix.uscan.control.interfaces.FirmwareInformationProvider;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

import java.sql.SQLException;
import java.util.List;

public class FirmwareUpgradeFileDaoImpl extends BaseDaoImpl<FirmwareUpgradeFile, Integer> 
implements DeviceStore.FirmwareUpgradeFileDao {
	/**
	 * Column names used in the queries below; they have to match the column names of
	 * FirmwareUpgradeFile.
	 */
	private static String COL_FILE_TYPE = "fileType";
	private static String COL_FILE_STATE = "fileState";
	private static String COL_FILE_NAME = "fileName";
	
	public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource)
		throws SQLException {

		super(connectionSource, FirmwareUpgradeFile.class);
	}

	public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource,
			DatabaseTableConfig<FirmwareUpgradeFile> tableConfig)
					throws SQLException {
		super(connectionSource, tableConfig);
	}

	public FirmwareUpgradeFileDaoImpl(ConnectionSource connectionSource,
			Class<FirmwareUpgradeFile> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	/**
	 * Overwrites the name and data of the first Pending row of this type, or inserts a new Pending
	 * row, so repeated saves of one type reuse one pending row. Returns the row count from update
	 * or create.
	 */
	public int saveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, final String fileName, final byte[] fileData) throws SQLException {
		
		QueryBuilder<FirmwareUpgradeFile, Integer> query = queryBuilder();
		query.where().eq(this.COL_FILE_TYPE, fileType)
					.and().eq(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Pending);
		
		int numResults = 0;
		FirmwareUpgradeFile result = query.queryForFirst();
		if (result != null) {
			result.setFileName(fileName);
			result.setFileData(fileData);
			numResults = update(result);
		}
		else {
			result = new FirmwareUpgradeFile();
			result.setFileType(fileType);
			result.setFileName(fileName);
			result.setFileState(FirmwareUpgradeFile.FirmwareUpgradeFileState.Pending);
			result.setFileData(fileData);
			
			numResults = create(result);
		}
		
		return numResults;
	}
	
	public int activatePendingFiles(FirmwareVersionUpdate version,
			FirmwareInformationProvider provider) throws SQLException {
		int numResults = 0;
		
		FirmwareUpdateInfo.FirmwareVersionInfo versionInfo;
		try {
			// Activation is refused, returning 0, when the version string cannot be parsed or
			// parses to major version 0.
			versionInfo = FirmwareUpdateInfo.versionCompareStringToFirmwareVersionInfo(version.getVersion());
			if (versionInfo.major == 0)
				return numResults;
		} catch (Exception e) {
			// can't update if version number is invalid
			return numResults;
		}

		// figure out what files we need to delete
		QueryBuilder<FirmwareUpgradeFile, Integer> deleteQuery = queryBuilder();
		// Collects the Active rows whose type also has a Pending row; this must run before the
		// update, since afterwards the new files would be Active too and no Pending types would
		// remain. Example: with pending types A and B and active types A, B and C, only the old A
		// and B rows are chosen.
		QueryBuilder<FirmwareUpgradeFile, Integer> pendingTypes = queryBuilder();
		pendingTypes.selectColumns(this.COL_FILE_TYPE).where().eq(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Pending);
		deleteQuery.where().eq(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Active)
					.and().in(this.COL_FILE_TYPE, pendingTypes);
		List<FirmwareUpgradeFile> filesToDelete = deleteQuery.query();
		
		// update our pending files to be active
		UpdateBuilder<FirmwareUpgradeFile, Integer> update = updateBuilder();
		update.updateColumnValue(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Active);
		update.where().eq(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Pending);
		// Promotes every Pending row in one statement; its count is the method's result.
		numResults = update.update();
		
		if (numResults > 0) {
			// Only when something was promoted does the provider get the new major and minor
			// version, file names and force flag, and are the superseded files deleted; with
			// nothing promoted the old active files stay.
			provider.setLatestFirmwareVersionInformation(versionInfo.major, versionInfo.minor, version.getProgflashFileName(), version.getRomFileName(), 2, version.getForceFlash());
			// also delete the old files to free up space
			for (FirmwareUpgradeFile file : filesToDelete) {
				delete(file);
			}
		}
		
		return numResults;
	}

	/**
	 * Returns the first Active row matching type and name, or null; pending files are never
	 * returned.
	 */
	public FirmwareUpgradeFile getActiveFile(FirmwareUpdateInfo.FirmwareUpgradeFileType fileType, final String fileName) throws SQLException {
		QueryBuilder<FirmwareUpgradeFile, Integer> query = queryBuilder();
		query.where().eq(this.COL_FILE_TYPE, fileType)
					.and().eq(this.COL_FILE_STATE, FirmwareUpgradeFile.FirmwareUpgradeFileState.Active)
					.and().eq(this.COL_FILE_NAME, fileName);
		
		FirmwareUpgradeFile result = query.queryForFirst();
		
		return result;
	}
}
