/*
 * Checks FileUtil's mapping from a file name or MIME type to a MIME type, a kind test, a catalog
 * and a base type, and its byte-size formatting, under Robolectric.
 */
package com.welbefen.kit.internal.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    /** Sending a picked file: its type decides the message kind and the downloads catalog. */
    @Test
    public void fileTypeFollowsTheExtensionOrTheContentType() {
        // The upper-case JPG extension still resolves, so the extension lookup ignores case.
        assertEquals("image/jpeg", FileUtil.getMimeType("/sdcard/DCIM/IMG_1.JPG"));
        assertTrue(FileUtil.isImage("photo.png"));
        // isVideo is given a MIME type here, while isImage above is given a file name; both forms
        // are accepted.
        assertTrue(FileUtil.isVideo("video/mp4"));
        assertFalse(FileUtil.isImage("report.pdf"));
        assertEquals("image", FileUtil.getCatalog(FileUtil.getMimeType("a.gif")));
        assertEquals("file", FileUtil.getCatalog(FileUtil.getMimeType("a.docx")));
        assertEquals("doc", FileUtil.getBaseType("application/msword"));
        // A name with no extension falls back to the generic binary type.
        assertEquals("application/octet-stream", FileUtil.getMimeType("noextension"));
    }

    @Test
    public void sizesReadAsBytesKilobytesMegabytes() {
        // Sizes under 1024 stay whole bytes; 1536 is 1.5 × 1024, shown with two decimals as KB; 5
        // × 1024 × 1024 is exactly 5 MB.
        assertEquals("512B", FileUtil.formatFileSize(512));
        assertEquals("1.50KB", FileUtil.formatFileSize(1536));
        assertEquals("5.00MB", FileUtil.formatFileSize(5L * 1024 * 1024));
    }
}
