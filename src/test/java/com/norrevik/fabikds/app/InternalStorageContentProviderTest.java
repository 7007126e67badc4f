/*
 * Checks that a file written to the app's files directory can be read back whole through a content
 * URI made of the package name alone, using the app's own content resolver.
 */
package com.norrevik.fabikds.app;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The provider that the manifest declares serves the shared image file under its BASE_URI. */
@RunWith(RobolectricTestRunner.class)
public class InternalStorageContentProviderTest {

    @Test
    public void baseUriReadsTheSharedFile() throws Exception {
        App app = App.getInstance();
        // Try-with-resources closes the stream before the read, so all three bytes are written
        // when the provider opens the file.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "tem_posmobile.jpg"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The URI that the provider builds as BASE_URI.
        try (InputStream in = app.getContentResolver().openInputStream(Uri.parse("content://" + app.getPackageName() + "/"))) {
            assertEquals(3, in.readAllBytes().length);
        }
    }
}
