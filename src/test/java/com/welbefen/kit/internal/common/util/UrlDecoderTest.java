/*
 * Checks that UrlDecoder.encode turns a local path containing spaces and non-ASCII characters into
 * a lowercase hex id. decode must turn that id back into the same path whatever its letter case,
 * and also when given toLocalKey's output with a trailing slash.
 */
package com.welbefen.kit.internal.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlDecoderTest {
    /** A web app picks a file, gets "mxlocalresources://<id>" back and later hands that id in to show or upload the file. */
    @Test
    public void localIdLeadsBackToThePath() throws Exception {
        String path = "/storage/emulated/0/DCIM/相册 1/IMG_0001.jpg";
        String id = UrlDecoder.encode(path);
        assertTrue(id.matches("[0-9a-f]+"));
        assertEquals(path, UrlDecoder.decode(id));
        assertEquals(path, UrlDecoder.decode(id.toUpperCase()));
        // The trailing slash that can follow the id is tolerated by decode.
        assertEquals(path, UrlDecoder.decode(UrlDecoder.toLocalKey(path) + "/"));
    }
}
