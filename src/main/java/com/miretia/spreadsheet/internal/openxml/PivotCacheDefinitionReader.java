/*
 * Reads a pivot cache definition part into a new PivotCache, adds it to the workbook's pivot
 * caches, and keeps what it does not model in a PreservedPivotCacheData attached after reading.
 * The static read drives PartReader.read, which calls readRoot and then afterRead. readPivotCache
 * walks the root's children: cacheSource creates the cache, cacheFields adds fields with their
 * shared and group items, and calculatedItems sets item formulas. It then hands the related
 * records part to PivotCacheRecordsReader. Group base and parent indexes go into fieldBaseParents
 * while fields are read and are resolved to fields once the whole cacheFields element is done.
 * Each call to read uses a fresh reader, so this state covers one part only.
 */
package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.core.Pair;
import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.openxml.io.packaging.PackagePart;
import com.miretia.internal.openxml.xml.XmlElement;
import com.miretia.internal.openxml.zza.PreservedElements;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedCacheFieldData;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPartData;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPivotCacheData;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheFieldGroup;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheItem;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheValue;
import com.miretia.spreadsheet.internal.pivottables.RawPivotCacheSource;
import com.miretia.spreadsheet.pivottables.PivotCache;
import com.miretia.spreadsheet.pivottables.PivotCacheSource;
import com.miretia.spreadsheet.pivottables.PivotCacheSourceType;
import com.miretia.spreadsheet.pivottables.WorksheetSource;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

public final class PivotCacheDefinitionReader extends PartReader {

    /**
     * Returns null when the part is missing from the package or when no cacheSource child created
     * a cache. The boolean from read is dropped, because a null pivotCache carries the same
     * information.
     */
    public static PivotCache read(String partPath, PackageReadContext context, ExcelFile excelFile) throws IOException {

        PivotCacheDefinitionReader reader = new PivotCacheDefinitionReader(partPath, context, excelFile);
        reader.read();
        return reader.pivotCache;
    }

    private PivotCacheDefinitionReader(String partPath, PackageReadContext context, ExcelFile excelFile) {

        super(partPath, context);

        this.excelFile = excelFile;
    }

    /**
     * Assigned in the constructor after the base constructor has stored path and context. It is
     * used to register the cache and to parse worksheet source references.
     */
    private ExcelFile excelFile;
    /**
     * Stays null until a cacheSource child is read. readCacheField and readCalculatedItem use it,
     * so they depend on cacheSource coming before cacheFields and calculatedItems, which is the
     * order the element's schema gives.
     */
    private PivotCache pivotCache;

    private final PreservedPivotCacheData preservation = new PreservedPivotCacheData();
    /**
     * Maps each group to its (base index, parent index) pair, with -1 where the attribute is
     * absent. readFieldGroup fills it and readCacheFields consumes it, because a group may name a
     * field that is read after it.
     */
    private final HashMap<PivotCacheFieldGroup, Pair<Integer, Integer>> fieldBaseParents = new HashMap<>();

    @Override
    protected boolean hasResult() {
        return pivotCache != null;
    }

    @Override
    protected PreservedPartData getPreservation() {
        return preservation;
    }

    @Override
    protected void readRoot(XmlElement element) throws IOException {
        readPivotCache(element);
    }

    @Override
    protected void afterRead() {

        // Preservation is attached only when a cache exists; otherwise the collected data goes
        // away with the reader.
        if (pivotCache != null)
            pivotCache.setPreservation(preservation);
    }

