package com.miretia.spreadsheet;

import com.miretia.spreadsheet.pivottables.PivotCacheCollection;

/**
 * A workbook: its sheets, defined names, styles and pivot caches.
 */
public final class ExcelFile {

    private final ExcelWorksheetCollection worksheets = new ExcelWorksheetCollection(this);
    private final DefinedNameCollection definedNames = new DefinedNameCollection();
    private final CellStyleCollection styles = new CellStyleCollection(this);
    private final PivotCacheCollection pivotCaches = new PivotCacheCollection(this);
    private final WorkbookProtection protectionSettings = new WorkbookProtection();
    private boolean use1904DateSystem;

    // Relationships and parts kept from a loaded package, so that copied sheets can carry their
    // external links.
    private Object preservedRelationships;

    // The three values a granted licence hands over.
    private Integer licenseValue1;
    private Integer licenseValue2;
    private Integer licenseValue3;

    public ExcelFile() {
    }

    public ExcelWorksheetCollection getWorksheets() {
        return worksheets;
    }

    public DefinedNameCollection getDefinedNames() {
        return definedNames;
    }

    public CellStyleCollection getStyles() {
        return styles;
    }

    public PivotCacheCollection getPivotCaches() {
        return pivotCaches;
    }

    public WorkbookProtection getProtectionSettings() {
        return protectionSettings;
    }

    /**
     * Whether date serial numbers count from 1904 instead of 1900.
     */
    public boolean isUse1904DateSystem() {
        return use1904DateSystem;
    }

    public void setUse1904DateSystem(boolean value) {
        use1904DateSystem = value;
    }

    public Object getPreservedRelationships() {
        return preservedRelationships;
    }

    public void setPreservedRelationships(Object value) {
        preservedRelationships = value;
    }

    public void zzaInternal(Integer value) {
        licenseValue1 = value;
    }

    public void zzbInternal(Integer value) {
        licenseValue2 = value;
    }

    public void zzcInternal(Integer value) {
        licenseValue3 = value;
    }

    /**
     * Saves the workbook in the .xls format, encrypted when the options hold a password.
     */
    public void save(java.io.OutputStream out, XlsSaveOptions options) {
        try {
            new com.miretia.spreadsheet.internal.zzf.XlsWriter(this, out, options).write();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
