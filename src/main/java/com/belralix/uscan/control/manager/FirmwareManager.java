package com.belralix.uscan.control.manager;

import android.content.Context;

import com.belralix.uscan.R;
import com.belralix.uscan.control.storage.DeviceStore;
import com.belralix.uscan.control.storage.SharedPreferencesStore;
import com.belralix.uscan.control.webclient.ServiceOperationAdapter;
import com.belralix.uscan.control.webclient.ServiceOperationManager;
import com.belralix.uscan.control.webclient.ServiceOperationResult;
import com.belralix.uscan.control.webclient.entity.DownloadableFile;
import com.belralix.uscan.control.webclient.entity.FirmwareVersion;
import com.belralix.uscan.control.webclient.entity.FirmwareVersionUpdate;
import com.belralix.uscan.control.webclient.serviceoperation.DownloadFileOperation;
import com.belralix.uscan.control.webclient.serviceoperation.FirmwareUpdateNeededOperation;
import com.belralix.uscan.control.webclient.serviceoperation.GetFirmwareVersionOperation;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo.FirmwareUpgradeFileType;

/**
 * Keeps the VCI firmware on offer. Until some firmware is on offer, the one bundled under the
 * assets' firmware folder is. Once enabled with a firmware version, it asks the web service
 * whether that version needs an update; if so it gets the newest version's file names and
 * addresses, downloads the RAM and ROM hex files into the device store and activates them, which
 * puts them (location 2) on offer in place of the earlier firmware.
 */
public class FirmwareManager {
	private static FirmwareManager singletonManager = null;

	private WebClientManager webClientManager;
	private DeviceStore deviceStore;
	private SharedPreferencesStore preferencesStore;
	private boolean isEnabled;

	public static synchronized FirmwareManager getManager(Context context) {
		if (singletonManager == null) {
			singletonManager = new FirmwareManager(context.getApplicationContext());
		}
		return singletonManager;
	}

	private FirmwareManager(Context context) {
		webClientManager = WebClientManager.getManager(context);
		deviceStore = DeviceStore.getDeviceStore(context);
		preferencesStore = SharedPreferencesStore.getStore(context);
		isEnabled = false;

		if (preferencesStore.getAvailableFirmwareUpdateInfo() == null) {
			FirmwareUpdateInfo.FirmwareVersionInfo bundled = FirmwareUpdateInfo.versionCompareStringToFirmwareVersionInfo(
					context.getString(R.string.firmware_bundled_version));
			preferencesStore.setLatestFirmwareVersionInformation(bundled.major, bundled.minor,
					context.getString(R.string.firmware_bundled_ram_file), context.getString(R.string.firmware_bundled_rom_file), 0, false);
		}
	}

	public boolean getIsEnabled() {
		return isEnabled;
	}

	/**
	 * Starts the update check for the given firmware version ("major.minor[.patch]").
	 */
	public void enable(String version) {
		isEnabled = true;
		FirmwareVersion firmwareVersion = new FirmwareVersion();
		firmwareVersion.setVersion(version);
		webClientManager.execute(FirmwareUpdateNeededOperation.getId(), firmwareVersion, new UpdateNeededDelegate(firmwareVersion));
	}

	private void download(String uri, FirmwareUpgradeFileType fileType, String fileName, FirmwareVersionUpdate update) {
		DownloadableFile file = new DownloadableFile();
		file.setUri(uri);
		webClientManager.execute(DownloadFileOperation.getId(), file, new DownloadDelegate(fileType, fileName, update));
	}

	/**
	 * Acts on the first, background-thread notification of a completed operation; failures end the
	 * check.
	 */
	private abstract class FirmwareOperationDelegate implements ServiceOperationManager.ServiceOperationManagerDelegate {
		@Override
		public void notify(ServiceOperationAdapter<?, ?> operation, boolean inBackground) {
		}

		@Override
		public void notify(ServiceOperationResult<?> result, boolean inBackground) {
			if (inBackground && result.getResultState() == ServiceOperationResult.ResultState.Completed) {
				completed(result.getData());
			}
		}

		protected abstract void completed(Object data);
	}

	private class UpdateNeededDelegate extends FirmwareOperationDelegate {
		private FirmwareVersion firmwareVersion;

		UpdateNeededDelegate(FirmwareVersion firmwareVersion) {
			this.firmwareVersion = firmwareVersion;
		}

		@Override
		public int getServiceOperationId() {
			return FirmwareUpdateNeededOperation.getId();
		}

		@Override
		protected void completed(Object data) {
			if (((FirmwareVersion) data).getShouldUpdate()) {
				webClientManager.execute(GetFirmwareVersionOperation.getId(), firmwareVersion, new FirmwareVersionDelegate());
			}
		}
	}

	private class FirmwareVersionDelegate extends FirmwareOperationDelegate {
		@Override
		public int getServiceOperationId() {
			return GetFirmwareVersionOperation.getId();
		}

		@Override
		protected void completed(Object data) {
			FirmwareVersionUpdate update = (FirmwareVersionUpdate) data;
			download(update.getProgFlashDownloadURL(), FirmwareUpgradeFileType.Ram, update.getProgflashFileName(), update);
		}
	}

	/**
	 * Saves a downloaded file as Pending. After the RAM file the ROM file is fetched; after the ROM
	 * file the pending files are activated.
	 */
	private class DownloadDelegate extends FirmwareOperationDelegate {
		private FirmwareUpgradeFileType fileType;
		private String fileName;
		private FirmwareVersionUpdate update;

		DownloadDelegate(FirmwareUpgradeFileType fileType, String fileName, FirmwareVersionUpdate update) {
			this.fileType = fileType;
			this.fileName = fileName;
			this.update = update;
		}

		@Override
		public int getServiceOperationId() {
			return DownloadFileOperation.getId();
		}

		@Override
		protected void completed(Object data) {
			if (!deviceStore.saveFile(fileType, fileName, ((DownloadableFile) data).getFileBytes())) {
				return;
			}
			if (fileType == FirmwareUpgradeFileType.Ram) {
				download(update.getFirmwareDownloadURL(), FirmwareUpgradeFileType.Rom, update.getRomFileName(), update);
			} else {
				deviceStore.activatePendingFiles(update, preferencesStore);
			}
		}
	}
}
