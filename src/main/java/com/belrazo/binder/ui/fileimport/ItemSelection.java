package com.belrazo.binder.ui.fileimport;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.ui.vo.FileOption;

import java.util.List;

/**
 * Which file sources the user has chosen to show, kept in the "apps" preferences under "ids-v2"
 * as "type=checked" pairs separated by ';'.
 */
public final class ItemSelection {
    static final String KEY = "ids-v2";

    /**
     * The sources the user can choose, by type, with whether they show by default.
     */
    public static final SparseBooleanArray entries = new SparseBooleanArray();

    static {
        entries.put(10, true);
        entries.put(20, true);
        entries.put(30, true);
        entries.put(40, true);
        entries.put(60, true);
        entries.put(70, true);
        entries.put(80, true);
        entries.put(100, false);
        entries.put(110, true);
        entries.put(120, true);
        entries.put(130, false);
    }

    private ItemSelection() {
    }

    public static SparseBooleanArray loadSelection(SharedPreferences preferences) {
        SparseBooleanArray selection = new SparseBooleanArray();
        String saved = preferences.getString(KEY, "");
        for (String pair : saved.split(";")) {
            String[] tokens = pair.split("=");
            if (tokens.length == 2) {
                try {
                    selection.put(Integer.parseInt(tokens[0].trim()), Boolean.parseBoolean(tokens[1].trim()));
                } catch (NumberFormatException e) {
                    // a damaged pair is left out
                }
            }
        }
        return selection;
    }

    /**
     * A saved choice wins; otherwise the source's default.
     */
    public static boolean isSelected(int type, SparseBooleanArray selection) {
        if (selection.indexOfKey(type) >= 0) {
            return selection.get(type);
        }
        return entries.get(type, false);
    }

    public static void saveSelection(SharedPreferences preferences, List<FileOption> options) {
        StringBuilder sb = new StringBuilder();
        for (FileOption option : options) {
            if (option.getType() == FileOption.OVERFLOW_MARK.getType() || option.getType() < 0) {
                continue;
            }
            sb.append(option.getType()).append('=').append(option.isChecked()).append(';');
        }
        preferences.edit().putString(KEY, sb.toString()).apply();
    }
}
