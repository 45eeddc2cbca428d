/*
 * Turns the comma-separated format names of a scan intent into ZXing BarcodeFormat values.
 */
package com.welbefen.kit.internal.qr;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * The formats another app asked the scanner for (ZXing's SCAN intent): "SCAN_FORMATS" names them,
 * comma separated; without it, all formats.
 */
final class DecodeFormatManager {

    static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
        String formats = intent.getStringExtra("SCAN_FORMATS");
        if (formats == null) {
            return null;
        }
        Vector<BarcodeFormat> result = new Vector<>();
        // Names are trimmed, so "QR_CODE, EAN_13" gives both formats; names BarcodeFormat does not
        // know are dropped.
        for (String name : formats.split(",")) {
            try {
                result.add(BarcodeFormat.valueOf(name.trim()));
            } catch (IllegalArgumentException ignored) {
                // not a format this library reads
            }
        }
        // Returns null rather than an empty vector when nothing matched, for example for "FOO", so
        // that no format hint is set.
        return result.isEmpty() ? null : result;
    }
}
