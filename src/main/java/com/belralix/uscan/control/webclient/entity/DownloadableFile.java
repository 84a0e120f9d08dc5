package com.belralix.uscan.control.webclient.entity;

/**
 * A file to download by URI, with the bytes downloaded.
 */
public class DownloadableFile {

    private String uri;
    private byte[] fileBytes;

    public String getUri() {
        return this.uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public byte[] getFileBytes() {
        return this.fileBytes;
    }

    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
