/*
 * Only file reads are served: openFile hands each request on, and the other provider operations do
 * nothing, returning null for queries, types and inserts, and 0 rows for deletes and updates.
 */
package com.belralix.uscan.control.manager;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves the files that SharingManager shares under content://com.belralix.uscan/, through
 * SharingManager.openFile.
 */
public class SharingContentProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The SharingManager singleton is fetched on each call, so the provider keeps no state of
		// its own, and any FileNotFoundException it throws goes on to the caller.
		return SharingManager.getManager(getContext()).openFile(uri, mode);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
