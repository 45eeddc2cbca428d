/*
 * Keeps scanned texts newest first in memory. After every add it writes the whole list to
 * preferences as a count plus keys text_0 to text_(count-1).
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * The history of scanned codes (the newest 50 texts), kept in the app's preferences.
 */
public class ScanResultRecorder {

    private static final int MAX = 50;

    private final SharedPreferences prefs;
    private final List<String> texts = new ArrayList<>();

    public ScanResultRecorder(Activity activity) {
        prefs = activity.getSharedPreferences("scan_history", Context.MODE_PRIVATE);
    }

    /**
     * Reads the history saved before.
     */
    public void prepare() {
        // Clearing first means prepare can be called again without duplicating entries.
        texts.clear();
        int count = prefs.getInt("count", 0);
        for (int i = 0; i < count; i++) {
            texts.add(prefs.getString("text_" + i, ""));
        }
    }

    /**
     * Every stored key is rewritten from texts, so prepare must run first; otherwise the saved
     * history is replaced by this session's scans alone.
     */
    public void addResult(Result result) {
        texts.add(0, result.getText());
        // The oldest entries are trimmed from the end. With 50 already stored, a new scan pushes
        // the 51st out.
        while (texts.size() > MAX) {
            texts.remove(texts.size() - 1);
        }
        SharedPreferences.Editor editor = prefs.edit().putInt("count", texts.size());
        for (int i = 0; i < texts.size(); i++) {
            editor.putString("text_" + i, texts.get(i));
        }
        editor.apply();
    }
}
