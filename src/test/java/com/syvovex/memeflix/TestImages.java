package com.syvovex.memeflix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The other apps' part: serves picture files by content URI, with their path and MIME type. */
public class TestImages extends ContentProvider {
    /** While set, reading a picture waits for it, as a slow sending app would. */
    static volatile CountDownLatch gate;

    static Uri uri(File file) {
        return Uri.parse("content://test.images" + file.getAbsolutePath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // A URI with a query stands for a provider that has no path column.
        MatrixCursor cursor = new MatrixCursor(new String[]{uri.getQuery() == null ? MediaStore.Images.Media.DATA : "name"});
        // The single row holds the path whatever the column is named.
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Only the extension decides; anything not ending in .gif is reported as PNG.
        return uri.getPath().endsWith(".gif") ? "image/gif" : "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try {
            // The timeout keeps a latch that is never counted down from hanging the read; after 10
            // seconds it goes on and opens the file anyway.
            if (gate != null) gate.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // openFile may throw only FileNotFoundException, so an interrupt is turned into one.
            throw new FileNotFoundException(e.toString());
        }
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes are not supported: insert gives null, delete and update change nothing.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
