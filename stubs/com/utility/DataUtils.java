// Stand-in for the maker's com.utility.DataUtils (not served): Gson parsing helper.
package com.utility;

import com.google.gson.Gson;

public class DataUtils {

    /** Parses the JSON text into the class; returns null when it cannot be parsed. */
    public static <T> T parserObject(String json, Class<T> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            DebugLog.loge(e);
            return null;
        }
    }
}
