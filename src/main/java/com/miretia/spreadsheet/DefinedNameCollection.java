package com.miretia.spreadsheet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The defined names of a workbook, both workbook names and names local to a sheet.
 */
public final class DefinedNameCollection implements Iterable<DefinedName> {

    private final List<DefinedName> names = new ArrayList<>();

    DefinedNameCollection() {
    }

    /**
     * The names visible from the sheet: its local names, then the workbook names.
     */
    public Iterable<DefinedName> getVisibleNames(ExcelWorksheet worksheet) {
        List<DefinedName> visible = new ArrayList<>();
        for (DefinedName name : names)
            if (name.getLocalWorksheet() == worksheet)
                visible.add(name);
        for (DefinedName name : names)
            if (name.getLocalWorksheet() == null)
                visible.add(name);
        return visible;
    }

    /**
     * The name as seen from the sheet: a name local to it comes before a workbook name. Names
     * compare ignoring case. Null when there is none.
     */
    public DefinedName find(String name, ExcelWorksheet worksheet) {
        for (DefinedName definedName : getVisibleNames(worksheet))
            if (definedName.getName().equalsIgnoreCase(name))
                return definedName;
        return null;
    }

    /**
     * Whether a name with the same text (ignoring case) and scope exists.
     */
    public boolean contains(DefinedName name) {
        for (DefinedName definedName : names)
            if (definedName.getLocalWorksheet() == name.getLocalWorksheet() && definedName.getName().equalsIgnoreCase(name.getName()))
                return true;
        return false;
    }

    public void add(DefinedName name) {
        if (contains(name))
            throw new IllegalArgumentException("The name '" + name.getName() + "' already exists in its scope.");
        names.add(name);
    }

    void remove(DefinedName name) {
        names.remove(name);
    }

    @Override
    public Iterator<DefinedName> iterator() {
        return names.iterator();
    }
}
