/*
 * Supplies firmware image streams to the firmware update code, from stored upgrade files in the
 * device store or from files bundled in the app assets. openFile takes the ROM or RAM hex file
 * name from the update info, then uses its location field to choose the source.
 */
package com.belralix.uscan.control.activity;

import android.support.v4.app.FragmentActivity;

import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.model.FirmwareUpgradeFile;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LocalFileInterfaceFragmentActivity extends FragmentActivity implements FirmwareUpdateInfo.FirmwareFileProvider {
	
	static public final String FirmwareDirectoryName = "firmware";
	
	public InputStream openAssetsFileInput(String folderName, String filename) throws IOException{
		String assetName = null;
		// With a folder the asset path is folder/filename, so firmware and app.hex give
		// firmware/app.hex; a null folder opens the file at the assets root.
		if(folderName != null){
			assetName = folderName + "/" + filename;
		}
		else {
			assetName = filename;
		}
		
		return getAssets().open(assetName);
	}
	
	public void compareFiles(FirmwareUpdateInfo updateInfo, FirmwareUpdateInfo.FirmwareUpgradeFileType fileType){
	}
	
	private byte[] toByteArray(InputStream is) throws IOException{
		byte[] tmpByte = new byte[1024];
		int readCount = -1;
		ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
		
		while((readCount = is.read(tmpByte, 0, tmpByte.length)) != -1){
			tmpBuffer.write(tmpByte, 0, readCount);
		}
		tmpBuffer.flush();
		return tmpBuffer.toByteArray();
	}
	
	@Override
	public InputStream openFile(FirmwareUpdateInfo updateInfo, FirmwareUpdateInfo.FirmwareUpgradeFileType fileType) throws IOException {
		InputStream retStream = null;
		String filename = updateInfo.ramHexFile;
		// Any file type other than Rom uses the RAM file name.
		if(fileType == FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom){
			filename = updateInfo.romHexFile;
		}
		// location 2: file is held in the device store rather than the bundled assets
		if(updateInfo.location == 2){
			FirmwareUpgradeFile activeFile = DeviceStore.getDeviceStore(this).getActiveFile(fileType, filename);
			// Returns null when the device store has no active file of that type and name.
			if(activeFile != null){
				retStream = new ByteArrayInputStream(activeFile.getFileData());
			}
		}
		else{
			retStream = openAssetsFileInput(FirmwareDirectoryName, filename);
		}
		return retStream;
	}
}
