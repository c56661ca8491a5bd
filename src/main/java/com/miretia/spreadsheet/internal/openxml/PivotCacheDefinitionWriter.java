package com.miretia.spreadsheet.internal.openxml;

import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.internal.pivottables.PivotCacheValueType;
import com.miretia.spreadsheet.pivottables.PivotCache;
import com.miretia.spreadsheet.pivottables.PivotField;
import com.miretia.spreadsheet.pivottables.PivotTable;
import com.miretia.spreadsheet.pivottables.WorksheetSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PivotCacheDefinitionWriter extends zzt {

    private final PivotCache cache;
    private final com.miretia.spreadsheet.internal.openxml.preservation.zzf preservation;
    private final ArrayList<com.miretia.spreadsheet.internal.pivottables.zzc> calculatedItems = new ArrayList<>();

    public static String write(zzbe documentWriter, PivotCache cache) throws IOException {
        // There is one writer per cache, because calculatedItems keeps state between steps; an
        // instance must not be reused.
        PivotCacheDefinitionWriter writer = new PivotCacheDefinitionWriter(documentWriter, cache);
        return writer.zzhInternal();
    }

    private PivotCacheDefinitionWriter(zzbe documentWriter, PivotCache cache) {
        super(documentWriter);
        this.cache = cache;
        // This reuses preserved data loaded with the cache. Otherwise it creates a new empty
        // instance, so the lookups below never see null.
        this.preservation = cache.zzbInternal() instanceof com.miretia.spreadsheet.internal.openxml.preservation.zzf
                ? (com.miretia.spreadsheet.internal.openxml.preservation.zzf)cache.zzbInternal()
                : new com.miretia.spreadsheet.internal.openxml.preservation.zzf();
    }

    @Override
    protected boolean zzaInternal() {
        return true;
    }

    @Override
    protected com.miretia.spreadsheet.internal.openxml.preservation.zzd zzbInternal() {
        return preservation;
    }

    @Override
    protected String zzcInternal() {
        return "/xl/pivotCache/pivotCacheDefinition1.xml";
    }

    @Override
    protected String zzdInternal() {
        return zzao.PivotCacheDefinition.zzcInternal();
    }

    @Override
    protected void zzaInternal(com.miretia.internal.openxml.xml.zzf xmlWriter) throws IOException {
        writeBody(xmlWriter);
    }

    /**
     * Child elements must stay in schema order: cacheSource, cacheFields, cacheHierarchies, kpis,
     * tupleCache, calculatedItems, then the rest. All attributes must come before the first child.
     */
    private void writeBody(com.miretia.internal.openxml.xml.zzf xmlWriter) throws IOException {

        xmlWriter.zzaInternal(zzao.PivotCacheDefinition.zzhInternal());
        xmlWriter.zzbInternal(zzao.PivotCacheDefinition.zzgInternal(), zzao.PivotCacheDefinition.zzdInternal());
        xmlWriter.zzbInternal(zzao.RelationshipsOffice.zzgInternal(), zzao.RelationshipsOffice.zzdInternal());

        // r:id ties this part to a relationship of the pivot cache records type.
        xmlWriter.zzbInternal("r:id", (Object) zzgInternal().zzaInternal(zzao.PivotCacheRecords.zzeInternal(), com.miretia.internal.openxml.io.packaging.zzc.zzbInternal(zzeInternal(), zzab.zzaInternal(zzfInternal())), false));
        xmlWriter.zzbInternal("createdVersion", 3);
        xmlWriter.zzbInternal("refreshedVersion", 3);
        xmlWriter.zzbInternal("minRefreshableVersion", 3);

        xmlWriter.zzbInternal("refreshOnLoad", preservation.zzcInternal());

        // saveData and missingItemsLimit are written only when the preserved data holds them.
        if (preservation.zzdInternal().isPresent())
            xmlWriter.zzbInternal("saveData", preservation.zzdInternal().get());

        if (preservation.zzeInternal().isPresent())
            xmlWriter.zzbInternal("missingItemsLimit", preservation.zzeInternal().get());

        // recordCount is always written as 0.
        xmlWriter.zzbInternal("recordCount", 0);

        com.miretia.internal.openxml.zza.zzc elements = preservation.zzaInternal();
        // Only worksheet sources are built from the model; any other source type is copied back
        // from preserved data.
        switch (cache.getCacheSource().getSourceType())
        {
            case WORKSHEET:
                writeCacheSource(xmlWriter);
                break;
            default:
                xmlWriter.zzcInternal(elements.zzaInternal("cacheSource"));
                break;
        }
        writeCacheFields(xmlWriter);
        xmlWriter.zzcInternal(elements.zzaInternal("cacheHierarchies"));
        xmlWriter.zzcInternal(elements.zzaInternal("kpis"));
        xmlWriter.zzcInternal(elements.zzaInternal("tupleCache"));

        // calculatedItems is filled only while cache fields are written, by string and error items
        // marked as formulas, so this call must stay after writeCacheFields.
        if (!calculatedItems.isEmpty())
            writeCalculatedItems(xmlWriter);

        xmlWriter.zzcInternal(elements.zzaInternal("calculatedMembers"));
        xmlWriter.zzcInternal(elements.zzaInternal("dimensions"));
        xmlWriter.zzcInternal(elements.zzaInternal("measureGroups"));
        xmlWriter.zzcInternal(elements.zzaInternal("maps"));
        xmlWriter.zzcInternal(elements.zzaInternal("extLst"));

        xmlWriter.zzbInternal();
    }

    private void writeCacheSource(com.miretia.internal.openxml.xml.zzf xmlWriter)
    {
        xmlWriter.zzaInternal("cacheSource");

        xmlWriter.zzbInternal("type", (Object) zzq.zzaInternal(cache.getCacheSource().getSourceType()));

        writeWorksheetSource(xmlWriter, (WorksheetSource) cache.getCacheSource());

        xmlWriter.zzbInternal();
    }

    private static void writeWorksheetSource(com.miretia.internal.openxml.xml.zzf xmlWriter, WorksheetSource cellRange)
    {
        xmlWriter.zzaInternal("worksheetSource");

        // A named range takes precedence over ref and sheet. With neither, worksheetSource is
        // written without attributes.
        if (!com.miretia.internal.core.zzaw.zzaInternal(cellRange.getNamedRange()))
            xmlWriter.zzbInternal("name", (Object) cellRange.getNamedRange());

        else if (cellRange.getCellRange() != null)
        {
            xmlWriter.zzbInternal("ref", (Object) cellRange.getCellRange().getName());
            xmlWriter.zzbInternal("sheet", (Object) cellRange.getCellRange().zzaInternal().getName());
        }

        xmlWriter.zzbInternal();
    }

    /**
     * count covers all cache fields. Only fields used by some pivot table on this cache get their
     * shared items written (see writeSharedItems).
     */
    private void writeCacheFields(com.miretia.internal.openxml.xml.zzf xmlWriter)
    {
        xmlWriter.zzaInternal("cacheFields");

        xmlWriter.zzbInternal("count", cache.zzcInternal().size());

        // This map is used as a set of cache fields; the values are always null.
        Map<com.miretia.spreadsheet.internal.pivottables.zzb, Object> pivotFields = new HashMap<>();
        for (ExcelWorksheet worksheet : cache.zzaInternal().zzaInternal().getWorksheets()) {
            for (PivotTable pivotTable : worksheet.getPivotTables()) {
                // This is a reference comparison, so only pivot tables bound to this very cache
                // instance count.
                if (pivotTable.getPivotCache() != cache) {
                    continue;
                }
                for (PivotField pivotField : pivotTable.getPivotFields()) {
                    switch (pivotField.zziInternal()) {
                        case ROW:
                        case COLUMN:
                        case PAGE:
                            if (!pivotFields.containsKey(pivotField.zzaInternal())) {
                                pivotFields.put(pivotField.zzaInternal(), null);
                            }
                            break;
                        // Fields on no axis count only when some data field of the same table has
                        // them as its base field.
                        default:
                            for (PivotField dataField : pivotTable.getDataFields()) {
                                if (dataField.getBaseField() != pivotField) {
                                    continue;
                                }
                                if (!pivotFields.containsKey(pivotField.zzaInternal())) {
                                    pivotFields.put(pivotField.zzaInternal(), null);
                                }
                            }
                            break;
                    }
                }
            }
        }

        for (com.miretia.spreadsheet.internal.pivottables.zzb pivotField : cache.zzcInternal())
            writeCacheField(xmlWriter, pivotField, pivotFields.containsKey(pivotField));

        xmlWriter.zzbInternal();
    }

    private void writeCacheField(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzb field, boolean selected)
    {
        xmlWriter.zzaInternal("cacheField");

        xmlWriter.zzbInternal("name", (Object) field.zzaInternal());

        if (field.zzjInternal())
            xmlWriter.zzbInternal("caption", (Object) field.zzgInternal());

        if (field.zzhInternal())
            xmlWriter.zzbInternal("formula", (Object) field.zzbInternal());

        // databaseField=0 is written for formula fields and for fields with a field group but no
        // shared items.
        if (field.zzhInternal() || field.zzkInternal().size() == 0 && field.zzeInternal() != null)
            xmlWriter.zzbInternal("databaseField", 0);

        // The format id is chosen in this order. If the format has its own id, that id is used.
        // Otherwise it is 164 plus the offset returned for it, since ids below 164 are built in;
        // offset 2 gives 166. Fields without a format write 0.
        xmlWriter.zzbInternal("numFmtId", field.zzdInternal() != null ? field.zzdInternal().zzaInternal().isPresent() ? field.zzdInternal().zzaInternal().get() : 164 + zzfInternal().zzgInternal().zzaInternal().zzaInternal(field.zzdInternal()) : 0);

        com.miretia.spreadsheet.internal.openxml.preservation.zzg fieldPreservation = preservation.zzbInternal().zzaInternal(field);

        com.miretia.internal.openxml.zza.zzc elements = fieldPreservation.zzaInternal();

        writeSharedItems(xmlWriter, field, selected, fieldPreservation);

        if (field.zzeInternal() != null)
            writeFieldGroup(xmlWriter, field.zzeInternal());

        xmlWriter.zzcInternal(elements.zzaInternal("mpMap"));
        xmlWriter.zzcInternal(elements.zzaInternal("extLst"));

        xmlWriter.zzbInternal();
    }

    private void writeSharedItems(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzb cacheField, boolean selected, com.miretia.spreadsheet.internal.openxml.preservation.zzg fieldPreservation)
    {
        xmlWriter.zzaInternal("sharedItems");

        // Flags read from a loaded file are written back as they were, each only if it was
        // present.
        if (fieldPreservation.zzcInternal()) {
            writePreservedSharedItemFlags(xmlWriter, fieldPreservation);
        } else {
            writeSharedItemFlags(xmlWriter, cacheField);
        }

        // Items are listed only for used or flagged fields. count is written only alongside items,
        // so an empty list leaves sharedItems with flags alone.
        if ((selected || cacheField.zzfInternal()) && cacheField.zzkInternal().size() > 0) {
            xmlWriter.zzbInternal("count", cacheField.zzkInternal().size());
            writeItems(xmlWriter, cacheField.zzkInternal());
        }

        xmlWriter.zzbInternal();
    }

    /**
     * Each flag is written only when it differs from its schema default. containsString,
     * containsSemiMixedTypes and containsNonDate default to true and the others to false, hence
     * the negated conditions. Example: items 1 and 2 give containsSemiMixedTypes=0,
     * containsString=0, containsNumber=1 and containsInteger=1. Items 1 and 2.5 give the same
     * minus containsInteger.
     */
    private void writeSharedItemFlags(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzb cacheField)
    {
        boolean containsMixedTypes = false;
        boolean containsSemiMixedTypes = false;
        boolean containsString = false;
        boolean containsBlank = false;
        boolean containsDate = false;
        boolean containsNonDate = false;
        boolean containsNumber = false;
        // This starts true and is cleared by any date, any text-like item, or any number that
        // fails the integer check. It is written only together with containsNumber, so an empty
        // field writes no containsInteger.
        boolean containsInteger = true;
        boolean longText = false;

        for (com.miretia.spreadsheet.internal.pivottables.zzc item : cacheField.zzkInternal()) {
            com.miretia.spreadsheet.internal.pivottables.zzd value = item.zzaInternal();

            switch (value.zzaInternal()) {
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
                        if (!com.miretia.spreadsheet.internal.zzax.zzcInternal((double)value.zzbInternal()).isPresent()) {
                            containsInteger = false;
                        }
                    }
                    break;
                case CHARACTER:
                // Booleans and errors count as text for the flags. Only real text is
                // length-checked, and more than 255 characters sets longText.
                case BOOLEAN:
                case ERROR:
                    containsString = true;
                    containsInteger = false;

                    if (value.zzaInternal() == PivotCacheValueType.CHARACTER) {
                        if (!longText) {
                            if (((String) value.zzbInternal()).length() > 255) {
                                longText = true;
                            }
                        }
                    }
                    break;
            }
        }

        // Any two of text, number and date make the field mixed; blanks alone never do.
        if (containsString && containsNumber || containsString && containsDate || containsNumber && containsDate)
        {
            containsMixedTypes = true;
            xmlWriter.zzbInternal("containsMixedTypes", (containsMixedTypes ? 1 : 0));
        }

        // A field with neither text nor blanks writes 0 here, and an empty field lands here too.
        if (!(containsString || containsBlank))
            xmlWriter.zzbInternal("containsSemiMixedTypes", (containsSemiMixedTypes ? 1 : 0));

        if (!containsString)
        {
            containsString = false;
            xmlWriter.zzbInternal("containsString", (containsString ? 1 : 0));
        }

        if (containsBlank)
            xmlWriter.zzbInternal("containsBlank", (containsBlank ? 1 : 0));

        // When dates are present, the number flags are not written. containsNonDate=0 is written
        // only for dates with no text or numbers; blanks do not count.
        if (containsDate)
        {
            xmlWriter.zzbInternal("containsDate", (containsDate ? 1 : 0));

            if (!containsString && !containsNumber)
            {
                containsNonDate = false;
                xmlWriter.zzbInternal("containsNonDate", (containsNonDate ? 1 : 0));
            }
        }
        else {
            if (containsNumber)
                xmlWriter.zzbInternal("containsNumber", (containsNumber ? 1 : 0));

            if (containsNumber && containsInteger)
                xmlWriter.zzbInternal("containsInteger", (containsInteger ? 1 : 0));
        }

        if (longText)
            xmlWriter.zzbInternal("longText", (longText ? 1 : 0));
    }

    private void writePreservedSharedItemFlags(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.openxml.preservation.zzg fieldPreservation)
    {
        // Callers must check this before calling.
        assert (fieldPreservation.zzcInternal());

        if (fieldPreservation.zzdInternal().isPresent())
            xmlWriter.zzbInternal("containsMixedTypes", fieldPreservation.zzdInternal().get());

        if (fieldPreservation.zzeInternal().isPresent())
            xmlWriter.zzbInternal("containsSemiMixedTypes", fieldPreservation.zzeInternal().get());

        if (fieldPreservation.zzkInternal().isPresent())
            xmlWriter.zzbInternal("containsString", fieldPreservation.zzkInternal().get());

        if (fieldPreservation.zzfInternal().isPresent())
            xmlWriter.zzbInternal("containsBlank", fieldPreservation.zzfInternal().get());

        if (fieldPreservation.zzgInternal().isPresent())
            xmlWriter.zzbInternal("containsDate", fieldPreservation.zzgInternal().get());

        if (fieldPreservation.zzhInternal().isPresent())
            xmlWriter.zzbInternal("containsNonDate", fieldPreservation.zzhInternal().get());

        if (fieldPreservation.zzjInternal().isPresent())
            xmlWriter.zzbInternal("containsNumber", fieldPreservation.zzjInternal().get());

        if (fieldPreservation.zziInternal().isPresent())
            xmlWriter.zzbInternal("containsInteger", fieldPreservation.zziInternal().get());

        if (fieldPreservation.zzlInternal().isPresent())
            xmlWriter.zzbInternal("longText", fieldPreservation.zzlInternal().get());
    }

    private void writeFieldGroup(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzf fieldGroup)
    {
        xmlWriter.zzaInternal("fieldGroup");

        com.miretia.spreadsheet.internal.pivottables.zzb field = fieldGroup.zzcInternal();

        // base and par are written as positions of the referenced fields in the cache field list.
        if (fieldGroup.zzaInternal() != null)
            xmlWriter.zzbInternal("base", field.zzcInternal().zzcInternal().indexOf(fieldGroup.zzaInternal()));

        if (fieldGroup.zzbInternal() != null)
            xmlWriter.zzbInternal("par", field.zzcInternal().zzcInternal().indexOf(fieldGroup.zzbInternal()));

        com.miretia.internal.openxml.zza.zzc elements = preservation.zzbInternal().zzaInternal(field).zzbInternal();

        xmlWriter.zzcInternal(elements.zzaInternal("rangePr"));
        xmlWriter.zzcInternal(elements.zzaInternal("discretePr"));

        // groupItems is omitted entirely when the group has no items.
        if (fieldGroup.zzdInternal().size() > 0) {
            xmlWriter.zzaInternal("groupItems");
            xmlWriter.zzbInternal("count", fieldGroup.zzdInternal().size());

            writeItems(xmlWriter, fieldGroup.zzdInternal());

            xmlWriter.zzbInternal();
        }

        xmlWriter.zzbInternal();
    }

    /**
     * Each item becomes m, b, d, n, s or e by value type. Types outside these cases write nothing.
     */
    private void writeItems(com.miretia.internal.openxml.xml.zzf xmlWriter, Iterable<com.miretia.spreadsheet.internal.pivottables.zzc> items)
    {
        for (com.miretia.spreadsheet.internal.pivottables.zzc item : items) {
            switch (item.zzaInternal().zzaInternal())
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

    private static void writeMissingItem(com.miretia.internal.openxml.xml.zzf xmlWriter)
    {
        xmlWriter.zzbInternal("m");
    }

    private static void writeBooleanItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("b");

        // Booleans are written as "1" or "0".
        xmlWriter.zzbInternal("v", (Object) ((boolean) item.zzaInternal().zzbInternal() ? "1" : "0"));

        xmlWriter.zzbInternal();
    }

    private static void writeDateItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("d");

        xmlWriter.zzbInternal("v", (Object) item.zzaInternal().toString());

        xmlWriter.zzbInternal();
    }

    private static void writeNumberItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("n");

        xmlWriter.zzbInternal("v", (Object) item.zzaInternal().toString());

        xmlWriter.zzbInternal();
    }

    private void writeStringItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("s");

        xmlWriter.zzbInternal("v", (Object) item.zzaInternal().toString());

        // Formula items get f=1 and are queued for calculatedItems, which is written after all
        // cache fields.
        if (item.zzdInternal())
        {
            xmlWriter.zzbInternal("f", 1);

            calculatedItems.add(item);
        }

        xmlWriter.zzbInternal();
    }

    private void writeErrorItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("e");

        xmlWriter.zzbInternal("v", (Object) item.zzaInternal().toString());

        // Formula error items are queued the same way as formula string items.
        if (item.zzdInternal())
        {
            xmlWriter.zzbInternal("f", 1);

            calculatedItems.add(item);
        }

        xmlWriter.zzbInternal();
    }

    private void writeCalculatedItems(com.miretia.internal.openxml.xml.zzf xmlWriter)
    {
        xmlWriter.zzaInternal("calculatedItems");

        xmlWriter.zzbInternal("count", calculatedItems.size());

        for (com.miretia.spreadsheet.internal.pivottables.zzc item : calculatedItems)
            writeCalculatedItem(xmlWriter, item);

        xmlWriter.zzbInternal();
    }

    private static void writeCalculatedItem(com.miretia.internal.openxml.xml.zzf xmlWriter, com.miretia.spreadsheet.internal.pivottables.zzc item)
    {
        xmlWriter.zzaInternal("calculatedItem");

        xmlWriter.zzbInternal("formula", (Object) item.zzbInternal());

        // The pivot area points at one item, given by its field index and its value index.
        writePivotArea(xmlWriter, item.zzcInternal().zziInternal(), item.zzfInternal());

        xmlWriter.zzbInternal();
    }

    private static void writePivotArea(com.miretia.internal.openxml.xml.zzf xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.zzaInternal("pivotArea");

        // These values are fixed, and the area always holds exactly one reference with one x.
        xmlWriter.zzbInternal("fieldPosition", 0);

        xmlWriter.zzbInternal("outline", 0);

        writeReferences(xmlWriter, fieldIndex, valueIndex);

        xmlWriter.zzbInternal();
    }

    private static void writeReferences(com.miretia.internal.openxml.xml.zzf xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.zzaInternal("references");

        xmlWriter.zzbInternal("count", 1); // one reference

        writeReference(xmlWriter, fieldIndex, valueIndex);

        xmlWriter.zzbInternal();
    }

    private static void writeReference(com.miretia.internal.openxml.xml.zzf xmlWriter, int fieldIndex, int valueIndex)
    {
        xmlWriter.zzaInternal("reference");

        xmlWriter.zzbInternal("field", fieldIndex);

        // Write node <x/>
        xmlWriter.zzaInternal("x");

        xmlWriter.zzbInternal("v", valueIndex);

        xmlWriter.zzbInternal();
        xmlWriter.zzbInternal();
    }

}
