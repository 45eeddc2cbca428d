/*
 * Checks that a bitmap made by QrCodeUtils.createQrCode at size 300 decodes back to the same text.
 * Native graphics mode gives the bitmap real pixels to read.
 */
package com.welbefen.kit.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeUtilsTest {
    @Test
    public void qrCodeMadeForAPersonDecodesBack() throws Exception {
        Bitmap code = QrCodeUtils.createQrCode("welbefen://user/42", 300, null);
        assertEquals("welbefen://user/42", QrCodeUtils.decodeQrCode(code));
    }
}
