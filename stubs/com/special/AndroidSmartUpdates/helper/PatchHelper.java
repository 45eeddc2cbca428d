// Stand-in for AndroidSmartUpdates (not served by any registry): the binary-patch helper, under the member name the code calls; no patch engine is here, so every patch fails.
package com.special.AndroidSmartUpdates.helper;

import android.content.Context;

public class PatchHelper {
    public PatchHelper(Context context) {
    }

    /**
     * Would build the new file from the old file and the patch and return its path; without a
     * patch engine it throws, so callers take their failure path.
     */
    public String a(String first, String newFilePath, String second) {
        throw new UnsupportedOperationException("binary patching is not available: " + newFilePath);
    }
}
