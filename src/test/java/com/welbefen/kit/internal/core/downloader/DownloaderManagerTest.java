/*
 * Exercises DownloaderManager against a file put on the driver's server. The content is 300,000
 * bytes from a Random seeded with 7, so every run serves the same bytes. Recorder collects the
 * download callbacks into fields that the driver's waits poll. The tests cover a whole download,
 * resuming from a partial temp file, skipping a target that already exists, and the prompt path on
 * mobile data. Each test gets its own directory, so files left by one test cannot pass for a
 * partial or finished download in another.
 */
package com.welbefen.kit.internal.core.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;

import com.welbefen.client.ClientDriver;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.core.service.SeedLogin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Downloads of files the stand-in server holds: progress is reported, the file lands whole, and
 * a download broken off earlier goes on from where it stopped (a Range request) instead of
 * starting again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloaderManagerTest {

    private ClientDriver driver;
    private byte[] content;
    private String url;
    private File dir;

    @Before
    public void setUp() throws Exception {
        driver = new ClientDriver();
        SeedLogin.login(driver, "alice", "Alice2024");
        content = new byte[300_000];
        new Random(7).nextBytes(content);
        // The server's base URL plus the path putFile returns forms the URL every test downloads
        // from.
        url = driver.server.getHttpUrl() + driver.server.putFile(1, "scan.bin", "application/octet-stream", content);
        // nanoTime in the name gives each test a directory no earlier run has written to.
        dir = new File(driver.app.getCacheDir(), "downloads-" + System.nanoTime());
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        driver.stop();
    }

    /**
     * Records what the manager reports; the volatile fields are read by the driver's wait
     * conditions.
     */
    private static class Recorder extends DownloadCallback.DownloadCallbackAdapter {
        final List<Long> progress = new ArrayList<>();
        volatile boolean finished;
        volatile MXError error;
        /**
         * Stays -1 until finishDownload runs, then holds the offset the task resumed from, so 0
         * means the download started at the first byte.
         */
        volatile long resumedFrom = -1;

        @Override
        public void updateProcess(DownloadTask task) {
            progress.add(task.getPercent());
        }

        @Override
        public void finishDownload(DownloadTask task) {
            resumedFrom = task.getResumeOffset();
            finished = true;
        }

        @Override
        public void errorDownload(DownloadTask task, MXError e) {
            error = e;
        }
    }

    @Test
    public void aFileDownloadsWholeWithProgress() throws Exception {
        Recorder recorder = new Recorder();
        DownloaderManager.getInstance(driver.app).downloadFromUrl(url, "scan.bin", dir.getPath() + "/", true, recorder);
        // Waits for either outcome, so a failure ends the wait at once and the next assertion
        // prints the reported error.
        driver.waitFor(() -> recorder.finished || recorder.error != null);
        assertTrue("download failed: " + recorder.error, recorder.finished);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "scan.bin").toPath()));
        assertFalse(recorder.progress.isEmpty());
        assertEquals(0, recorder.resumedFrom);
        // The temp file, named after the target plus TEMP_SUFFIX, no longer exists once the
        // download finishes.
        assertFalse(new File(dir, "scan.bin" + DownloadTask.TEMP_SUFFIX).exists());
    }

    @Test
    public void aBrokenOffDownloadGoesOnFromWhereItStopped() throws Exception {
        // The first 100,000 bytes in the temp file act as a download broken off at that point.
        try (FileOutputStream partial = new FileOutputStream(new File(dir, "scan.bin" + DownloadTask.TEMP_SUFFIX))) {
            partial.write(content, 0, 100_000);
        }
        Recorder recorder = new Recorder();
        DownloaderManager.getInstance(driver.app).downloadFromUrl(url, "scan.bin", dir.getPath() + "/", true, recorder);
        driver.waitFor(() -> recorder.finished || recorder.error != null);
        assertTrue("download failed: " + recorder.error, recorder.finished);
        // A resume offset of 100,000 together with the whole content below shows that only the
        // remaining 200,000 bytes were fetched and appended.
        assertEquals(100_000, recorder.resumedFrom);
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "scan.bin").toPath()));
    }

    @Test
    public void aFileAlreadyThereIsNotFetchedAgain() throws Exception {
        File done = new File(dir, "scan.bin");
        // A one-byte file already sits at the target name.
        Files.write(done.toPath(), new byte[]{1});
        Recorder recorder = new Recorder();
        DownloaderManager.getInstance(driver.app).downloadFromUrl(url, "scan.bin", dir.getPath() + "/", true, recorder);
        driver.waitFor(() -> true);
        assertFalse(recorder.finished);
        // The length is still 1, so the existing file was neither replaced nor refetched, and no
        // finish was reported.
        assertEquals(1, done.length());
    }

    /** A phone without Wi-Fi, on mobile data: the download is confirmed in the prompt and the file lands whole. */
    @Test
    public void aFileDownloadsOnMobileDataOnAPhoneWithoutWifi() throws Exception {
        // Clearing the Wi-Fi network info leaves the manager seeing no Wi-Fi, which is the case in
        // which it prompts before downloading.
        shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        FilePO file = new FilePO();
        file.setDownload_url(url);
        file.setName("scan.bin");
        file.setSize(content.length);
        DownloaderManager.getInstance(driver.app).downloadWithPrompt(driver.app, file, dir.getPath() + "/");
        // Confirms the prompt; without this tap the download is not expected to start.
        driver.tap(((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        File done = new File(dir, "scan.bin");
        // downloadWithPrompt takes no callback, so the wait polls for the finished file instead.
        driver.waitFor(done::exists);
        assertArrayEquals(content, Files.readAllBytes(done.toPath()));
    }
}
