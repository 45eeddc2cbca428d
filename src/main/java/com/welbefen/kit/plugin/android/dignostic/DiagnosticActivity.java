/*
 * Only holds the callback type a map check uses: success carries a message, and fail carries a
 * message plus separate error details.
 */
package com.welbefen.kit.plugin.android.dignostic;

/**
 * Diagnosis of the client's services. The map check (ChatManager's map view) reports to it through
 * TestMapResultCallBack.
 */
public class DiagnosticActivity {

    public interface TestMapResultCallBack {
        void success(String message);

        void fail(String message, String errorInfo);
    }
}
