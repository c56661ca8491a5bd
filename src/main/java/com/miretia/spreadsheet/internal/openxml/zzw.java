package com.miretia.spreadsheet.internal.openxml;

import com.miretia.internal.openxml.xml.zza;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.internal.pivottables.zzb;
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

public final class zzw extends zzs {

    public static PivotCache zzaInternal(String workbookPartPath, zzah context, ExcelFile excelFile) throws IOException {

        // The factory returns null when the definition has no cacheSource child.
        zzw reader = new zzw(workbookPartPath, context, excelFile);
        reader.zzhInternal();
        return reader.pivotCache;
    }

    private zzw(String workbookPartPath, zzah context, ExcelFile excelFile) {

        super(workbookPartPath, context);

        this.excelFile = excelFile;
    }

    private ExcelFile excelFile;
    private PivotCache pivotCache;

    private final com.miretia.spreadsheet.internal.openxml.preservation.zzf preservation = new com.miretia.spreadsheet.internal.openxml.preservation.zzf();
    private final HashMap<com.miretia.spreadsheet.internal.pivottables.zzf, com.miretia.internal.core.zzbc<Integer, Integer>> fieldBaseParents = new HashMap<>();

    @Override
    protected boolean zzaInternal() {
        // This reports true only once a cacheSource element has produced a cache.
        return pivotCache != null;
    }

    @Override
    protected com.miretia.spreadsheet.internal.openxml.preservation.zzd zzbInternal() {
        return preservation;
    }

    @Override
    protected void zzaInternal(zza element) throws IOException {
        readPivotCache(element);
    }

    @Override
    protected void zzcInternal() {

        // Collected preservation data is attached only when a cache was created; otherwise it is
        // dropped.
        if (pivotCache != null)
            pivotCache.zzaInternal(preservation);
    }

