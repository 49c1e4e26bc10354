/*
 * Keeps two groups of values in the "Prefs" preferences: a notification flag per channel, and the
 * four filters of a results search under "search_"-prefixed keys. setSearchValues stores the raw
 * texts, getSearchValues turns them into encoded query parameters, and clearSearchValues removes
 * them. Every write uses commit, so a read made right afterwards sees it.
 */
package daog.cc.cebutres;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values kept in the "Prefs" preferences: the notification topics the user turned off and the
 * pending results search.
 */
public class Session {
    // Query keys of getresults, as get_hotnumbers names the same filters
    private static final String[] SEARCH_KEYS = {"gameid", "drawtime", "datefrom", "dateto"};
    /**
     * Keeps the search entries apart from the channel flags and the login keys that share the same
     * preferences file.
     */
    private static final String SEARCH_PREFIX = "search_";

    /**
     * Uses the same "Prefs" file as Utility, so a channel name equal to a key such as "token" or
     * "autoLogin" would share that entry.
     */
    private SharedPreferences prefs;

    public Session(Context context) {
        prefs = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }

    // A topic is on until it is turned off.
    public boolean getNotification(String channel) {
        return prefs.getBoolean(channel, true);
    }

    public void setNotification(String channel, boolean enabled) {
        prefs.edit().putBoolean(channel, enabled).commit();
    }

    public void clearNotification(String channel) {
        // Removing the key brings getNotification back to its default of true, unlike storing
        // false.
        prefs.edit().remove(channel).commit();
    }

    public void setSearchValues(String gameId, String drawTime, String fromDate, String toDate) {
        // The values line up with SEARCH_KEYS by index, so the parameter order must match that
        // array.
        String[] values = {gameId, drawTime, fromDate, toDate};
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < SEARCH_KEYS.length; i++) {
            editor.putString(SEARCH_PREFIX + SEARCH_KEYS[i], values[i]);
        }
        editor.commit();
    }

    /**
     * The stored search as query parameters for getresults, URL-encoded; empty values are left
     * out, so no search gives an empty map.
     */
    public Map<String, String> getSearchValues() {
        Map<String, String> values = new LinkedHashMap<>();
        for (String key : SEARCH_KEYS) {
            String value = prefs.getString(SEARCH_PREFIX + key, null);
            // Blank values and the literal text "null" are left out, as are keys never stored.
            if (value != null && value.trim().length() > 0 && !value.equals("null")) {
                try {
                    // The value is trimmed, then encoded: a draw time "11:00 AM" becomes
                    // "11%3A00+AM". LinkedHashMap keeps the SEARCH_KEYS order in the result.
                    values.put(key, URLEncoder.encode(value.trim(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Falls back to the trimmed raw value when the encoder rejects the charset
                    // name.
                    values.put(key, value.trim());
                }
            }
        }
        return values;
    }

    public void clearSearchValues() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : SEARCH_KEYS) {
            editor.remove(SEARCH_PREFIX + key);
        }
        editor.commit();
    }
}
