package com.miretia.internal.openxml.io.packaging;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/** Paths of package parts. Part names are absolute, e.g. /xl/pivotCache/pivotCacheDefinition1.xml. */
public final class PartPaths {

    private PartPaths() {
    }

    /** The target of a relationship from one part to another, relative to the source part's folder. */
    public static String relativize(String fromPart, String toPart) {
        List<String> from = folders(fromPart);
        List<String> to = new ArrayList<>(Arrays.asList(toPart.substring(1).split("/")));
        int common = 0;
        while (common < from.size() && common < to.size() - 1 && from.get(common).equals(to.get(common)))
            common++;
        StringBuilder target = new StringBuilder();
        for (int i = common; i < from.size(); i++)
            target.append("../");
        target.append(String.join("/", to.subList(common, to.size())));
        return target.toString();
    }

    /** The part name a relationship target points at, seen from the source part. */
    public static String resolve(String fromPart, String target) {
        Deque<String> path = new ArrayDeque<>(target.startsWith("/") ? List.of() : folders(fromPart));
        for (String segment : target.split("/")) {
            if (segment.isEmpty() || segment.equals("."))
                continue;
            if (segment.equals(".."))
                path.pollLast();
            else
                path.addLast(segment);
        }
        return "/" + String.join("/", path);
    }

    // The folders that hold a part, outermost first; "/" (the package root) has none.
    private static List<String> folders(String partName) {
        List<String> segments = new ArrayList<>(Arrays.asList(partName.substring(1).split("/")));
        segments.remove(segments.size() - 1);
        return segments;
    }
}