    // PivotCache, CT_PivotCacheDefinition
    private void readPivotCache(XmlElement element) throws IOException {

        // Relationship id of the cache records part. It is read here but followed only after every
        // child has been handled.
        String cacheRecordsPartRelId = element.getAttribute("id");
        preservation.setRefreshOnLoad(element.getBooleanAttribute("refreshOnLoad", false));
        // saveData and missingItemsLimit become a present Optional only when the attribute
        // appears, which keeps an explicit value apart from an absent one. refreshOnLoad is stored
        // as a plain boolean that defaults to false.
        if (element.getAttribute("saveData") != null)
            preservation.setSaveData(Optional.of(element.getBooleanAttribute("saveData", true)));
        if (element.getAttribute("missingItemsLimit") != null)
            preservation.setMissingItemsLimit(Optional.of(element.getIntAttribute("missingItemsLimit", 0)));
        PreservedElements elements = preservation.getElements();
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "cacheSource":
                    PivotCacheSource cacheSource = readCacheSource(child);
                    assert (cacheSource != null) : "Cache source cannot be null.";
                    // The new cache is both assigned to pivotCache and appended to the workbook
                    // collection it was created for.
                    excelFile.getPivotCaches().add(pivotCache = PivotCache.create(excelFile.getPivotCaches(), cacheSource));
                    break;
                case "cacheFields":
                    readCacheFields(child);
                    break;
                case "calculatedItems":
                    readCalculatedItems(child);
                    break;
                default:
                    // Unhandled child elements are kept by name with their outer XML in the
                    // preserved elements.
                    elements.add(child.getLocalName(), toPreservedXml(child.getOuterXml()));
                    break;
            }
        }

        // A missing id, or a relationship with no target part, ends reading without error; the
        // definition itself is already complete at this point.
        if (StringHelpers.isNullOrEmpty(cacheRecordsPartRelId))
            return;
        PackagePart cacheRecordsPart = getPart().getRelatedPart(cacheRecordsPartRelId);
        if (cacheRecordsPart == null)
            return;
        String recordsPartName = cacheRecordsPart.getNameIn(getPackage());
        // The records part may not belong to the package (no name), in which case nothing more is read.
        if (recordsPartName == null)
            return;
        // Nothing this call returns is used here; the records reader works through the same
        // context and so shares the same number format table.
        PivotCacheRecordsReader.read(recordsPartName, getContext());
    }

    // SourceName, CT_CacheSource
    private PivotCacheSource readCacheSource(XmlElement element) {

        PivotCacheSourceType type = PivotCacheSourceTypeText.parse(element.getAttribute("type"));

        // For WORKSHEET only the first worksheetSource child counts. A worksheet-type source
        // without one yields null, which the assertion in readPivotCache reports when assertions
        // are enabled.
        switch (type) {
            case WORKSHEET:
                Iterator<XmlElement> iterator = element.getChildren().iterator();
                while (iterator.hasNext()) {
                    XmlElement child = iterator.next();
                    switch (child.getLocalName()) {
                        case "worksheetSource":
                            return readWorksheetSource(child);
                    }
                }
                return null;
            default:
                // Non-worksheet sources keep the raw element content instead of a parsed
                // reference, also under "cacheSource" in the preserved elements, from which
                // the writer copies it back.
                preservation.getElements().add("cacheSource", toPreservedXml(element.getOuterXml()));
                return new RawPivotCacheSource(type, element.getOuterXml());
        }
    }

    // WorksheetSourceName, CT_WorksheetSource
    private WorksheetSource readWorksheetSource(XmlElement element) {

        String formula;
        // A named source takes precedence over sheet and ref. Without a name, sheet "Data" and ref
        // "A1:C10" give "Data!A1:C10", and sheet "My Data" gives "'My Data'!A1:C10".
        if (element.getAttribute("name") != null)
            formula = element.getAttribute("name");
        else
            formula = com.miretia.spreadsheet.ExcelWorksheet.quoteSheetName(element.getAttribute("sheet")) + "!" + element.getAttribute("ref");
        return WorksheetSource.fromReference(ExcelReference.parseWithoutSheet(excelFile, formula));
    }

    // PivotField, CT_CacheFields
    private void readCacheFields(XmlElement element) {

        // Only cacheField children are read; any other child of cacheFields is neither read nor
        // preserved.
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "cacheField":
                    readCacheField(child);
                    break;
            }
        }

        // Set BaseItems and ParentGroup.
        for (Map.Entry<PivotCacheFieldGroup, Pair<Integer, Integer>> entry : fieldBaseParents.entrySet()) {
            // A negative index, the default for an absent base attribute, leaves the base field
            // unset. Otherwise the index selects from the cache's field list, so base 2 gives
            // get(2) of that list.
            int baseIndex = entry.getValue().getFirst();
            if (baseIndex >= 0)
                entry.getKey().setBaseField(entry.getKey().getField().getCache().getFields().get(baseIndex));
            // The parent field is resolved the same way from the par attribute.
            int parentIndex = entry.getValue().getSecond();
            if (parentIndex >= 0)
                entry.getKey().setParentField(entry.getKey().getField().getCache().getFields().get(parentIndex));
        }
    }

    // PivotField, CT_CacheField
    private void readCacheField(XmlElement element) {

        // Fields are created and added to the cache as they are read, so the cache must already
        // exist (see pivotCache).
        PivotCacheField cacheField = new PivotCacheField(pivotCache, element.getAttribute("name"));
        pivotCache.addField(cacheField);
        // An empty caption or formula string counts as absent and leaves the field's own value
        // untouched.
        String caption = element.getAttribute("caption");
        if (!StringHelpers.isNullOrEmpty(caption))
            cacheField.setCaption(caption);
        String formula = element.getAttribute("formula");
        if (!StringHelpers.isNullOrEmpty(formula))
            cacheField.setFormula(formula);

        // StyleName, [NumberFormat]
        int numberFormatId = element.getIntAttribute("numFmtId", 0);
        cacheField.setNumberFormat(getContext().getNumberFormats().getFormat(numberFormatId));

        // Children other than sharedItems and fieldGroup are kept by name in the field's own
        // preserved elements, separate from the group elements filled in readFieldGroup.
        PreservedCacheFieldData fieldPreservation = preservation.getFields().getOrCreate(cacheField);
        PreservedElements elements = fieldPreservation.getFieldElements();
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "sharedItems":
                    readSharedItems(child, cacheField, fieldPreservation);
                    break;
                case "fieldGroup":
                    readFieldGroup(child, cacheField);
                    break;
                default:
                    elements.add(child.getLocalName(), toPreservedXml(child.getOuterXml()));
                    break;
            }
        }
    }

    // PivotItems, CT_SharedItems
    private static void readSharedItems(XmlElement element, PivotCacheField cacheField, PreservedCacheFieldData fieldPreservation) {

        // The nine flags are handed over as Boolean objects read from the attributes rather than
        // as defaulted primitives.
        fieldPreservation.setSharedItemsFlags(
                element.getAttribute("containsMixedTypes", Boolean.class),
                element.getAttribute("containsSemiMixedTypes", Boolean.class),
                element.getAttribute("containsBlank", Boolean.class),
                element.getAttribute("containsDate", Boolean.class),
                element.getAttribute("containsNonDate", Boolean.class),
                element.getAttribute("containsInteger", Boolean.class),
                element.getAttribute("containsNumber", Boolean.class),
                element.getAttribute("containsString", Boolean.class),
                element.getAttribute("longText", Boolean.class));

        readItems(element, cacheField, cacheField::addItem);

        // A field is marked to always write its items only when it holds at least one item, so an
        // empty sharedItems element leaves the flag false.
        cacheField.setItemsAlwaysWritten(cacheField.getItems().size() > 0);
    }

    // ParentGroup, CT_FieldGroup
    private void readFieldGroup(XmlElement element, PivotCacheField cacheField) {

        PreservedElements elements = preservation.getFields().getOrCreate(cacheField).getGroupElements();

        // The group is set on the field before its children are read, because readGroupItems adds
        // its items through cacheField.getGroup().
        cacheField.setGroup(new PivotCacheFieldGroup(cacheField));

        // Base and parent field indexes are resolved once all cache fields are read.
        int baseIndex = element.getIntAttribute("base", -1);
        int parentIndex = element.getIntAttribute("par", -1);
        fieldBaseParents.put(cacheField.getGroup(), new Pair<>(baseIndex, parentIndex));

        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "groupItems":
                    readGroupItems(child, cacheField);
                    break;
                default:
                    elements.add(child.getLocalName(), toPreservedXml(child.getOuterXml()));
                    break;
            }
        }
    }

    // Readers for PivotItems.

    // GroupItems, CT_GroupItems
    private static void readGroupItems(XmlElement element, PivotCacheField cacheField) {

        // The method reference binds the group returned at this point, which is the one
        // readFieldGroup has just created.
        readItems(element, cacheField, cacheField.getGroup()::addItem);
    }

    /**
     * Items reach action in document order, and unknown child names are skipped without a
     * placeholder. An item's index is therefore its position among the recognised children, and
     * readCalculatedItem addresses shared items by that index.
     */
    private static void readItems(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {

        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "m": // PivotMissingItem, CT_Missing
                    addMissingItem(cacheField, action);
                    break;
                case "b": // PivotBooleanItem, CT_Boolean
                    addBooleanItem(child, cacheField, action);
                    break;
                case "d": // PivotDateItem, CT_DateTime
                    addDateItem(child, cacheField, action);
                    break;
                case "n": // PivotNumericItem, CT_Number
                    addNumberItem(child, cacheField, action);
                    break;
                case "s": // PivotStringItem, CT_String
                    addStringItem(child, cacheField, action);
                    break;
                case "e": // PivotErrorItem, CT_Error
                    addErrorItem(child, cacheField, action);
                    break;
            }
        }
    }

    private static void addMissingItem(PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.missing()));
    }

    private static void addBooleanItem(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        // Boolean and number values use the required-attribute getters, whereas date, string and
        // error items read v with the plain getter.
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.ofBoolean(element.getRequiredBooleanAttribute("v"))));
    }

    private static void addDateItem(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        // LocalDateTime.parse accepts the ISO local form, with date and time joined by T and no
        // zone offset. Any other text throws DateTimeParseException out of the whole read.
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.ofDateTime(LocalDateTime.parse(element.getAttribute("v")))));
    }

    private static void addNumberItem(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.ofNumber(element.getRequiredDoubleAttribute("v"))));
    }

    private static void addStringItem(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.ofString(element.getAttribute("v"))));
    }

    private static void addErrorItem(XmlElement element, PivotCacheField cacheField, Consumer<PivotCacheItem> action) {
        action.accept(new PivotCacheItem(cacheField, PivotCacheValue.ofError(element.getAttribute("v"))));
    }

    // CalculatedItems, CT_CalculatedItems
    private void readCalculatedItems(XmlElement element) {

        // Children of calculatedItems other than calculatedItem are ignored and not preserved.
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "calculatedItem": // CalculatedItem, CT_CalculatedItem
                    readCalculatedItem(child);
                    break;
            }
        }
    }

    // CalculatedItem, CT_CalculatedItem
    private void readCalculatedItem(XmlElement element) {

        // The formula is read once and applied for every pivotArea child of this calculated item.
        String formula = element.getAttribute("formula");
        // Field index and item index of the referenced pivot item.
        PivotAreaReference area = new PivotAreaReference(-1, -1);
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "pivotArea":
                    // PivotArea, CT_PivotArea
                    findPivotArea(child, area);

                    // Set formula to PivotItem.
                    PivotCacheField cacheField = pivotCache.getFields().get(area.fieldIndex);
                    cacheField.getItems().get(area.itemIndex).setFormula(formula);
                    break;
            }
        }
    }

    // PivotArea, CT_PivotArea
    private static void findPivotArea(XmlElement element, PivotAreaReference area) {

        // Only the first references child is searched; the return ends the loop after it.
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "references":
                    findReferences(child, area);
                    return;
            }
        }
    }

    // References, CT_PivotAreaReferences
    private static void findReferences(XmlElement element, PivotAreaReference area) {

        // Likewise, only the first reference inside references is read.
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "reference":
                    readReference(child, area);
                    return;
            }
        }
    }

    // Reference, CT_PivotAreaReference
    private static void readReference(XmlElement element, PivotAreaReference area) {

        // The field attribute is required even when no x child follows. Only the first x child
        // sets the item index, and a reference without one leaves itemIndex as it was.
        area.fieldIndex = element.getRequiredIntAttribute("field");
        Iterator<XmlElement> iterator = element.getChildren().iterator();
        while (iterator.hasNext()) {
            XmlElement child = iterator.next();
            switch (child.getLocalName()) {
                case "x":
                    area.itemIndex = child.getRequiredIntAttribute("v");
                    return;
            }
        }
    }
}
