/*
 * Helpers for text and JSON: reading a file's lines into one string, reading an asset whole as
 * UTF-8, listing or looking up the keys of a String-to-Boolean map as strings, and serializing an
 * object to JSON with only @Expose fields. The methods do not call each other, so they can be used
 * in any order.
 */
package com.welbefen.kit.internal.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.utils.logutils.MXLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class GsonUtil {

	Gson gson = new Gson();

	/**
	 * Lines are joined with no separator, so line breaks are lost: a file holding "a\nb" returns
	 * "ab". If anything fails, the error is logged and whatever text was read so far is returned,
	 * so an unreadable file gives "".
	 */
	private String readFileText(String url) {

		String result = "";
		try {

			FileInputStream myFileInputStream = new FileInputStream(url);
			BufferedReader myBufferedReader = new BufferedReader(new InputStreamReader(
					myFileInputStream));
			String line;
			while ((line = myBufferedReader.readLine()) != null) {

				result += line;
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return result;
	}

	/**
	 * The keys come out in HashMap iteration order, which is not the insertion order or a sorted
	 * order. The Boolean values are ignored.
	 */
	public static List<String> mapKeysToList(HashMap<String, Boolean> map) {
		Iterator<?> iterator = map.entrySet().iterator();
		List<String> keys = new ArrayList<String>();
		while (iterator.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
			keys.add(entry.getKey().toString());
		}
		return keys;
	}

	/**
	 * Every entry is scanned. The result is "true" or "false" for a matching key, and "" when
	 * keyName is null, empty or not present.
	 */
	public static String getMapValue(HashMap<String, Boolean> map, String keyName) {
		String valuee = "";
		for (Map.Entry<String, Boolean> entry : map.entrySet()) {
			if (!TextUtils.isEmpty(keyName) && keyName.equals(entry.getKey().toString())) {
				valuee = entry.getValue().toString();
			}
		}
		return valuee;
	}

	public static String readAssetText(Context context, String fileName) {
		String text = null;
		try {
			InputStream is = context.getAssets().open(fileName);
            // The "\\A" delimiter matches only at the start of input, so the single token Scanner
            // returns is the whole asset. An empty asset or an IOException leaves text null.
            Scanner scanner = new Scanner(is, "utf-8").useDelimiter("\\A");
            if (scanner.hasNext()) {
                text = scanner.next();
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
		return text;
	}

    public static String toJsonExposed(Object src){
        Gson gso= new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gso.toJson(src);
    }
}
