/*
 * Serializes one pivot cache to a pivot cache definition part, starting from the PartWriter base
 * class, which calls writeRoot to produce the XML body. Generated content comes from the cache
 * model, and every element the model does not cover is copied back verbatim as raw XML from a
 * PreservedPivotCacheData object, in the order the schema expects. Worksheet-based sources and
 * cache fields are generated, while any other source type is emitted from preserved XML. While
 * shared items are written, string and error items that carry formulas are collected so that a
 * calculatedItems block can be written after the fields.
 */
package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.openxml.io.packaging.PartPaths;
import com.miretia.internal.openxml.xml.XmlWriter;
import com.miretia.internal.openxml.zza.PreservedElements;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedCacheFieldData;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPartData;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedPivotCacheData;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheField;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheFieldGroup;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheItem;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheValue;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheValueType;
import com.miretia.spreadsheet.pivottables.PivotCache;
import com.miretia.spreadsheet.pivottables.PivotField;
import com.miretia.spreadsheet.pivottables.PivotTable;
import com.miretia.spreadsheet.pivottables.WorksheetSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PivotCacheDefinitionWriter extends PartWriter {

    private final PivotCache cache;
    private final PreservedPivotCacheData preservation;
    /**
     * Filled as a side effect of writeStringItem and writeErrorItem during writeCacheFields, and
     * read by writeCalculatedItems later in writeBody; the list is never cleared, so each instance
     * serves a single write.
     */
    private final ArrayList<PivotCacheItem> calculatedItems = new ArrayList<>();

    /**
     * Builds a fresh writer per call, so calculatedItems never carries over from a previous cache,
     * and returns whatever the base class write produces.
     */
    public static String write(PackageWriteContext context, PivotCache cache) throws IOException {
        return new PivotCacheDefinitionWriter(context, cache).write();
    }

    private PivotCacheDefinitionWriter(PackageWriteContext context, PivotCache cache) {
        super(context);
        this.cache = cache;
        // Reuses the cache's preservation data when it has the right type; otherwise an empty
        // instance stands in, so the rest of the writer can query preserved elements and flags
        // without null checks.
        this.preservation = cache.getPreservation() instanceof PreservedPivotCacheData
                ? (PreservedPivotCacheData)cache.getPreservation()
                : new PreservedPivotCacheData();
    }

    @Override
    protected boolean shouldWrite() {
        // Unconditional: a definition part is produced for every cache passed to write.
        return true;
    }

    @Override
    protected PreservedPartData getPreservation() {
        return preservation;
    }

    @Override
    protected String getPartNameTemplate() {
        // Template handed to the base class to derive this part's name.
        return "/xl/pivotCache/pivotCacheDefinition1.xml";
    }

    @Override
    protected String getContentType() {
        return PartType.PivotCacheDefinition.getContentType();
    }

    @Override
    protected void writeRoot(XmlWriter xmlWriter) throws IOException {
        writeBody(xmlWriter);
    }

    private void writeBody(XmlWriter xmlWriter) throws IOException {

        // Element order below follows the pivotCacheDefinition schema sequence, so generated and
        // preserved children must not be reordered.
        xmlWriter.startElement(PartType.PivotCacheDefinition.getRootElement());
        xmlWriter.writeNamespace(PartType.PivotCacheDefinition.getPrefix(), PartType.PivotCacheDefinition.getNamespace());
        xmlWriter.writeNamespace(PartType.RelationshipsOffice.getPrefix(), PartType.RelationshipsOffice.getNamespace());

        // Writes the records part first, relativizes its path against this part's name, registers
        // a relationship to it, and uses the returned relationship id as r:id; the records part
        // therefore always exists before this body continues.
        xmlWriter.writeAttribute("r:id", getPart().addRelationship(PartType.PivotCacheRecords.getRelationshipType(), PartPaths.relativize(getPartName(), PivotCacheRecordsWriter.write(getContext())), false));
        xmlWriter.writeAttribute("createdVersion", 3);
        xmlWriter.writeAttribute("refreshedVersion", 3);
        xmlWriter.writeAttribute("minRefreshableVersion", 3);

        xmlWriter.writeAttribute("refreshOnLoad", preservation.isRefreshOnLoad());

        if (preservation.getSaveData().isPresent())
            xmlWriter.writeAttribute("saveData", preservation.getSaveData().get());

        if (preservation.getMissingItemsLimit().isPresent())
            xmlWriter.writeAttribute("missingItemsLimit", preservation.getMissingItemsLimit().get());

        // Always zero, independent of how many records the records part holds.
        xmlWriter.writeAttribute("recordCount", 0);

        PreservedElements elements = preservation.getElements();
        // Only a worksheet source is rebuilt from the model; every other source type relies on the
        // preserved cacheSource XML.
        switch (cache.getCacheSource().getSourceType())
        {
            case WORKSHEET:
                writeCacheSource(xmlWriter);
                break;
            default:
                xmlWriter.writeRaw(elements.getXml("cacheSource"));
                break;
        }
        // Must run before writeCalculatedItems, because writing the shared items is what fills
        // calculatedItems.
        writeCacheFields(xmlWriter);
        xmlWriter.writeRaw(elements.getXml("cacheHierarchies"));
        xmlWriter.writeRaw(elements.getXml("kpis"));
        xmlWriter.writeRaw(elements.getXml("tupleCache"));

        // The block is omitted entirely when no string or error item with a formula was written.
        if (!calculatedItems.isEmpty())
            writeCalculatedItems(xmlWriter);

        xmlWriter.writeRaw(elements.getXml("calculatedMembers"));
        xmlWriter.writeRaw(elements.getXml("dimensions"));
        xmlWriter.writeRaw(elements.getXml("measureGroups"));
        xmlWriter.writeRaw(elements.getXml("maps"));
        xmlWriter.writeRaw(elements.getXml("extLst"));

        xmlWriter.endElement();
    }

    private void writeCacheSource(XmlWriter xmlWriter)
    {
        xmlWriter.startElement("cacheSource");

        xmlWriter.writeAttribute("type", PivotCacheSourceTypeText.toText(cache.getCacheSource().getSourceType()));

        // Safe to cast only because this method is reached solely from the WORKSHEET case in
        // writeBody.
        writeWorksheetSource(xmlWriter, (WorksheetSource) cache.getCacheSource());

        xmlWriter.endElement();
    }

    private static void writeWorksheetSource(XmlWriter xmlWriter, WorksheetSource source)
    {
        xmlWriter.startElement("worksheetSource");

        // A named range wins over a cell range; with neither, worksheetSource is written with no
        // attributes.
        if (!StringHelpers.isNullOrEmpty(source.getNamedRange()))
            xmlWriter.writeAttribute("name", source.getNamedRange());

        else if (source.getCellRange() != null)
        {
            xmlWriter.writeAttribute("ref", source.getCellRange().getName());
            // The sheet name is written next to the range address, so the ref stays tied to its
            // worksheet.
            xmlWriter.writeAttribute("sheet", source.getCellRange().getSheet().getName());
        }

        xmlWriter.endElement();
    }

    private void writeCacheFields(XmlWriter xmlWriter)
    {
        xmlWriter.startElement("cacheFields");

        // The count covers all fields of the cache, used or not, matching the loop at the end of
        // this method.
        xmlWriter.writeAttribute("count", cache.getFields().size());

        // Used as a set: only keys matter and values stay null. A cache field counts as used when
        // some pivot table over this cache places a field for it on the row, column or page axis,
        // or, for any other axis, when a data field of that table names it as base field; e.g. a
        // field only referenced by a data field's base is used, while one on no axis and no base
        // is not.
        Map<PivotCacheField, Object> usedCacheFields = new HashMap<>();
        for (ExcelWorksheet worksheet : cache.getCollection().getWorkbook().getWorksheets()) {
            for (PivotTable pivotTable : worksheet.getPivotTables()) {
                // Reference comparison: only tables bound to this exact cache instance contribute.
                if (pivotTable.getPivotCache() != cache) {
                    continue;
                }
                for (PivotField pivotField : pivotTable.getPivotFields()) {
                    switch (pivotField.getAxis()) {
                        case ROW:
                        case COLUMN:
                        case PAGE:
                            if (!usedCacheFields.containsKey(pivotField.getCacheField())) {
                                usedCacheFields.put(pivotField.getCacheField(), null);
                            }
                            break;
                        default:
                            for (PivotField dataField : pivotTable.getDataFields()) {
                                if (dataField.getBaseField() != pivotField) {
                                    continue;
                                }
                                if (!usedCacheFields.containsKey(pivotField.getCacheField())) {
                                    usedCacheFields.put(pivotField.getCacheField(), null);
                                }
                            }
                            break;
                    }
                }
            }
        }

        for (PivotCacheField cacheField : cache.getFields())
            writeCacheField(xmlWriter, cacheField, usedCacheFields.containsKey(cacheField));

        xmlWriter.endElement();
    }

    private void writeCacheField(XmlWriter xmlWriter, PivotCacheField field, boolean selected)
    {
        xmlWriter.startElement("cacheField");

        xmlWriter.writeAttribute("name", field.getName());

        if (field.hasCaption())
            xmlWriter.writeAttribute("caption", field.getCaption());

        if (field.hasFormula())
            xmlWriter.writeAttribute("formula", field.getFormula());

        // && binds tighter than ||, so databaseField=0 is written for formula fields and for
        // fields that have a group but no items of their own.
        if (field.hasFormula() || field.getItems().size() == 0 && field.getGroup() != null)
            xmlWriter.writeAttribute("databaseField", 0);

        // No format gives 0; a built-in format gives its built-in id; otherwise the format is
        // registered with the workbook's custom formats and the id is 164 plus the value register
        // returns, e.g. 2 gives 166.
        xmlWriter.writeAttribute("numFmtId", field.getNumberFormat() != null ? field.getNumberFormat().getBuiltInId().isPresent() ? field.getNumberFormat().getBuiltInId().get() : 164 + getContext().getNumberFormats().getCustomFormats().register(field.getNumberFormat()) : 0);

        // getOrCreate also makes preservation entries for fields that had none, so elements below
        // is always available.
        PreservedCacheFieldData fieldPreservation = preservation.getFields().getOrCreate(field);

        PreservedElements elements = fieldPreservation.getFieldElements();

        writeSharedItems(xmlWriter, field, selected, fieldPreservation);

        // fieldGroup is written after sharedItems, then preserved mpMap and extLst follow,
        // matching the cacheField child order.
        if (field.getGroup() != null)
            writeFieldGroup(xmlWriter, field.getGroup());

        xmlWriter.writeRaw(elements.getXml("mpMap"));
        xmlWriter.writeRaw(elements.getXml("extLst"));

        xmlWriter.endElement();
    }

    private void writeSharedItems(XmlWriter xmlWriter, PivotCacheField cacheField, boolean selected, PreservedCacheFieldData fieldPreservation)
    {
        xmlWriter.startElement("sharedItems");

        // Flags read from the loaded file take precedence; they are computed from the items only
        // when none were preserved.
        if (fieldPreservation.hasSharedItemsFlags()) {
            writePreservedSharedItemFlags(xmlWriter, fieldPreservation);
        } else {
            writeSharedItemFlags(xmlWriter, cacheField);
        }

        // Items are listed only for fields in use or marked to always write them, and only when
        // there is at least one item; otherwise sharedItems keeps just its flag attributes.
        if ((selected || cacheField.areItemsAlwaysWritten()) && cacheField.getItems().size() > 0) {
            xmlWriter.writeAttribute("count", cacheField.getItems().size());
            writeItems(xmlWriter, cacheField.getItems());
        }

        xmlWriter.endElement();
    }

    /**
     * Derives the flag attributes from the item types, writing each one only in the state noted at
     * its condition. E.g. items 1 and 2 give containsSemiMixedTypes=0, containsString=0,
     * containsNumber=1, containsInteger=1; items 1, 2.5 and "x" give only containsMixedTypes=1 and
     * containsNumber=1.
     */
    private void writeSharedItemFlags(XmlWriter xmlWriter, PivotCacheField cacheField)
    {
        boolean containsMixedTypes = false;
        boolean containsSemiMixedTypes = false;
        boolean containsString = false;
        boolean containsBlank = false;
        boolean containsDate = false;
        boolean containsNonDate = false;
        boolean containsNumber = false;
        // Starts true and is cleared by any date, text, boolean, error or non-whole number, so
        // with no items it stays true but is never written, since containsNumber is false.
        boolean containsInteger = true;
        boolean longText = false;

        for (PivotCacheItem item : cacheField.getItems()) {
            PivotCacheValue value = item.getValue();

            switch (value.getType()) {
                case NO_VALUE:
                    containsBlank = true;
                    break;
                case DATE_TIME:
                    containsDate = true;
                    containsInteger = false;
                    break;
                case NUMERIC:
                    containsNumber = true;

                    if (containsInteger) {
                        // A number for which asWholeNumber finds no whole value clears the flag;
                        // once cleared, later numbers are not checked.
                        if (!com.miretia.spreadsheet.internal.zzax.asWholeNumber((double)value.getValue()).isPresent()) {
                            containsInteger = false;
                        }
                    }
                    break;
                case CHARACTER:
                case BOOLEAN:
                case ERROR:
                    // Booleans and errors are counted as strings for the flags, so they also make
                    // a field mixed when combined with numbers or dates.
                    containsString = true;
                    containsInteger = false;

                    if (value.getType() == PivotCacheValueType.CHARACTER) {
                        if (!longText) {
                            // Only CHARACTER values are tested; any string longer than 255
                            // characters sets longText, and the check stops after the first hit.
                            if (((String) value.getValue()).length() > 255) {
                                longText = true;
                            }
                        }
                    }
                    break;
            }
        }

        // Mixed means at least two of the three groups string, number and date; blanks alone never
        // make a field mixed.
        if (containsString && containsNumber || containsString && containsDate || containsNumber && containsDate)
        {
            containsMixedTypes = true;
            xmlWriter.writeAttribute("containsMixedTypes", (containsMixedTypes ? 1 : 0));
        }

        // Written only, as 0, when the items contain neither strings nor blanks.
        if (!(containsString || containsBlank))
            xmlWriter.writeAttribute("containsSemiMixedTypes", (containsSemiMixedTypes ? 1 : 0));

        // Written only, as 0, when no string-like value occurred; a field with strings gets no
        // containsString attribute.
        if (!containsString)
        {
            containsString = false;
            xmlWriter.writeAttribute("containsString", (containsString ? 1 : 0));
        }

        if (containsBlank)
            xmlWriter.writeAttribute("containsBlank", (containsBlank ? 1 : 0));

        if (containsDate)
        {
            xmlWriter.writeAttribute("containsDate", (containsDate ? 1 : 0));

            // containsNonDate=0 is added only when dates are the sole non-blank values.
            if (!containsString && !containsNumber)
            {
                containsNonDate = false;
                xmlWriter.writeAttribute("containsNonDate", (containsNonDate ? 1 : 0));
            }
        }
        else {
            // Number flags are skipped whenever any date is present, even if numbers occur too.
            if (containsNumber)
                xmlWriter.writeAttribute("containsNumber", (containsNumber ? 1 : 0));

            if (containsNumber && containsInteger)
                xmlWriter.writeAttribute("containsInteger", (containsInteger ? 1 : 0));
        }

        if (longText)
            xmlWriter.writeAttribute("longText", (longText ? 1 : 0));
    }

    private void writePreservedSharedItemFlags(XmlWriter xmlWriter, PreservedCacheFieldData fieldPreservation)
    {
        // Callers check hasSharedItemsFlags first; each preserved flag is then rewritten only if
        // it was present, so absent flags stay absent.
        assert (fieldPreservation.hasSharedItemsFlags());

        if (fieldPreservation.getContainsMixedTypes().isPresent())
            xmlWriter.writeAttribute("containsMixedTypes", fieldPreservation.getContainsMixedTypes().get());

        if (fieldPreservation.getContainsSemiMixedTypes().isPresent())
            xmlWriter.writeAttribute("containsSemiMixedTypes", fieldPreservation.getContainsSemiMixedTypes().get());

        if (fieldPreservation.getContainsString().isPresent())
            xmlWriter.writeAttribute("containsString", fieldPreservation.getContainsString().get());

        if (fieldPreservation.getContainsBlank().isPresent())
            xmlWriter.writeAttribute("containsBlank", fieldPreservation.getContainsBlank().get());

        if (fieldPreservation.getContainsDate().isPresent())
            xmlWriter.writeAttribute("containsDate", fieldPreservation.getContainsDate().get());

        if (fieldPreservation.getContainsNonDate().isPresent())
            xmlWriter.writeAttribute("containsNonDate", fieldPreservation.getContainsNonDate().get());

        if (fieldPreservation.getContainsNumber().isPresent())
            xmlWriter.writeAttribute("containsNumber", fieldPreservation.getContainsNumber().get());

        if (fieldPreservation.getContainsInteger().isPresent())
            xmlWriter.writeAttribute("containsInteger", fieldPreservation.getContainsInteger().get());

        if (fieldPreservation.getLongText().isPresent())
            xmlWriter.writeAttribute("longText", fieldPreservation.getLongText().get());
    }

    /**
     * base and par are written as positions in the owning cache's field list, so they depend on
     * that list's order matching the order used in writeCacheFields.
     */
    private void writeFieldGroup(XmlWriter xmlWriter, PivotCacheFieldGroup fieldGroup)
    {
        xmlWriter.startElement("fieldGroup");

        PivotCacheField field = fieldGroup.getField();

        if (fieldGroup.getBaseField() != null)
            xmlWriter.writeAttribute("base", field.getCache().getFields().indexOf(fieldGroup.getBaseField()));

        if (fieldGroup.getParentField() != null)
            xmlWriter.writeAttribute("par", field.getCache().getFields().indexOf(fieldGroup.getParentField()));

        PreservedElements elements = preservation.getFields().getOrCreate(field).getGroupElements();

        // Range and discrete grouping settings are not modelled and come only from preserved XML.
        xmlWriter.writeRaw(elements.getXml("rangePr"));
        xmlWriter.writeRaw(elements.getXml("discretePr"));

        // groupItems is omitted for a group without items, while fieldGroup itself is still
        // written.
        if (fieldGroup.getItems().size() > 0) {
            xmlWriter.startElement("groupItems");
            xmlWriter.writeAttribute("count", fieldGroup.getItems().size());

            writeItems(xmlWriter, fieldGroup.getItems());

            xmlWriter.endElement();
        }

        xmlWriter.endElement();
    }

    /**
     * Shared by sharedItems and groupItems; each item becomes one child element chosen by its
     * value type, keeping the item order, which later index references such as calculated items
     * depend on.
     */
    private void writeItems(XmlWriter xmlWriter, Iterable<PivotCacheItem> items)
    {
        for (PivotCacheItem item : items) {
            switch (item.getValue().getType())
            {
                case NO_VALUE:
                    writeMissingItem(xmlWriter);
                    break;
                case DATE_TIME:
                    writeDateItem(xmlWriter, item);
                    break;
                case NUMERIC:
                    writeNumberItem(xmlWriter, item);
                    break;
                case CHARACTER:
                    writeStringItem(xmlWriter, item);
                    break;
                case BOOLEAN:
                    writeBooleanItem(xmlWriter, item);
                    break;
                case ERROR:
                    writeErrorItem(xmlWriter, item);
                    break;
            }
        }
    }

    private static void writeMissingItem(XmlWriter xmlWriter)
    {
        xmlWriter.writeEmptyElement("m");
    }

    private static void writeBooleanItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("b");

        // The boolean value is cast from the raw value and written as 1 or 0.
        xmlWriter.writeAttribute("v", (boolean) item.getValue().getValue() ? "1" : "0");

        xmlWriter.endElement();
    }

    private static void writeDateItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("d");

        // Date, number, string and error items all take their v text from the value's toString.
        xmlWriter.writeAttribute("v", item.getValue().toString());

        xmlWriter.endElement();
    }

    private static void writeNumberItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("n");

        xmlWriter.writeAttribute("v", item.getValue().toString());

        xmlWriter.endElement();
    }

    private void writeStringItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("s");

        xmlWriter.writeAttribute("v", item.getValue().toString());

        if (item.hasFormula())
        {
            // f=1 marks the item as formula-based, and queuing it here is what later produces its
            // calculatedItem entry.
            xmlWriter.writeAttribute("f", 1);

            calculatedItems.add(item);
        }

        xmlWriter.endElement();
    }

    private void writeErrorItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("e");

        xmlWriter.writeAttribute("v", item.getValue().toString());

        if (item.hasFormula())
        {
            // Error items with a formula are queued exactly like string items, in document order.
            xmlWriter.writeAttribute("f", 1);

            calculatedItems.add(item);
        }

        xmlWriter.endElement();
    }

    private void writeCalculatedItems(XmlWriter xmlWriter)
    {
        xmlWriter.startElement("calculatedItems");

        // Items are written in the order they were encountered across all fields during
        // writeCacheFields.
        xmlWriter.writeAttribute("count", calculatedItems.size());

        for (PivotCacheItem item : calculatedItems)
            writeCalculatedItem(xmlWriter, item);

        xmlWriter.endElement();
    }

    private static void writeCalculatedItem(XmlWriter xmlWriter, PivotCacheItem item)
    {
        xmlWriter.startElement("calculatedItem");

        xmlWriter.writeAttribute("formula", item.getFormula());

        // The area points at the item by its field's index and its own index within that field.
        writePivotArea(xmlWriter, item.getField().getIndex(), item.getIndex());

        xmlWriter.endElement();
    }

    private static void writePivotArea(XmlWriter xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.startElement("pivotArea");

        // fieldPosition and outline are always 0 for these generated areas.
        xmlWriter.writeAttribute("fieldPosition", 0);

        xmlWriter.writeAttribute("outline", 0);

        writeReferences(xmlWriter, fieldIndex, valueIndex);

        xmlWriter.endElement();
    }

    private static void writeReferences(XmlWriter xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.startElement("references");

        xmlWriter.writeAttribute("count", 1); // one reference

        writeReference(xmlWriter, fieldIndex, valueIndex);

        xmlWriter.endElement();
    }

    private static void writeReference(XmlWriter xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.startElement("reference");

        // One reference per area, naming the field and, through the x child, the single item index
        // inside it.
        xmlWriter.writeAttribute("field", fieldIndex);

        // Write node <x/>
        xmlWriter.startElement("x");

        xmlWriter.writeAttribute("v", valueIndex);

        xmlWriter.endElement();
        xmlWriter.endElement();
    }

}
