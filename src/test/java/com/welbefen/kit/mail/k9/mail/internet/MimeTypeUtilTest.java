package com.welbefen.kit.mail.k9.mail.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import unnamed.TnefExtractListener;

/** How mail parts are named, typed and found. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // needs nothing of the app's start-up
public class MimeTypeUtilTest {

    @Test
    public void headerParametersAreUnfoldedAndDecoded() {
        assertEquals("attachment", MimeTypeUtil.getHeaderParameter("attachment; filename=\"a.pdf\"", null));
        assertEquals("a.pdf", MimeTypeUtil.getHeaderParameter("attachment;\r\n filename=\"a.pdf\"; size=12", "filename"));
        assertEquals("报告.pdf", MimeTypeUtil.getHeaderParameter("attachment; filename=\"=?UTF-8?B?5oql5ZGKLnBkZg==?=\"", "filename"));
        assertNull(MimeTypeUtil.getHeaderParameter("inline", "filename"));
    }

    @Test
    public void typesFollowTheNameWhenTheTypeSaysNothing() {
        assertEquals("image/jpeg", MimeTypeUtil.canonicalizeMimeType("IMAGE/JPG; name=x.jpg"));
        assertEquals("application/pdf", MimeTypeUtil.getMimeTypeForViewing("application/octet-stream", "Q3.PDF"));
        assertEquals("text/plain", MimeTypeUtil.getMimeTypeForViewing("text/plain; charset=utf-8", "notes.bin"));
        assertEquals("application/octet-stream", MimeTypeUtil.getMimeTypeByFileName("noextension"));
        assertEquals("pdf", MimeTypeUtil.getExtensionByMimeType("application/pdf; name=a"));
        assertEquals("base64", MimeTypeUtil.getEncodingForType("image/png"));
        assertEquals("quoted-printable", MimeTypeUtil.getEncodingForType("text/html"));
    }

    @Test
    public void partsAreTheAttachmentsAndInlinePicturesNotTheText() throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        MimeMultipart mixed = new MimeMultipart("mixed");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("hello", "UTF-8");
        mixed.addBodyPart(text);
        MimeBodyPart pdf = new MimeBodyPart();
        pdf.setContent("%PDF-1.4 tiny".getBytes(StandardCharsets.US_ASCII), "application/pdf");
        pdf.setFileName("report.pdf");
        pdf.setDisposition(MimeBodyPart.ATTACHMENT);
        mixed.addBodyPart(pdf);
        MimeBodyPart picture = new MimeBodyPart();
        picture.setContent(new byte[]{1, 2, 3}, "image/png");
        picture.setDisposition(MimeBodyPart.INLINE);
        picture.setContentID("<logo@x>");
        mixed.addBodyPart(picture);
        message.setContent(mixed);
        message.saveChanges();

        List<MimeTypeUtil.PartInfo> parts = MimeTypeUtil.describeParts(message);
        assertEquals(2, parts.size());
        assertEquals("2", parts.get(0).path);
        assertEquals("report.pdf", parts.get(0).name);
        assertEquals("application/pdf", parts.get(0).mimeType);
        assertEquals(13, parts.get(0).size);
        assertFalse(parts.get(0).inline);
        assertEquals("noname.png", parts.get(1).name);
        assertTrue(parts.get(1).inline);
        assertEquals("<logo@x>", parts.get(1).contentId);
        assertEquals("image/png", MimeTypeUtil.baseType(MimeTypeUtil.partAt(message, "3").getContentType()));
        assertEquals("hello", MimeTypeUtil.textContent(message).trim());
    }

    @Test
    public void aFileThatIsNoTnefPackageIsReportedAsFailed() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "tnef-test-" + System.nanoTime());
        dir.mkdirs();
        File notTnef = new File(dir, "winmail.dat");
        try (FileOutputStream out = new FileOutputStream(notTnef)) {
            out.write("not a tnef stream".getBytes(StandardCharsets.US_ASCII));
        }
        final String[] result = new String[1];
        TnefExtractListener listener = new TnefExtractListener() {
            @Override
            public void onTnefExtracted() {
                result[0] = "ok";
            }

            @Override
            public void onTnefExtractFailed(String errorMsg) {
                result[0] = "failed";
            }
        };
        MimeTypeUtil.extractTnef(notTnef.getPath(), new File(dir, "out").getPath(), listener);
        assertEquals("failed", result[0]);
        MimeTypeUtil.extractTnef(new File(dir, "missing.dat").getPath(), new File(dir, "out").getPath(), listener);
        assertEquals("failed", result[0]);
    }
}
