package com.miretia.internal.openxml.zza;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Preserved elements by local name, each kept as its outer XML. Repeated elements of one name are
 * concatenated, so they are written back together in place of that name.
 */
public final class PreservedElements {

    private final Map<String, String> elements = new LinkedHashMap<>();

    public void add(String name, String rawXml) {
        elements.merge(name, rawXml, String::concat);
    }

    /** The XML kept under the name, or null. */
    public String getXml(String name) {
        return elements.get(name);
    }

    /** The entries kept under the name: one or none. */
    public Iterable<Map.Entry<String, String>> getEntries(String name) {
        List<Map.Entry<String, String>> entries = new ArrayList<>();
        if (elements.containsKey(name))
            entries.add(new AbstractMap.SimpleImmutableEntry<>(name, elements.get(name)));
        return entries;
    }

    public boolean contains(String name) {
        return elements.containsKey(name);
    }
}
