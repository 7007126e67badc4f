/*
 * Content provider that serves one fixed image file from the app's private files directory through
 * content URIs. onCreate builds the base URI and creates the empty file if it is missing. openFile
 * then opens that file for every URI, and getType reports a JPEG type from the URI's ending.
 * Insert, update, delete and query do nothing.
 */
package com.norrevik.fabikds.app;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class InternalStorageContentProvider extends ContentProvider {
    /**
     * Set in onCreate: providers are created before Application.onCreate, so App.getInstance() is
     * still null when this class loads.
     */
    public static Uri BASE_URI;
    /**
     * Maps a URI suffix to its MIME type; only the two JPEG endings are known.
     */
    private static final HashMap<String, String> MIME_TYPES = new HashMap<String, String>();
    static {
        MIME_TYPES.put(".jpg", "image/jpeg" );
        MIME_TYPES.put(".jpeg", "image/jpeg" );
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        for(String extension : MIME_TYPES.keySet()) {
            if (path.endsWith(extension)) {
                return(MIME_TYPES.get(extension));
            }
        }
        return(null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        BASE_URI = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + getContext().getPackageName() + "/");
        try {
            File file = new File(getContext().getFilesDir(),"tem_posmobile.jpg");
            // Only a newly created file triggers a change notification; if the file already
            // exists, onCreate returns true without one.
            if (!file.exists()) {
                file.createNewFile();
                getContext().getContentResolver().notifyChange(BASE_URI, null);
                return(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return(false);
        }
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // The URI is used only in the exception message. Any URI opens the same file, and always
        // read-write, whatever mode is requested.
        File f = new File(getContext().getFilesDir(),"tem_posmobile.jpg");
        if (!f.exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_WRITE));
    }

    @Override
    public Cursor query(Uri url,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri,
                      ContentValues values,
                      String selection,
                      String[] selectionArgs) {
        return 0;
    }
}
