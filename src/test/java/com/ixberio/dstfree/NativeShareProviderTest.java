/*
 * Exercises NativeShareProvider as a content provider registered under its free-build authority.
 * Bytes handed to its singleton with setImageData are served at GetContentUri() through getType,
 * query and openFile, both directly on the provider and through the application's resolver. Each
 * test that reads an image sets its own bytes first because the singleton is shared. The last test
 * expects null from query and openFile when no image is available, and a wildcard type for a URI
 * outside the provider's path.
 */
package com.ixberio.dstfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.ixberio.dstfree.provder.NativeShareProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class NativeShareProviderTest {

    /**
     * setupContentProvider creates the provider and registers it under AUTHORITY_FREE, so calls
     * made directly on provider and calls through resolver both reach it.
     */
    private final NativeShareProvider provider = Robolectric.setupContentProvider(
            NativeShareProvider.class, NativeShareProvider.AUTHORITY_FREE);
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void servesTheImageSetInMemory() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        NativeShareProvider.getInstance().setImageData(png);
        Uri uri = NativeShareProvider.GetContentUri();

        assertEquals("image/png", resolver.getType(uri));
        // A null projection returns the default columns; the display name and the size, 7 here for
        // a 7-byte array, are looked up by column name.
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals(NativeShareProvider.mFileName, c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            assertEquals(png.length, c.getInt(c.getColumnIndex(MediaStore.Images.Media.SIZE)));
        }
        // With an explicit projection the columns come back in the requested order: _ID is 0 and a
        // column the provider does not know is null.
        try (Cursor c = resolver.query(uri, new String[] {MediaStore.Images.Media._ID, "other"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
            assertEquals(true, c.isNull(1));
        }
        try (ParcelFileDescriptor pfd = provider.openFile(uri, "r");
             FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            byte[] read = new byte[png.length];
            // Reading 7 bytes and getting 7 back shows the descriptor starts at the image's first
            // byte and holds the whole image.
            assertEquals(png.length, in.read(read));
            assertArrayEquals(png, read);
        }
    }

    @Test
    public void everyOpenOfTheLinkServesTheImage() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6, 7};
        NativeShareProvider.getInstance().setImageData(png);
        Uri uri = NativeShareProvider.GetContentUri();
        // Opening twice through the resolver shows that serving the image does not use it up: the
        // second descriptor returns the same 8 bytes.
        for (int open = 0; open < 2; open++) {
            try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r");
                 FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
                byte[] read = new byte[png.length];
                assertEquals(png.length, in.read(read));
                assertArrayEquals(png, read);
            }
        }
    }

    @Test
    public void missingImageOrUnknownUriAnswersNothing() {
        Uri uri = NativeShareProvider.GetContentUri();
        assertNull(provider.query(uri, null, null, null, null));
        assertNull(provider.openFile(uri, "r"));

        Uri other = Uri.parse("content://" + NativeShareProvider.AUTHORITY_FREE + "/other/x");
        assertNull(provider.query(other, null, null, null, null));
        // A path the provider does not recognise still gets a type: the wildcard, not null.
        assertEquals("*/*", provider.getType(other));
    }
}
