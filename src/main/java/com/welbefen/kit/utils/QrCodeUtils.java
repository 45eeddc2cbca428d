/*
 * Encodes text into a black-and-white QR bitmap with the ZXing writer, optionally drawing a logo
 * over its centre, and decodes a bitmap back to text with the ZXing reader. Decoding first tries a
 * hybrid binarizer and, if that throws, retries the same luminance data with a global histogram
 * binarizer. The shared DECODE_HINTS map is filled once in the static block and passed to both
 * decode attempts.
 */
package com.welbefen.kit.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QrCodeUtils {
    /**
     * Public and mutable; filled by the static initializer before any decode can use it.
     */
    public static final Map<DecodeHintType,Object> DECODE_HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.AZTEC);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.MAXICODE);
        formats.add(BarcodeFormat.PDF_417);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.RSS_14);
        formats.add(BarcodeFormat.RSS_EXPANDED);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.UPC_EAN_EXTENSION);
        DECODE_HINTS.put(DecodeHintType.TRY_HARDER, BarcodeFormat.QR_CODE);
        // The reader gets this list of formats together with a UTF-8 character set hint.
        DECODE_HINTS.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        DECODE_HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");

    }

    private
    static Bitmap overlayLogo(Bitmap qrcode, Bitmap logo) {
        Bitmap bitmap = null;
        // A null code gives null and a null logo returns the code unchanged; zero sizes below
        // follow the same split, so a new bitmap is made only when both images are usable.
        if (qrcode == null) {
            return null;
        }
        if (logo == null) {
            return qrcode;
        }
        int qrcodeW = qrcode.getWidth();
        int qrcodeH = qrcode.getHeight();
        int logoW = logo.getWidth();
        int logoH = logo.getHeight();
        if (qrcodeW == 0 || qrcodeH == 0) {
            return null;
        }
        if (logoW == 0 || logoH == 0) {
            return qrcode;
        }
        // Chosen so the drawn logo is one fifth of the code's width: a 500-pixel code with a
        // 200-pixel logo gives 500 / 5 / 200 = 0.5, so the logo is drawn 100 pixels wide.
        float scaleFactor = qrcodeW * 1.0f / 5 / logoW;
        bitmap = Bitmap.createBitmap(qrcodeW, qrcodeH, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(qrcode, 0, 0, null);
            // The code is drawn before scaling, so only the logo shrinks; scaling about the centre
            // keeps the centred logo centred.
            canvas.scale(scaleFactor, scaleFactor, qrcodeW / 2, qrcodeH / 2);
            canvas.drawBitmap(logo, (qrcodeW - logoW) / 2, (qrcodeH - logoH) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // On a drawing error the method returns null rather than the plain code.
            bitmap = null;
            e.getStackTrace();
        }

        return bitmap;
    }

    public static Bitmap createQrCode(String text, int size, Bitmap logo) throws com.google.zxing.WriterException {

        try {
            Map<EncodeHintType, Object> temp = new HashMap<>();
            temp.put(EncodeHintType.CHARACTER_SET, "utf-8");//设置QR码字符编码类型
            temp.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);//设置QR码错误纠正级别 H为最高级别
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // The high error-correction level set above leaves room for the logo that covers the
            // middle of the code.
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, size, size, temp);
            // Pixels go row by row at index y * size + x, matching setPixels with stride size; at
            // size 300, pixel (2, 1) is index 302.
            int[] pixelarray = new int[size * size];
            for (int y = 0; y < size; ++y) {
                for (int x = 0; x < size; ++x) {
                    boolean bit = bitMatrix.get(x, y);
                    if (bit) {
                        pixelarray[y * size + x] = 0xff000000;//填充色
                    } else {
                        pixelarray[y * size + x] = 0xffffffff;//空白色
                    }

                }
            }
            //生成bitmap,并设置其像素
            Bitmap qrcode = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            qrcode.setPixels(pixelarray, 0, size, 0, 0, size, size);
            if (logo != null) {

                qrcode = overlayLogo(qrcode, logo);
            }
            return qrcode;
        } catch (WriterException e) {
            // Encoding failures are logged and turned into null, so callers get null instead of
            // the declared WriterException.
            MXLog.e("mx_app_warning", e);
        }
        return null;
    }

    public static String decodeQrCode(Bitmap qrcode) {
        RGBLuminanceSource source = null;
        try {
            // A null bitmap throws here before source is set, so it is logged and null is returned
            // without the retry.
            int width = qrcode.getWidth();
            int height = qrcode.getHeight();
            int[] pixels = new int[width * height];
            qrcode.getPixels(pixels, 0, width, 0, 0, width, height);
            source = new RGBLuminanceSource(width, height, pixels);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            Result result = reader.decode(bitmap, DECODE_HINTS);
            return result.getText();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
            if (source != null) {
                try {
                    // Retry on the same luminance source with the global histogram binarizer; if
                    // this also fails the result is null.
                    BinaryBitmap histogramBitmap = new BinaryBitmap(new GlobalHistogramBinarizer(source));
                    return new QRCodeReader().decode(histogramBitmap, DECODE_HINTS).getText();
                } catch (Throwable e0) {
                    MXLog.e("mx_app_warning", e0);
                    return null;
                }
            }
        }
        return null;
    }

}
