/*
 * Collects name/value parameters and renders them as a query string. Single-value parameters go
 * into one concurrent map and multi-value ones into a second map of sets. a() emits the first
 * map's pairs, flattens the second into name=value pairs and URL-encodes the whole list, while
 * toString() joins the same pairs without encoding. The recursive a(key, value) names values
 * nested in maps, lists and arrays with bracket suffixes.
 */
package com.tencent.lbssearch.a.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;

public final class d implements Serializable {
    /**
     * Single-valued parameters; a later a(key, value) with the same key replaces the earlier
     * value.
     */
    private ConcurrentHashMap<String, String> a = new ConcurrentHashMap();
    /**
     * Multi-valued parameters, each key holding a HashSet of strings added through b(key, value);
     * on output they become repeated pairs with the same name.
     */
    private ConcurrentHashMap<String, Object> b = new ConcurrentHashMap();
    /**
     * Charset name passed to URLEncodedUtils.format when a() encodes the query.
     */
    private String c = "UTF-8";

    public d() {
        this((Map)null);
    }

    private d(Map<String, String> source) {
    }

    // Flattens nested maps, lists, arrays and sets into name/value pairs.
    private List<BasicNameValuePair> a(String key, Object value) {
        // Keys nest in brackets. Under key "loc", a map {lat=1, lng=2} gives loc[lat]=1 and
        // loc[lng]=2, and a list [5, 6] under "ids" gives ids[0]=5 and ids[1]=6. Every element of
        // a set reuses the parent key.
        LinkedList result = new LinkedList();
        String newKey;
        if(value instanceof Map) {
            Map map = (Map)value;
            ArrayList entryKeys = new ArrayList(map.keySet());
            // Keys are sorted when the first one is Comparable, so string-keyed maps come out in
            // alphabetical order; below, non-string keys are skipped and null values dropped.
            if(entryKeys.size() > 0 && entryKeys.get(0) instanceof Comparable) {
                Collections.sort(entryKeys);
            }

            Iterator mapItems = entryKeys.iterator();

            while(mapItems.hasNext()) {
                Object entryKey = mapItems.next();
                if(entryKey instanceof String) {
                    Object entryValue = map.get(entryKey);
                    if(entryValue != null) {
                        newKey = key == null?(String)entryKey:String.format("%s[%s]", new Object[]{key, entryKey});
                        result.addAll(this.a(newKey, entryValue));
                    }
                }
            }
        } else if(value instanceof List) {
            List values = (List)value;
            int size = values.size();

            for(int i = 0; i < size; ++i) {
                newKey = String.format("%s[%d]", new Object[]{key, Integer.valueOf(i)});
                result.addAll(this.a(newKey, values.get(i)));
            }
        } else if(value instanceof Object[]) {
            Object[] values = (Object[])value;
            int length = values.length;

            for(int i = 0; i < length; ++i) {
                newKey = String.format("%s[%d]", new Object[]{key, Integer.valueOf(i)});
                result.addAll(this.a(newKey, values[i]));
            }
        } else if(value instanceof Set) {
            Iterator items = ((Set)value).iterator();
            while(items.hasNext()) {
                result.addAll(this.a(key, items.next()));
            }
        } else {
            result.add(new BasicNameValuePair(key, value.toString()));
        }

        return result;
    }

    /**
     * Pairs from a come first, in the map's iteration order, then the flattened pairs of b with
     * sorted keys, and the whole list is form-encoded with charset c.
     */
    protected final String a() {
        LinkedList result = new LinkedList();

        Entry entry;
        for(Iterator iterator = this.a.entrySet().iterator(); iterator.hasNext(); result.add(new BasicNameValuePair((String)entry.getKey(), (String)entry.getValue()))) {
            entry = (Entry)iterator.next();
        }

        result.addAll(this.a((String)null, this.b));
        return org.apache.http.client.utils.URLEncodedUtils.format(result, this.c);
    }

    public final void a(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so nulls are dropped quietly instead of
        // throwing.
        if(key != null && value != null) {
            this.a.put(key, value);
        }

    }

    public final void b(String key, String value) {
        if(key != null && value != null) {
            Object existingParam = this.b.get(key);
            if(existingParam == null) {
                existingParam = new HashSet();
                if(key != null && existingParam != null) {
                    this.b.put(key, existingParam);
                }
            }

            // Only HashSets are created above, so adding a value already present under the key
            // does nothing; b("tag", "x") twice still yields one tag=x.
            if(existingParam instanceof List) {
                ((List)existingParam).add(value);
            } else if(existingParam instanceof Set) {
                ((Set)existingParam).add(value);
            }

        }
    }

    @Override
    public final String toString() {
        StringBuilder result = new StringBuilder();

        Entry entry;
        // Same pair order as a(), but values are appended raw, and "&" goes before every pair
        // except the first.
        for(Iterator iterator = this.a.entrySet().iterator(); iterator.hasNext(); result.append(entry.getKey()).append("=").append(entry.getValue())) {
            entry = (Entry)iterator.next();
            if(result.length() > 0) {
                result.append("&");
            }
        }

        List params = this.a((String)null, this.b);
        Iterator paramItems = params.iterator();

        while(paramItems.hasNext()) {
            BasicNameValuePair param = (BasicNameValuePair)paramItems.next();
            if(result.length() > 0) {
                result.append("&");
            }

            result.append(param.getName()).append("=").append(param.getValue());
        }

        return result.toString();
    }
}
