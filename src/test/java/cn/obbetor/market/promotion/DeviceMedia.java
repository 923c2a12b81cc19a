/*
 * Content provider under the media authority that numbers the files registered with it. The add
 * method appends a path and returns an address ending in that path's position, counted from 1; the
 * path method maps an address back, and query answers with a single DATA column holding that path.
 * call registers the path it receives the same way as add, so files can be registered from the
 * test or through the provider. The list is static and never cleared, so numbering continues
 * across tests in one process.
 */
package cn.obbetor.market.promotion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store, which the camera and the album go through: it gives files a content
 * address and answers which file an address stands for.
 */
public class DeviceMedia extends ContentProvider {

    private static final List<String> sFiles = new ArrayList<String>();

    /** The content address of a picture file. */
    public static synchronized Uri add(String path) {
        sFiles.add(path);
        // For example, the first file becomes .../media/1, and path of that address returns
        // sFiles.get(0).
        return Uri.parse("content://media/external/images/media/" + sFiles.size());
    }

    public static synchronized String path(Uri uri) {
        // An address whose last segment is not a number throws NumberFormatException; a number
        // past the end of the list throws IndexOutOfBoundsException.
        return sFiles.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** MediaStore.scanFile: the file's path comes as arg. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(arg));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[] {path(uri)});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
