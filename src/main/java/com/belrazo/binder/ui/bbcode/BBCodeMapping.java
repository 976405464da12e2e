package com.belrazo.binder.ui.bbcode;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Turns a formatted message into its plain text: each key is a regular expression for a
 * formatting tag, and its value the replacement, applied in order with replaceAll.
 */
public class BBCodeMapping {
    private static final String TAG = "BBCodeMapping";

    private static final Map<String, String> MAPPINGS;

    static {
        Map<String, String> map = new LinkedHashMap<>();
        map.put("(?is)\\[url=([^\\]]*)\\](.*?)\\[/url\\]", "$2");
        map.put("(?is)\\[url\\](.*?)\\[/url\\]", "$1");
        map.put("(?is)\\[img[^\\]]*\\](.*?)\\[/img\\]", "$1");
        map.put("(?is)\\[button=([^\\]]*)\\](.*?)\\[/button\\]", "$2");
        map.put("(?is)\\[color=([^\\]]*)\\](.*?)\\[/color\\]", "$2");
        map.put("(?is)\\[size=([^\\]]*)\\](.*?)\\[/size\\]", "$2");
        map.put("(?is)\\[quote\\](.*?)\\[/quote\\]", "$1");
        map.put("(?is)\\[code\\](.*?)\\[/code\\]", "$1");
        map.put("(?is)\\[(b|i|u|s)\\](.*?)\\[/\\1\\]", "$2");
        MAPPINGS = Collections.unmodifiableMap(map);
    }

    private BBCodeMapping() {
    }

    public static Map<String, String> getMappings() {
        return MAPPINGS;
    }
}
