package helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * A small key-value store in SharedPreferences of its own, apart from MainActivity.mPrefs, so that
 * clear() empties only what is kept here (the wrong-answer queues).
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences("TinyDB", Context.MODE_PRIVATE);
    }

    /**
     * Returns the list stored under key, or an empty list when nothing is stored.
     */
    public ArrayList<Integer> getListInt(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        for (String item : TextUtils.split(preferences.getString(key, ""), ",")) {
            list.add(Integer.parseInt(item));
        }
        return list;
    }

    public void putListInt(String key, ArrayList<Integer> list) {
        preferences.edit().putString(key, TextUtils.join(",", list)).apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
