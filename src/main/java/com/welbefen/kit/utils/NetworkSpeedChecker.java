/*
 * Estimates connection quality by downloading a fixed image while the connection-class library
 * samples device traffic, then reports the outcome to a ServiceCallback. startMeasure launches a
 * DownloadTask. Each task starts sampling before its download and stops it afterwards, then reads
 * the manager's current quality and either starts another task or calls reportResult. The listener
 * registered in the constructor and the tasks share the connectionQuality field and the tries
 * counter.
 */
package com.welbefen.kit.utils;

import android.os.AsyncTask;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.welbefen.kit.internal.core.service.ServiceCallback;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class NetworkSpeedChecker {
    private final String url = "https://speedtest.example/images/sample.png";

    private ConnectionClassManager connectionClassManager;

    private DeviceBandwidthSampler bandwidthSampler;

    // Listener for connection quality changes.
    private BandwidthListener listener;

    /**
     * Starts at POOR and is read from the manager after each download.
     */
    private ConnectionQuality connectionQuality = ConnectionQuality.POOR;

    /**
     * Counts retries across all tasks of this instance and is never reset, so the limit of ten
     * applies once per instance, not once per startMeasure call.
     */
    private int tries = 0;

    private ServiceCallback callback;

    public NetworkSpeedChecker(ServiceCallback callback) {

        this.callback = callback;

        connectionClassManager = ConnectionClassManager.getInstance();

        bandwidthSampler = DeviceBandwidthSampler.getInstance();

        listener = new BandwidthListener();
        connectionClassManager.register(listener);
    }

    /**
     * Unregisters the listener before reporting, so later bandwidth changes no longer reach this
     * instance. UNKNOWN is reported as failure with a null argument; any other quality, including
     * POOR after the last retry, is reported as success.
     */
    private void reportResult(ConnectionQuality connectionQuality) {
        connectionClassManager.remove(listener);
        if (callback != null) {
            if (connectionQuality == ConnectionQuality.UNKNOWN)
                callback.failure(null);
            else
                callback.success(connectionQuality);
        }

    }

    private class DownloadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before doInBackground starts, so sampling
            // covers the whole download.
            bandwidthSampler.startSampling();
        }

        @Override
        protected Void doInBackground(String... url) {

            String imageURL = url[0];
            try {
                // Open a stream from the URL
                URLConnection connection = new URL(imageURL).openConnection();
                // Connecting and each read time out after 3000 ms. Any exception is logged below
                // and the task still completes, so onPostExecute then judges whatever the sampler
                // recorded.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                // Bypasses caches so the bytes actually cross the network and can be measured.
                connection.setUseCaches(false);
                connection.connect();

                InputStream inputStream = connection.getInputStream();
                try {
                    // Read everything so the sampler can measure bandwidth
                    byte[] buffer = new byte[1024];
                    while (inputStream.read(buffer) != -1) {

                    }
                } finally {
                    inputStream.close();
                }

            } catch (Exception e) {
                MXLog.log("mxmail", "[NetUtils] [DownloadImage] Error while downloading image。" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            bandwidthSampler.stopSampling();
            connectionQuality = connectionClassManager.getCurrentBandwidthQuality();
            // Retry for up to 10 times until we find a ConnectionClass.
            MXLog.log("mxmail", "[NetUtils] [DownloadImage] mTries" + tries + " mConnectionClass： " + connectionQuality.toString());
            // Retries while the quality is POOR or UNKNOWN, up to 10 more times. The value is
            // written by the listener and read from the manager above.
            if ((connectionQuality == ConnectionQuality.POOR || connectionQuality == ConnectionQuality.UNKNOWN) && tries < 10) {
                tries++;
                // Uses the outer url field. A new task object is needed because an AsyncTask
                // instance can be executed only once.
                new DownloadTask().execute(url);
            } else {
                reportResult(connectionQuality);
            }
        }
    }

    private class BandwidthListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            MXLog.log("mxmail", "[NetUtils] [onBandwidthStateChange] bandwidthState: " + bandwidthState.toString());

            connectionQuality = bandwidthState;
        }
    }

    // Start measuring
    public void startMeasure() {
        new DownloadTask().execute(url);
    }
}
