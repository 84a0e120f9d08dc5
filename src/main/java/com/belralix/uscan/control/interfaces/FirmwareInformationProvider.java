package com.belralix.uscan.control.interfaces;

/**
 * Only the patch part of the version is a String; major and minor are ints. The size is an int, so
 * it cannot exceed Integer.MAX_VALUE bytes.
 */
public interface FirmwareInformationProvider {
    /**
     * Set the latest firmware version information, to be used as needed by internal implementations
     *
     * @param semanticMajor Major firmware version number
     * @param semanticMinor Minor firmware version number
     * @param semanticPatch Patch firmware version number
     * @param date Date of the version
     * @param sizeBytes Size of to-be-downloaded update, in bytes
     * @param isCritical True if the update is a critical update, false if not.
     */
    void setLatestFirmwareVersionInformation(int semanticMajor, int semanticMinor, String semanticPatch,
                                             String date, int sizeBytes, boolean isCritical);
}
