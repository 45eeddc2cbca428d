/*
 * Applies a download progress value to the listener's progress dialog on the main thread. When
 * there is no dialog, as in silent loading, it does nothing.
 */
package com.welbefen.kit.ui.appcenter.internal;

class UrlAppLaunchHelper$3$4 implements Runnable {
    final int progress;
    final UrlAppLaunchHelper$3 listener;

    UrlAppLaunchHelper$3$4(UrlAppLaunchHelper$3 listener, int progress) {
        this.listener = listener;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (this.listener.progressDialog != null)
            this.listener.progressDialog.setProgress(this.progress);
    }
}