    // PivotCache, CT_PivotCacheDefinition
    private void readPivotCache(zza element) throws IOException {

        String cacheRecordsPartRelId = element.zzaInternal("id");
        // refreshOnLoad is recorded as false when absent. saveData and missingItemsLimit are
        // wrapped in Optional only when present, so absence stays distinct from the default value.
        preservation.zzaInternal(element.zzaInternal("refreshOnLoad", false));
        if (element.zzaInternal("saveData") != null)
            preservation.zzaInternal(Optional.of(element.zzaInternal("saveData", true)));
        if (element.zzaInternal("missingItemsLimit") != null)
            preservation.zzbInternal(Optional.of(element.zzaInternal("missingItemsLimit", 0)));
        com.miretia.internal.openxml.zza.zzc attributes = preservation.zzaInternal();
        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "cacheSource":
                    PivotCacheSource cacheSource = readCacheSource(child);
                    assert (cacheSource != null) : "Cache source cannot be null.";
                    // This is the only place pivotCache is assigned. readCacheField and
                    // readCalculatedItem use it, so cacheFields and calculatedItems are read
                    // correctly only when cacheSource comes before them in the element.
                    excelFile.getPivotCaches().zzaInternal(pivotCache = PivotCache.zzaInternal(excelFile.getPivotCaches(), cacheSource));
                    break;
                case "cacheFields":
                    readCacheFields(child);
                    break;
                case "calculatedItems":
                    readCalculatedItems(child);
                    break;
                default:
                    // Unhandled child elements are kept by name with their content in the
                    // preservation attributes.
                    attributes.zzaInternal(child.zzaInternal(), zzaInternal(child.zzdInternal()));
                    break;
            }
        }

        // With no usable relationship id there is no records part to look up, and the definition
        // read ends here.
        if (com.miretia.internal.core.zzaw.zzaInternal(cacheRecordsPartRelId))
            return;
        com.miretia.internal.openxml.io.packaging.zzd cacheRecordsPart = zzfInternal().zzcInternal(cacheRecordsPartRelId);
        // A relationship that resolves to no part is skipped without error.
        if (cacheRecordsPart == null)
            return;
        String dataTableName = cacheRecordsPart.zzaInternal(zzdInternal());
        // The records part may yield no data table name, in which case nothing more is registered.
        if (dataTableName == null)
            return;
        zzaa.zzaInternal(dataTableName, zzeInternal());
    }

    // SourceName, CT_CacheSource
    private PivotCacheSource readCacheSource(zza element) {

        PivotCacheSourceType type = zzq.zzbInternal(element.zzaInternal("type"));

        switch (type) {
            case WORKSHEET:
                Iterator<zza> iterator = element.zzcInternal().zzaInternal();
                while (iterator.hasNext()) {
                    zza child = iterator.next();
                    switch (child.zzaInternal()) {
                        case "worksheetSource":
                            return readWorksheetSource(child);
                    }
                }
                // A worksheet-type source with no worksheetSource child returns null here. The
                // caller checks this only with an assert, which is active only when assertions are
                // enabled.
                return null;
            default:
                // Non-worksheet sources keep the raw element content instead of a parsed
                // reference, also under "cacheSource" in the preservation attributes, from which
                // the writer copies it back.
                preservation.zzaInternal().zzaInternal("cacheSource", zzaInternal(element.zzdInternal()));
                return new com.miretia.spreadsheet.internal.pivottables.zzh(type, element.zzdInternal());
        }
    }

    // WorksheetSourceName, CT_WorksheetSource
    private WorksheetSource readWorksheetSource(zza element) {

        String formula;
        // A named source takes precedence over sheet and ref. Without a name, sheet "Data" and ref
        // "A1:C10" give "Data!A1:C10", and sheet "My Data" gives "'My Data'!A1:C10".
        if (element.zzaInternal("name") != null)
            formula = element.zzaInternal("name");
        else
            formula = com.miretia.spreadsheet.ExcelWorksheet.quoteSheetName(element.zzaInternal("sheet")) + "!" + element.zzaInternal("ref");
        return WorksheetSource.zzaInternal(com.miretia.spreadsheet.internal.excelreference.zzf.zzaInternal(excelFile, formula));
    }

    // PivotField, CT_CacheFields
    private void readCacheFields(zza element) {

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "cacheField":
                    readCacheField(child);
                    break;
            }
        }

        // Set BaseItems and ParentGroup.
        for (Map.Entry<com.miretia.spreadsheet.internal.pivottables.zzf, com.miretia.internal.core.zzbc<Integer, Integer>> entry : fieldBaseParents.entrySet()) {
            int baseIndex = entry.getValue().zzaInternal();
            // An index of -1 means the attribute was absent, and the base item stays unset.
            if (baseIndex >= 0)
                entry.getKey().zzaInternal(entry.getKey().zzcInternal().zzcInternal().zzcInternal().get(baseIndex));
            int parentIndex = entry.getValue().zzbInternal();
            // As with the base, -1 means no par attribute, and the parent group stays unset.
            if (parentIndex >= 0)
                entry.getKey().zzbInternal(entry.getKey().zzcInternal().zzcInternal().zzcInternal().get(parentIndex));
        }
    }

    // PivotField, CT_CacheField
    private void readCacheField(zza element) {

        // Fields are added in document order. The base/par resolution and calculated items look
        // fields up by position, so that order must be kept.
        zzb cacheField = new zzb(pivotCache, element.zzaInternal("name"));
        pivotCache.zzaInternal(cacheField);
        String caption = element.zzaInternal("caption");
        if (!com.miretia.internal.core.zzaw.zzaInternal(caption))
            cacheField.zzbInternal(caption);
        String formula = element.zzaInternal("formula");
        if (!com.miretia.internal.core.zzaw.zzaInternal(formula))
            cacheField.zzaInternal(formula);

        // StyleName, [NumberFormat]
        int numberFormatId = element.zzaInternal("numFmtId", 0);
        cacheField.zzaInternal(zzeInternal().zzgInternal().zzdInternal(numberFormatId));

        // The per-field preservation record is created before the children are read, so
        // sharedItems flags and unknown children attach to this field.
        com.miretia.spreadsheet.internal.openxml.preservation.zzg fieldPreservation = preservation.zzbInternal().zzaInternal(cacheField);
        com.miretia.internal.openxml.zza.zzc attributes = fieldPreservation.zzaInternal();
        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "sharedItems":
                    readSharedItems(child, cacheField, fieldPreservation);
                    break;
                case "fieldGroup":
                    readFieldGroup(child, cacheField);
                    break;
                default:
                    attributes.zzaInternal(child.zzaInternal(), zzaInternal(child.zzdInternal()));
                    break;
            }
        }
    }

    // PivotItems, CT_SharedItems
    private static void readSharedItems(zza element, zzb cacheField, com.miretia.spreadsheet.internal.openxml.preservation.zzg fieldPreservation) {

        // These flags are read without defaults, unlike refreshOnLoad, so an absent attribute is
        // not turned into false.
        fieldPreservation.zzaInternal(
                element.zzbInternal("containsMixedTypes", Boolean.class),
                element.zzbInternal("containsSemiMixedTypes", Boolean.class),
                element.zzbInternal("containsBlank", Boolean.class),
                element.zzbInternal("containsDate", Boolean.class),
                element.zzbInternal("containsNonDate", Boolean.class),
                element.zzbInternal("containsInteger", Boolean.class),
                element.zzbInternal("containsNumber", Boolean.class),
                element.zzbInternal("containsString", Boolean.class),
                element.zzbInternal("longText", Boolean.class));

        // Shared items go to the field's own item list, while readGroupItems sends items to the
        // field group.
        readItems(element, cacheField, cacheField::zzaInternal);

        // The flag is true only when at least one shared item was read.
        cacheField.zzaInternal(cacheField.zzkInternal().size() > 0);
    }

    // ParentGroup, CT_FieldGroup
    private void readFieldGroup(zza element, zzb cacheField) {

        com.miretia.internal.openxml.zza.zzc attributes = preservation.zzbInternal().zzaInternal(cacheField).zzbInternal();

        // The group must exist before groupItems is read, because readGroupItems adds its items to
        // this group.
        cacheField.zzaInternal(new com.miretia.spreadsheet.internal.pivottables.zzf(cacheField));

        // Base and parent field indexes are resolved once all cache fields are read.
        int baseIndex = element.zzaInternal("base", -1);
        int parentIndex = element.zzaInternal("par", -1);
        // Keyed by the group, so each field with a fieldGroup keeps one base/parent pair.
        fieldBaseParents.put(cacheField.zzeInternal(), new com.miretia.internal.core.zzbc<>(baseIndex, parentIndex));

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "groupItems":
                    readGroupItems(child, cacheField);
                    break;
                default:
                    attributes.zzaInternal(child.zzaInternal(), zzaInternal(child.zzdInternal()));
                    break;
            }
        }
    }

    // Readers for PivotItems.

    // GroupItems, CT_GroupItems
    private static void readGroupItems(zza element, zzb cacheField) {

        readItems(element, cacheField, cacheField.zzeInternal()::zzaInternal);
    }

    /**
     * Child element names that are not listed below are skipped. Every other item is passed on in
     * document order, so its position matches the item indexes used elsewhere.
     */
    private static void readItems(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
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

    private static void addMissingItem(zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzcInternal()));
    }

    private static void addBooleanItem(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzaInternal(element.zzbInternal("v"))));
    }

    private static void addDateItem(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        // LocalDateTime.parse accepts only the ISO local form, with both a date and a time and no
        // offset. Any other form throws DateTimeParseException, which ends the read.
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzaInternal(LocalDateTime.parse(element.zzaInternal("v")))));
    }

    private static void addNumberItem(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzaInternal(element.zzeInternal("v"))));
    }

    private static void addStringItem(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzaInternal(element.zzaInternal("v"))));
    }

    private static void addErrorItem(zza element, zzb cacheField, Consumer<com.miretia.spreadsheet.internal.pivottables.zzc> action) {
        action.accept(new com.miretia.spreadsheet.internal.pivottables.zzc(cacheField, com.miretia.spreadsheet.internal.pivottables.zzd.zzbInternal(element.zzaInternal("v"))));
    }

    // CalculatedItems, CT_CalculatedItems
    private void readCalculatedItems(zza element) {

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "calculatedItem": // CalculatedItem, CT_CalculatedItem
                    readCalculatedItem(child);
                    break;
            }
        }
    }

    // CalculatedItem, CT_CalculatedItem
    private void readCalculatedItem(zza element) {

        String formula = element.zzaInternal("formula");
        // Field index and item index of the referenced pivot item.
        zzy area = new zzy(-1, -1);
        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "pivotArea":
                    // PivotArea, CT_PivotArea
                    findPivotArea(child, area);

                    // Set formula to PivotItem.
                    zzb cacheField = pivotCache.zzcInternal().get(area.zzaInternal);
                    // The formula is attached to the shared item at the referenced position in the
                    // referenced field.
                    cacheField.zzkInternal().get(area.zzbInternal).zzaInternal(formula);
                    break;
            }
        }
    }

    // PivotArea, CT_PivotArea
    private static void findPivotArea(zza element, zzy area) {

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "references":
                    findReferences(child, area);
                    // Only the first references element counts; any that follow are ignored.
                    return;
            }
        }
    }

    // References, CT_PivotAreaReferences
    private static void findReferences(zza element, zzy area) {

        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "reference":
                    readReference(child, area);
                    // Only the first reference is used, so a calculated item is bound to a single
                    // field and item.
                    return;
            }
        }
    }

    // Reference, CT_PivotAreaReference
    private static void readReference(zza element, zzy area) {

        // The field attribute is a position in the cache field list, read the same way as the item
        // index below.
        area.zzaInternal = element.zzcInternal("field");
        Iterator<zza> iterator = element.zzcInternal().zzaInternal();
        while (iterator.hasNext()) {
            zza child = iterator.next();
            switch (child.zzaInternal()) {
                case "x":
                    area.zzbInternal = child.zzcInternal("v");
                    // Only the first x element gives the item index.
                    return;
            }
        }
    }
}
