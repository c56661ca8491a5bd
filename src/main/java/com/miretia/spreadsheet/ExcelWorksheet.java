/*
 * Models one sheet of a workbook. It owns the row, column, cell, drawing, chart, picture,
 * validation, filter, protection and print state; some collections are created eagerly in the
 * constructors and others lazily on first get. A second constructor builds a copy of another
 * sheet, then rewrites defined names, formulas, chart references and, between two workbooks,
 * preserved external-link parts, so the copy points at itself rather than at the source. Renaming
 * first collects every formula and chart reference in the workbook that targets this sheet, then
 * changes the name, then writes that text again. Drawing ids live in a map where null values mark
 * reserved ids, and allocateDrawingId only finds a free id without claiming it. The used-range and
 * print-area helpers scan allocated cells and drawing bounds, and widen the result for text that
 * overflows into columns to the right.
 */
package com.miretia.spreadsheet;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.core.StringHelpers;
import com.miretia.internal.core.ValueHolder;
import com.miretia.internal.core.zzb.StreamHelpers;
import com.miretia.spreadsheet.charts.ChartSeries;
import com.miretia.spreadsheet.charts.ExcelChart;
import com.miretia.spreadsheet.charts.ExcelChartCollection;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRuleCollection;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedWorkbookData;
import com.miretia.spreadsheet.internal.openxml.preservation.PreservedWorksheetData;
import com.miretia.spreadsheet.internal.DrawingAnchor;
import com.miretia.spreadsheet.internal.DrawingAnchorCollection;
import com.miretia.spreadsheet.internal.zzc.FontHolder;
import com.miretia.spreadsheet.internal.zzc.RichText;
import com.miretia.spreadsheet.internal.Drawable;
import com.miretia.spreadsheet.internal.TextMeasurer;
import com.miretia.spreadsheet.pivottables.PivotCache;
import com.miretia.spreadsheet.pivottables.PivotTable;
import com.miretia.spreadsheet.pivottables.PivotTableCollection;
import com.miretia.spreadsheet.tables.Table;
import com.miretia.spreadsheet.tables.TableCollection;

import java.awt.Graphics;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

public final class ExcelWorksheet {

	private SheetType sheetType;
	private ExcelWorksheetCollection worksheets;
	private String name;
	private ExcelRowCollection rows;
	private ExcelColumnCollection columns;

	private CellRange cells;
	private DrawingAnchorCollection anchors;

	private DataValidationCollection dataValidations;
	/**
	 * Package-private, so code in this package can read both page break collections without the
	 * getters. The copy constructor replaces them with copies, and clear empties them.
	 */
	HorizontalPageBreakCollection horizontalPageBreaks;
	VerticalPageBreakCollection verticalPageBreaks;

	private ExcelViewOptions viewOptions;

	private NamedRangeCollection namedRanges;

	private ExcelCommentCollection comments;

	private SortState sort;
	private AutoFilter filter;

	private IgnoredErrorCollection ignoredErrors;

	private PivotTableCollection pivotTables;
	/**
	 * Next candidate drawing id. allocateDrawingId advances it past ids already present in
	 * drawings, and clear resets it to 2.
	 */
	private int nextDrawingId = 2;
	/**
	 * Maps a drawing id to its drawing. A null value marks an id reserved by reserveDrawingId,
	 * which still blocks allocation because allocateDrawingId tests containsKey.
	 */
	private final Map<Integer, ExcelDrawing> drawings = new HashMap<>();

	/**
	 * Final and created here, so getSelectedRanges never returns null. The copy constructor fills
	 * it with copies of the source's selection.
	 */
	private final CellRangeCollection selectedRanges = CellRangeCollection.create();

	/**
	 * Object attached to the sheet from outside. copyExternalLinks looks for a
	 * PreservedWorksheetData in the source sheet's tag, and the copy constructor assigns the same
	 * tag object to the copy.
	 */
	private Object tag;

	private ProtectedRangeCollection protectedRanges;
	private TableCollection tables;

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	/**
	 * Gets the type of the sheet.
	 * 
	 * @return One of the SheetType values.
	 */
	public SheetType getType() {
		return this.sheetType;
	}

	public int getRevision() {
		return this.revision;
	}

	public void setRevision(int value) {
		// Both collections are created in each constructor, so neither getter returns null here.
		// Their counters go up by one whatever value is passed.
		this.revision = value;

		// Notify comments and hyperlinks of the change.
		getComments().revision++;
		getHyperlinks().revision++;
	}

	public int getIndex() {
		return worksheets.indexOf(this);
	}


	private SheetVisibility visibility = SheetVisibility.VISIBLE;

	private WorksheetPanes panes;

	private com.miretia.spreadsheet.internal.styles.StoredColor tabColor = com.miretia.spreadsheet.internal.styles.StoredColor.EMPTY;

	/**
	 * Initial default column width, 20 * 117 = 2340 in the units setDefaultColumnWidth takes. The
	 * copy constructor takes the source's value instead.
	 */
	private int defaultColumnWidth = 20 * 117;

	/**
	 * Initial default row height, 20 * 12 + 15 = 255. setDefaultRowHeight also turns
	 * preserveUnknown on.
	 */
	private int defaultRowHeight = 20 * 12 + 15;

	private int revision = 0;

	private com.miretia.internal.core.zzb.MemoryInputStream backgroundPictureData;
	private ExcelPictureFormat backgroundPictureFormat;

	private SheetHeaderFooter headerFooter;
	private ExcelPrintOptions printOptions;
	
	private ExcelPictureCollection pictures;
	private ExcelChartCollection charts;

	/**
	 * Starts as the shared EMPTY collection rather than null. The copy constructor does not assign
	 * it, so a copied sheet keeps EMPTY until setEmbeddedObjects is called.
	 */
	private ExcelEmbeddedObjectCollection embeddedObjects = ExcelEmbeddedObjectCollection.EMPTY;

	private ConditionalFormatRuleCollection conditionalFormatting;

	/**
	 * Turned on by setDefaultRowHeight and copied from the source sheet by the copy constructor.
	 */
	private boolean preserveUnknown;

	public boolean hasDataValidationRules() {
		// False when the collection was never created, is empty, or dataValidations.coversNoCells()
		// holds.
		return !(dataValidations == null || dataValidations.isEmpty()) && !dataValidations.coversNoCells();
	}

	public ExcelPictureCollection getPictures() {
		return this.pictures;
	}

	private void setPictures(ExcelPictureCollection pictures) {
		this.pictures = pictures;
	}

	public ExcelChartCollection getCharts() {
		return this.charts;
	}

	private void setCharts(ExcelChartCollection charts) {
		this.charts = charts;
	}

	public ExcelEmbeddedObjectCollection getEmbeddedObjects() {
		return this.embeddedObjects;
	}

	public void setEmbeddedObjects(ExcelEmbeddedObjectCollection embeddedObjects) {
		this.embeddedObjects = embeddedObjects;
	}

	/**
	 * Returns the same object as getBackgroundPictureData, typed as a plain InputStream. It is
	 * null after deleteBackgroundPicture or when no picture was ever set.
	 */
	public InputStream getBackgroundPictureStream() {
		return this.backgroundPictureData;
	}

	public com.miretia.internal.core.zzb.MemoryInputStream getBackgroundPictureData() {
		return this.backgroundPictureData;
	}

	public void setBackgroundPictureData(com.miretia.internal.core.zzb.MemoryInputStream value) {
		this.backgroundPictureData = value;
	}

	public ExcelPictureFormat getBackgroundPictureFormat() {
		return this.backgroundPictureFormat;
	}

	public void setBackgroundPictureFormat(ExcelPictureFormat value) {
		this.backgroundPictureFormat = value;
	}


	public DataValidationCollection getDataValidations() {
		// Created empty on the first call. Callers that only want to test for rules should use
		// hasDataValidationRules, which never creates the collection.
		if (this.dataValidations == null)
			this.dataValidations = DataValidationCollection.create();

		return this.dataValidations;
	}

	public void setDataValidations(DataValidationCollection value) {
		// Unlike the lazy getter, this setter rejects null, so once the collection exists it stays
		// non-null.
		if (value == null)
			throw new NullPointerException("value");
		this.dataValidations = value;
	}

	public NamedRangeCollection getNamedRanges() {
		// Built on first use from the workbook's defined names, so getParent must already resolve
		// through the worksheet collection. setFilter, clear and getPrintArea all reach this path.
		if (this.namedRanges == null)
			this.namedRanges = new NamedRangeCollection(this, getParent().getDefinedNames());

		return this.namedRanges;
	}

	public SpreadsheetHyperlinkCollection getHyperlinks() {
		return this.hyperlinks;
	}
	private SpreadsheetHyperlinkCollection hyperlinks;

	/**
	 * Gets the cell comments of the current worksheet.
	 * 
	 * @return The collection of cell comments on the worksheet.
	 */
	public ExcelCommentCollection getComments() {
		return this.comments;
	}


	/**
	 * Gets or sets the name of the sheet.
	 * 
	 * @return The name of the sheet.
	 */
	public String getName() {
		return this.name;
	}

	public void setName(String value) {
		// validateName runs first and may throw before any reference is collected, which leaves
		// the name unchanged.
		worksheets.validateName(value, this);

		// Unless the old and new names are equal ignoring case, every sheet in the collection
		// is scanned for references to rewrite.
		if (!StringHelpers.areEqualIgnoreCase(name, value)) {
			// References are collected while the old name is still set, because the stored formula
			// and chart text names this sheet by its old name and must resolve to it while being
			// parsed. The parsed results are kept and printed again after the name changes, so
			// they render with the new name.
			List<ParsedCellFormula> cellFormulas = collectCellFormulas();
			List<ChartReferences> chartReferences = collectChartReferences();
	
			name = value;
			restoreCellFormulas(cellFormulas);
			restoreChartReferences(chartReferences);
		}
		else
			name = value;
	}

	/**
	 * Gets the collection that contains rows.
	 * 
	 * @return The list of rows in the worksheet.
	 */
	public ExcelRowCollection getRows() {
		return this.rows;
	}

	/**
	 * Gets the collection that contains columns.
	 * 
	 * @return The list of columns in the worksheet.
	 */
	public ExcelColumnCollection getColumns() {
		return this.columns;
	}

	/**
	 * Represents a range of cells.
	 */
	public CellRange getCells() {
		// Cache.
		if (this.cells == null)
			this.cells = new CellRange(this);

		return this.cells;
	}

	/**
	 * Gets or sets the state of data sorting.
	 */
	public SortState getSort() {
		return this.sort;
	}

	public void setSort(SortState value) {
		// A null value clears sorting. A non-null state must have its range on this sheet, and
		// that is checked by object identity.
		if (value != null && value.getRange().getSheet() != this)
			throw new IllegalArgumentException("Sort range doesn't belong to this worksheet.");

		this.sort = value;
	}

	/**
	 * Gets or sets the AutoFilter object that specifies auto filtering for the worksheet.
	 */
	public AutoFilter getFilter() {
		return this.filter;
	}

	public void setFilter(AutoFilter value) {
		// Same identity check as setSort. null is allowed and removes the filter.
		if (value != null && value.getRange().getSheet() != this)
			throw new IllegalArgumentException("Filter range doesn't belong to this worksheet.");

		// Reset old filter.
		if (this.filter != null)
			this.filter.showAll();

		this.filter = value;

		// Update named range.
		if (this.filter != null)
			getNamedRanges().setFilterDatabase(this.filter.getRange());

		// Recomputes filterMode from the new filter, so setting null turns filter mode off.
		updateFilterState();
	}

	public ConditionalFormatRuleCollection getConditionalFormatting() {
		return this.conditionalFormatting;
	}

	/**
	 * Gets the Ignored Errors on the worksheet.
	 * 
	 * @return The list which contains the error checking options that are ignored for a specified
	 *         range on the worksheet.
	 */
	public IgnoredErrorCollection getIgnoredErrors() {
		return this.ignoredErrors;
	}

	/**
	 * Gets or sets a value indicating whether the worksheet is protected.
	 * 
	 * @return <b>true</b> if the worksheet is protected; otherwise, <b>false</b>.
	 */
	public boolean isProtected() {
		return sheetProtected;
	}

	private boolean sheetProtected;

	public void setProtected(boolean value) {
		sheetProtected = value;
	}

	private WorksheetProtection protectionSettings;

	public WorksheetProtection getProtectionSettings() {
		// Created with defaults on first call. clear drops it, so the next call after clear yields
		// a fresh object.
		if (this.protectionSettings == null)
			this.protectionSettings = new WorksheetProtection();
		return this.protectionSettings;
	}


	/**
	 * Gets a value indicating whether the worksheet has any protected ranges.
	 * 
	 * @return <b>true</b> if there is at least one protected range; otherwise, <b>false</b>.
	 */
	public boolean hasProtectedRanges() {
		// Never creates the collection, unlike getProtectedRanges.
		return this.protectedRanges != null && this.protectedRanges.size() > 0;
	}

	public ProtectedRangeCollection getProtectedRanges() {
		// Created on first call with a null source. The copy constructor instead creates it from
		// the source's ranges when the source has any.
		if (this.protectedRanges == null)
			this.protectedRanges = new ProtectedRangeCollection(this, null);

		return this.protectedRanges;
	}

	/**
	 * Gets or sets the visibility of the sheet.
	 * 
	 * @return One of the SheetVisibility values.
	 */
	public SheetVisibility getVisibility() {
		return this.visibility;
	}

	public void setVisibility(SheetVisibility value) {
		this.visibility = value;
	}

	/**
	 * Gets or sets default column width.
	 */
	public int getDefaultColumnWidth() {
		return this.defaultColumnWidth;
	}

	public void setDefaultColumnWidth(int value) {
		this.defaultColumnWidth = value;
	}

	/**
	 * Gets or sets default row height.
	 */
	public int getDefaultRowHeight() {
		return this.defaultRowHeight;
	}

	public void setDefaultRowHeight(int value) {
		this.defaultRowHeight = value;

		// Changing the default row height also marks the sheet to preserve unknown content.
		this.setPreserveUnknown(true);
	}

	public boolean isPreserveUnknown() {
		return this.preserveUnknown;
	}

	public void setPreserveUnknown(boolean value) {
		this.preserveUnknown = value;
	}


	/**
	 * Gets HorizontalPageBreakCollection, used to define custom page breaks.
	 */
	public HorizontalPageBreakCollection getHorizontalPageBreaks() {
		return this.horizontalPageBreaks;
	}

	/**
	 * Gets VerticalPageBreakCollection, used to define custom page breaks.
	 */
	public VerticalPageBreakCollection getVerticalPageBreaks() {
		return this.verticalPageBreaks;
	}

	public ExcelWorksheetCollection getWorksheets() {
		return worksheets;
	}

	public ExcelFile getParent() {
		return getWorksheets().getWorkbook();
	}

	public DrawingAnchorCollection getAnchors() {
		return anchors;
	}

	public void setAnchors(DrawingAnchorCollection value) {
		anchors = value;
	}

	public boolean hasComments() {
		return getComments().size() > 0;
	}

	public ExcelPrintOptions getPrintOptions() {
		return printOptions;
	}

	public ExcelViewOptions getViewOptions() {
		return viewOptions;
	}

	public void setPrintOptions(ExcelPrintOptions printOptions) {
		this.printOptions = printOptions;
	}


	public SheetHeaderFooter getHeadersFooters() {
		// Created on first call through setHeadersFooters, so the new object is bound to this
		// sheet. hasHeadersFooters reports whether that has happened.
		if (this.headerFooter == null)
			this.setHeadersFooters(new SheetHeaderFooter());

		return this.headerFooter;
	}

	public void setHeadersFooters(SheetHeaderFooter value) {
		// A non-null value is bound to this sheet before it is stored. Passing null just clears
		// the field.
		if (value != null)
			value.setWorksheet(this);

		this.headerFooter = value;
	}


	public boolean hasHeadersFooters() {
		return this.headerFooter != null;
	}

	/**
	 * Gets or sets the settings that specify panes that should be used for split or freeze panes.
	 * 
	 * @return An object that specifies panes that should be used for split or freeze panes (see
	 *         WorksheetPanes), or <b>null</b>.
	 */
	public WorksheetPanes getPanes() {
		return this.panes;
	}

	public void setPanes(WorksheetPanes value) {
		this.panes = value;
	}


	/**
	 * Gets a value indicating whether the split or freeze panes are enabled for the worksheet.
	 * 
	 * @return If the worksheet panes are set, then split or freeze panes are enabled for the
	 *         worksheet and the value is <b>true</b>. Otherwise, the value is <b>false</b>.
	 */
	public boolean hasSplitOrFreezePanes() {
		return this.panes != null;
	}

	/**
	 * Gets the selected ranges from the worksheet.
	 *
	 * @return The collection that contains the ranges that are selected on the worksheet. The
	 *         collection is always non-null.
	 */
	public CellRangeCollection getSelectedRanges() {
		return this.selectedRanges;
	}

	public SpreadsheetColor getTabColor() {
		// The stored color is resolved through the workbook's current palette on each call.
		return SpreadsheetColor.fromStoredColor(tabColor, getParent().getStyles().getPalette(), false);
	}

	public void setTabColor(SpreadsheetColor value) {
		// Only the stored form of the color is kept, and getTabColor builds a SpreadsheetColor
		// from it again.
		tabColor = value.getStoredColor();
	}

	/**
	 * Gets collection of PivotTables.
	 * 
	 * @return Collection of PivotTables associated with the worksheet.
	 */
	public PivotTableCollection getPivotTables() {
		return this.pivotTables;
	}

	public TableCollection getTables() {
		return this.tables;
	}

	private boolean filterMode;

	/**
	 * Gets a value indicating whether the worksheet is in
	 * filtering mode.
	 * 
	 * @return <b>true</b> if the worksheet is in filtering mode; otherwise, <b>false</b>.
	 */
	public boolean isFilterMode() {
		return this.filterMode;
	}

	public void setFilterMode(boolean value) {
		this.filterMode = value;
	}

	/**
	 * Creates every eagerly held collection for a new, empty sheet. Print orientation is portrait
	 * only when type is WORKSHEET, so any other sheet type starts not portrait.
	 */
	ExcelWorksheet(SheetType type, String name, ExcelWorksheetCollection worksheets) {
		this.worksheets = worksheets;

		this.name = name;

		this.sheetType = type;

		rows = new ExcelRowCollection(this);
		columns = new ExcelColumnCollection(this);

		anchors = new DrawingAnchorCollection();

		this.setPictures(new ExcelPictureCollection(this));
		this.setCharts(ExcelChartCollection.create(this));
		horizontalPageBreaks = new HorizontalPageBreakCollection();
		verticalPageBreaks = new VerticalPageBreakCollection();

		viewOptions = new ExcelViewOptions(this);

		printOptions = ExcelPrintOptions.createDefault();
		printOptions.setPortrait(type == SheetType.WORKSHEET);

		hyperlinks = new SpreadsheetHyperlinkCollection(this);
		comments = new ExcelCommentCollection(this);

		conditionalFormatting = ConditionalFormatRuleCollection.create(this);
		ignoredErrors = new IgnoredErrorCollection();

		pivotTables = PivotTableCollection.create(this);
		tables = TableCollection.create(this);
	}

	/**
	 * Builds this sheet as a copy of srcWorksheet inside worksheets, whose workbook may differ
	 * from the source's. Several later steps compare getParent() with the source's parent to
	 * choose between same-workbook and cross-workbook handling.
	 */
	ExcelWorksheet(String name, ExcelWorksheetCollection worksheets, ExcelWorksheet srcWorksheet) {
		this.worksheets = worksheets;

		this.name = name;

		this.sheetType = srcWorksheet.sheetType;

		this.sheetProtected = srcWorksheet.sheetProtected;

		defaultColumnWidth = srcWorksheet.defaultColumnWidth;
		defaultRowHeight = srcWorksheet.defaultRowHeight;

		this.setPreserveUnknown(srcWorksheet.isPreserveUnknown());

		// Hyperlinks and comments start empty here and are not filled from the source.
		this.hyperlinks = new SpreadsheetHyperlinkCollection(this);
		this.comments = new ExcelCommentCollection(this);

		rows = new ExcelRowCollection(this, srcWorksheet.rows);
		columns = new ExcelColumnCollection(this, srcWorksheet.columns);

		this.anchors = new DrawingAnchorCollection();
		// Each anchor is recreated with this sheet as its owner.
		for (DrawingAnchor anchor : srcWorksheet.anchors.getAll())
			this.anchors.add(new DrawingAnchor(this, anchor), false);

		// Only entries with a null value, i.e. reserved ids, are carried over from the source map.
		// Entries that hold a drawing are not put into this map here.
		for (Map.Entry<Integer, ExcelDrawing> drawing : srcWorksheet.drawings.entrySet()) {
			if (drawing.getValue() == null)
				this.drawings.put(drawing.getKey(), drawing.getValue());
		}

		this.setPictures(new ExcelPictureCollection(this, srcWorksheet.getPictures()));
		this.setCharts(ExcelChartCollection.copyTo(this, srcWorksheet.getCharts()));

		this.horizontalPageBreaks = new HorizontalPageBreakCollection(srcWorksheet.horizontalPageBreaks);
		this.verticalPageBreaks = new VerticalPageBreakCollection(srcWorksheet.verticalPageBreaks);

		viewOptions = new ExcelViewOptions(this, srcWorksheet.getViewOptions());
		printOptions = new ExcelPrintOptions(srcWorksheet.getPrintOptions());

		if (srcWorksheet.protectionSettings != null)
			this.protectionSettings = new WorksheetProtection(srcWorksheet.protectionSettings);

		if (srcWorksheet.hasProtectedRanges())
			this.protectedRanges = new ProtectedRangeCollection(this, srcWorksheet.protectedRanges);

		if (srcWorksheet.headerFooter != null)
			this.setHeadersFooters(new SheetHeaderFooter(srcWorksheet.headerFooter));

		this.visibility = srcWorksheet.visibility;

		if (srcWorksheet.panes != null)
			this.panes = new WorksheetPanes(srcWorksheet.panes);

		// Validations are copied only when the source has rules that cover cells. Otherwise
		// dataValidations stays null and is created lazily later.
		if (srcWorksheet.hasDataValidationRules())
			this.dataValidations = new DataValidationCollection(srcWorksheet.getDataValidations(), this);

		copyDefinedNames(srcWorksheet);

		if (srcWorksheet.sort != null)
			sort = SortState.copyTo(this, srcWorksheet.sort);

		if (srcWorksheet.filter != null)
			filter = AutoFilter.copyTo(this, srcWorksheet.filter);

		this.conditionalFormatting = ConditionalFormatRuleCollection.copyTo(this, srcWorksheet.conditionalFormatting);
		ignoredErrors = new IgnoredErrorCollection(srcWorksheet.ignoredErrors);

		// Pivot tables are copied only when the source sheet is in this same worksheet collection.
		// A copy placed into another collection starts with none.
		this.pivotTables = getWorksheets().contains(srcWorksheet)
			? PivotTableCollection.copyTo(this, srcWorksheet.pivotTables)
			: PivotTableCollection.create(this);

		tables = TableCollection.copyTo(this, srcWorksheet.getTables());

		// Each selected range is rebuilt against this sheet.
		for (CellRange selectedRange : srcWorksheet.getSelectedRanges())
			this.getSelectedRanges().add(CellRange.copyTo(this, selectedRange));

		tag = srcWorksheet.tag;

		// Reads only the source's tag and workbook, and returns at once when both sheets share a
		// workbook.
		copyExternalLinks(srcWorksheet);

		// Formula and chart references that point at the source sheet are redirected only within
		// the same workbook.
		if (getParent() == srcWorksheet.getParent())
			copyReferences(srcWorksheet);
	}

	/**
	 * Copies the names visible from srcWorksheet into this workbook's defined names. A global name
	 * copied into another workbook stays global there. A local name, or a global name copied
	 * within the same workbook, becomes local to this sheet. For example, a global Total referring
	 * to Source!A1, copied within one workbook, becomes a local Total on this sheet pointing at A1
	 * here.
	 */
	private void copyDefinedNames(ExcelWorksheet srcWorksheet) {
		DefinedNameCollection targetDefinedNames = getParent().getDefinedNames();

		boolean hasSameParent = getParent() == srcWorksheet.getParent();

		for (DefinedName srcName : srcWorksheet.getParent().getDefinedNames().getVisibleNames(srcWorksheet)) {
			boolean isLocal = srcName.getLocalWorksheet() == srcWorksheet;
			DefinedName name = new DefinedName(srcName.getName(), !isLocal && !hasSameParent ? getParent() : this);
			// Names that targetDefinedNames already contains are left alone.
			if (targetDefinedNames.contains(name))
				continue;

			// hasSheetName starts true for local names. For global names it turns true only when a
			// reference touches the source sheet or the text branch copies something, so a
			// same-workbook global name that never mentions the source sheet is not duplicated
			// locally.
			boolean hasSheetName = isLocal;
			for (com.miretia.spreadsheet.internal.excelreference.ExcelReference srcRef : srcName.getReferences()) {
				switch (srcRef.getType()) {
					case ABSTRACT_RANGE:
						if (!(srcRef.getTarget() instanceof AbstractRange))
							continue;

						AbstractRange srcRange = (AbstractRange)srcRef.getTarget();

						boolean isInSourceWorksheet = srcRange.getSheet() == srcWorksheet;

						if (isInSourceWorksheet)
							hasSheetName = true;
						// A range on another sheet is kept only inside the same workbook, where
						// that sheet also exists. In a cross-workbook copy it is dropped.
						if (!(isInSourceWorksheet || hasSameParent))
							continue;

						// Ranges on the source sheet are rebuilt on this sheet, while ranges on
						// other sheets are added as the same objects.
						if (srcRange instanceof CellRange)
							name.addReference(isInSourceWorksheet
								? CellRange.copyTo(this, (CellRange)srcRange)
								: srcRange);
						else if (srcRange instanceof ExcelCell) {
							ExcelCell srcCell = (ExcelCell)srcRange;
							// getOrAllocate yields the cell at the same row and column index on
							// this sheet, allocating it if needed.
							name.addReference(isInSourceWorksheet
								? ExcelCell.getOrAllocate(getRows().get(srcCell.getRow().getIndex()), srcCell.getColumn().getIndex())
								: srcCell);
						}
						break;
					default:
						// Other reference kinds are added again from their text form, and only for
						// local names or cross-workbook copies.
						if (isLocal || !hasSameParent) {
							name.addReferences(srcRef.toString());
							hasSheetName = true;
						}
						break;
				}
			}

			// A name is added only if it was local or touched the source sheet, and
			// name.getReferences().getCount() is positive.
			if (hasSheetName && name.getReferences().getCount() > 0)
				targetDefinedNames.add(name);
		}
	}

	private void copyReferences(ExcelWorksheet srcWorksheet) {
		// Cells are handled before charts. Both steps work on content that the earlier constructor
		// steps have already copied onto this sheet.
		copyCellReferences(srcWorksheet);
		copyChartReferences(srcWorksheet);
	}

	/**
	 * Walks this sheet's allocated cells, which already hold the copied formulas, and rewrites
	 * each formula so that range references to srcWorksheet point at this sheet. handledFormulas
	 * holds each formula object once, so a formula object reached through several cells is
	 * rewritten only once. A single evaluation context is created lazily and then moved to each
	 * cell in turn.
	 */
	private void copyCellReferences(ExcelWorksheet srcWorksheet) {
		SpreadsheetEvaluationContext context = null;
		Map<com.miretia.spreadsheet.internal.CellFormula, Object> handledFormulas = new HashMap<>();
		for (ExcelCell cell : getCells().getAllocatedCells()) {
			com.miretia.spreadsheet.internal.CellFormula formula = cell.getCellFormula();

			if (formula == null || handledFormulas.containsKey(formula))
				continue;

			if (context == null)
				context = new SpreadsheetEvaluationContext(cell);
			else {
				context.setFormulaCell(cell);
				context.setCell(cell);
			}

			formula.updateFormula(context, expression -> {
				boolean result = false;

				if (expression.getType() == ExpressionType.REFERENCE) {
					com.miretia.spreadsheet.internal.excelreference.ExcelReference reference = ((ReferenceExpression)expression).getReference();
					switch (reference.getType()) {
						case ABSTRACT_RANGE:
							com.miretia.spreadsheet.internal.excelreference.RangeReference range = ((com.miretia.spreadsheet.internal.excelreference.RangeReference)reference);
							// Only range references into the source sheet are redirected. The
							// callback returns what range.setWorksheet(this) reports.
							if (range.getWorksheet() == srcWorksheet)
								result = range.setWorksheet(this);
							break;
						default:
							break;
					}
				}

				return result;
			});

			handledFormulas.put(formula, null);
		}
	}

	/**
	 * For each chart on this sheet, the category labels reference, each series name and each
	 * series values reference are rewritten when they parse as a range on srcWorksheet. Anything
	 * else is left as it was.
	 */
	private void copyChartReferences(ExcelWorksheet srcWorksheet) {
		for (ExcelChart chart : getCharts()) {
			ValueHolder<String> categoryRef = new ValueHolder<>();
			if (resolveReference(srcWorksheet, chart.getCategoryLabelsReference(), categoryRef))
				chart.setCategoryLabelsReference(categoryRef.getValue());

			for (ChartSeries series : chart.getSeries().getItems()) {
				ValueHolder<String> nameRef = new ValueHolder<>();
				if (resolveReference(srcWorksheet, series.getName(), nameRef))
					series.setName(nameRef.getValue());

				ValueHolder<String> valuesRef = new ValueHolder<>();
				if (resolveReference(srcWorksheet, series.getValuesReference(), valuesRef))
					series.setValuesReference(valuesRef.getValue());
			}
		}
	}

	/**
	 * Parses key as a range reference in this workbook. When the range points at srcWorksheet and
	 * setWorksheet(this) succeeds, the rebuilt text goes into target and the method returns true.
	 * A leading = is stripped before parsing and put back afterwards, so =Src!A1:A5 comes back as
	 * = followed by range text naming this sheet. Null or empty keys, failed parses and ranges on
	 * other sheets clear target and return false.
	 */
	private boolean resolveReference(ExcelWorksheet srcWorksheet, String key, ValueHolder<String> target) {
		if (!StringHelpers.isNullOrEmpty(key)) {
			boolean hasSign = key.startsWith("=");
			if (hasSign)
				key = key.substring(1);
			com.miretia.spreadsheet.internal.excelreference.RangeReference range = com.miretia.spreadsheet.internal.excelreference.RangeReference.tryParse
				(getParent(), key, this);

			if (range != null && range.getWorksheet() == srcWorksheet && range.setWorksheet(this)) {
				target.setValue((hasSign ? "=" : "") + range.toString());
				return true;
			}
		}
		target.clear();
		return false;
	}

	/**
	 * Carries preserved external-link relationships and their package parts from the source
	 * workbook's preserved data into this workbook's, for copies between two workbooks.
	 * Relationships are gathered from the drawing data's VML parts, from the sheet's VML drawing
	 * parts and from workbook relationships whose target contains externalLink; after that, the
	 * matching parts are copied.
	 */
	private void copyExternalLinks(ExcelWorksheet srcWorksheet) {
		// External links are carried over only across workbooks, and only when the source sheet's
		// tag is a PreservedWorksheetData and its workbook holds a PreservedWorkbookData.
		if (srcWorksheet.getParent() == getParent()
				|| !(srcWorksheet.getTag() instanceof PreservedWorksheetData)
				|| !(srcWorksheet.getParent().getPreservedRelationships() instanceof PreservedWorkbookData))
			return;

		PreservedWorksheetData worksheetPart = (PreservedWorksheetData)srcWorksheet.getTag();
		PreservedWorkbookData fromRelationships = (PreservedWorkbookData)srcWorksheet.getParent().getPreservedRelationships();
		// The target workbook gets a PreservedWorkbookData on first use so links have somewhere to go.
		if (getParent().getPreservedRelationships() == null)
			getParent().setPreservedRelationships(new PreservedWorkbookData());
		PreservedWorkbookData toRelationships = (PreservedWorkbookData)getParent().getPreservedRelationships();

		// Collects the source relationships that were actually added to the target. Only these
		// decide which parts are copied at the end.
		List<com.miretia.internal.zza.zza.PartRelationship> relationships = new ArrayList<>();

		if (worksheetPart.getDrawingData() != null)
			for (com.miretia.internal.openxml.io.packaging.PackagePart drawingPart : worksheetPart.getDrawingData().getVmlDrawingParts())
				copyExternalLinkByTarget(drawingPart.getName(), fromRelationships, toRelationships, relationships);

		for (com.miretia.internal.openxml.io.packaging.PackagePart vmlDrawingPart : worksheetPart.getVmlDrawingParts())
			copyExternalLinkByTarget(vmlDrawingPart.getName(), fromRelationships, toRelationships, relationships);

		for (com.miretia.internal.zza.zza.PartRelationship relationship : fromRelationships.getRelationships())
			if (relationship.getTarget().contains("externalLink"))
				copyRelationship(relationship, fromRelationships, toRelationships, relationships);

		// The check runs once for each entry, so at most one externalReferences entry reaches the
		// target, and none does when the target already has one.
		for (Map.Entry<?, ?> externalReference : fromRelationships.getElements().getEntries("externalReferences")) {
			if (!toRelationships.getElements().contains("externalReferences"))
				toRelationships.getElements().add("externalReferences", (String)externalReference.getValue());
		}

		// A part is copied when a recorded relationship's target ends with the part's name. The
		// new PackagePart receives the source part's content type, data, name and relationships.
		for (com.miretia.internal.zza.zza.PartRelationship relationship : relationships) {
			for (com.miretia.internal.openxml.io.packaging.PackagePart part : fromRelationships.getParts()) {
				if (relationship.getTarget().endsWith(part.getName()))
					toRelationships.addPart(new com.miretia.internal.openxml.io.packaging.PackagePart(
						part.getContentType(),
						part.getData(),
						part.getName(),
						part.getRelationships()));
			}
		}
	}

	/**
	 * Strips a leading parent-directory segment, so ../drawings/vmlDrawing1.vml becomes
	 * drawings/vmlDrawing1.vml. It then copies every source relationship whose target ends with
	 * that path.
	 */
	private void copyExternalLinkByTarget(String target, PreservedWorkbookData fromRelationships, PreservedWorkbookData toRelationships, List<com.miretia.internal.zza.zza.PartRelationship> relationships) {
		if (target.startsWith(".."))
			target = target.substring(target.indexOf('/') + 1);

		for (com.miretia.internal.zza.zza.PartRelationship relationship : fromRelationships.getRelationships())
			if (relationship.getTarget().endsWith(target))
				copyRelationship(relationship, fromRelationships, toRelationships, relationships);
	}

	private void copyRelationship(com.miretia.internal.zza.zza.PartRelationship relationship, PreservedWorkbookData fromRelationships, PreservedWorkbookData toRelationships, List<com.miretia.internal.zza.zza.PartRelationship> relationships) {
		// The relationship is added and recorded only when no relationship already in
		// toRelationships has the same target. The recorded list decides which parts are copied
		// later.
		if (com.miretia.internal.core.collections.Sequences.allMatch(toRelationships.getRelationships(), 
				existingRelationship -> !StringHelpers.areEqual(existingRelationship.getTarget(), relationship.getTarget()))) {
			toRelationships.addRelationship(relationship.copy(null));
			relationships.add(relationship);
		}
	}


	/**
	 * Empties the sheet's content and most of its settings, but does not touch its name, type,
	 * visibility, view options or print options. Local named ranges are removed through
	 * getNamedRanges, which may create that collection first.
	 */
	public void clear() {
		// Clear worksheet-related properties.
		sheetProtected = false;
		this.protectionSettings = null;

		rows.clear();
		columns.clear();

		anchors.clear();

		if (this.dataValidations != null)
			this.dataValidations.clear();

		this.getPictures().clear();

		this.getCharts().clear();

		horizontalPageBreaks.clear();
		verticalPageBreaks.clear();

		this.getNamedRanges().removeLocalNames();

		hyperlinks.clear();
		comments.clear();

		if (this.headerFooter != null)
			this.headerFooter.clear();

		sort = null;
		filter = null;

		this.conditionalFormatting.clear();
		ignoredErrors.clear();

		pivotTables.clear();

		// Back to the field's initial value, now that the drawings map is empty, reservations
		// included.
		nextDrawingId = 2;
		drawings.clear();

		tag = null;
	}

	public void calculate() {
		// Recalculates through the cached whole-sheet range returned by getCells.
		getCells().calculate();
	}

	/**
	 * Spans from row 0, column 0 to the last row in the row collection and as many columns as the
	 * widest row's allocated-cell count. It returns null when no row has allocated cells. Three
	 * rows whose widest row has 5 allocated cells give rows 0-2, columns 0-4.
	 */
	private CellRange getAllocatedRange() {
		int columnCount = 0;
		for (ExcelRow row : getRows())
			if (row.getAllocatedCells().size() > columnCount)
				columnCount = row.getAllocatedCells().size();

		return columnCount > 0
				? CellRange.create(this, 0, 0, getRows().size() - 1, columnCount - 1)
				: null;
	}

	/**
	 * With ignoreCellsWithoutValue false this is just getAllocatedRange. With true, the range is
	 * trimmed to cells whose value is not null, reading cells by their position among each row's
	 * allocated cells. Four passes find the first row, then the first column from that row
	 * downward, then the last row from the bottom, then the last column within the found rows. The
	 * result is null when no allocated cell has a value.
	 */
	public CellRange getUsedCellRange(boolean ignoreCellsWithoutValue) {
		CellRange range = getAllocatedRange();

		if (!ignoreCellsWithoutValue || range == null)
			return range;

		ExcelRowCollection rows = getRows();

		int firstRowIndex = -1;
		int firstColumnIndex = -1;
		int lastRowIndex = -1;
		int lastColumnIndex = -1;

		// Read all columns from all rows, check if cell has a value.
		// Stop reading further rows once row is not empty.
		for (int i = 0; i < rows.size() && firstRowIndex == -1; i++) {
			ExcelCellCollection cells = rows.get(i).getAllocatedCells();
			for (int j = 0; j < cells.size(); j++) {
				if (cells.get(j).getValue() != null) {
					firstRowIndex = i;
					break;
				}
			}
		}

		if (firstRowIndex == -1)
			return null;

		// A value is known to exist in row firstRowIndex, so this pass always sets
		// firstColumnIndex.
		for (int i = 0; i <= range.getLastColumnIndex() && firstColumnIndex == -1; i++) {
			for (int j = firstRowIndex; j < rows.size(); j++) {
				ExcelRow row = rows.get(j);
				if (row.getAllocatedCells().size() > i) {
					if (row.getAllocatedCells().get(i).getValue() != null) {
						firstColumnIndex = i;
						break;
					}
				}
			}
		}

		// The loop stops at firstRowIndex at the latest, where a value is known to lie at or to
		// the right of firstColumnIndex.
		for (int i = rows.size() - 1; i >= firstRowIndex && lastRowIndex == -1; i--) {
			ExcelCellCollection cells = rows.get(i).getAllocatedCells();
			for (int j = cells.size() - 1; j >= firstColumnIndex; j--) {
				if (cells.get(j).getValue() != null) {
					lastRowIndex = i;
					break;
				}
			}
		}

		for (int i = range.getLastColumnIndex(); i >= firstColumnIndex && lastColumnIndex == -1; i--) {
			for (int j = firstRowIndex; j <= lastRowIndex; j++) {
				ExcelRow row = rows.get(j);
				if (row.getAllocatedCells().size() > i) {
					if (row.getAllocatedCells().get(i).getValue() != null) {
						lastColumnIndex = i;
						break;
					}
				}
			}
		}

		return CellRange.create(this, firstRowIndex, firstColumnIndex, lastRowIndex, lastColumnIndex);
	}

	/**
	 * Uses the same width measure as getAllocatedRange: the largest allocated-cell count of any
	 * row, or 0 when no row has cells.
	 */
	public int calculateMaxUsedColumns() {
		int columnCount = 0;
		for (ExcelRow row : getRows())
			if (row.getAllocatedCells().size() > columnCount)
				columnCount = row.getAllocatedCells().size();

		return columnCount;
	}

	public void setBackgroundPicture(InputStream pictureStream, ExcelPictureFormat format) throws IOException {
		if (pictureStream == null)
			throw new NullPointerException("pictureStream");

		// The whole stream is read into memory, replacing any earlier picture, and format is
		// stored exactly as given.
		this.backgroundPictureData = new com.miretia.internal.core.zzb.MemoryInputStream(StreamHelpers.readAllBytes(pictureStream));
		this.backgroundPictureFormat = format;
	}

	public void setBackgroundPicture(String picturePath) throws IOException {
		if (StringHelpers.isNullOrEmpty(picturePath))
			throw new IllegalArgumentException("Path cannot be null or empty.");

		// The try block closes the file before the format is derived from the path. If reading
		// throws, the old data and format stay as they were.
		try (InputStream pictureStream = new FileInputStream(picturePath)) {
			this.backgroundPictureData = new com.miretia.internal.core.zzb.MemoryInputStream(StreamHelpers.readAllBytes(pictureStream));
		}

		this.backgroundPictureFormat = ExcelPicture.formatFromPath(picturePath, true);
	}

	public void deleteBackgroundPicture() {
		// Drops the data and puts the format back to JPEG.
		this.backgroundPictureData = null;
		this.backgroundPictureFormat = ExcelPictureFormat.JPEG;
	}

	/**
	 * Starts from the _xlnm.Print_Area named range when it exists. A range as tall as MAX_ROWS
	 * leaves the row bounds open, and one as wide as MAX_COLUMNS leaves the column bounds open. An
	 * open axis starts at 0 and ends at the larger of the drawings' extent and the auto-fit range.
	 * For example, a print area over whole columns A:C keeps columns 0-2 and takes rows from 0 to
	 * the last used or drawn row. The result is null when neither source bounds an axis.
	 */
	public CellRange getPrintArea() {
		int firstRow = 0;
		int lastRow = -1;

		int firstCol = 0;
		int lastCol = -1;

		NamedRange nameRange = this.getNamedRanges().get("_xlnm.Print_Area");

		if (nameRange != null) {
			CellRange range = nameRange.getRange();

			// Whole column selected - ignore number of rows
			if (range.getHeight() < ExcelRowCollection.MAX_ROWS) {
				firstRow = range.getFirstRowIndex();
				lastRow = range.getLastRowIndex();
			}

			// Whole row selected - ignore number of columns
			if (range.getWidth() < ExcelColumnCollection.MAX_COLUMNS) {
				firstCol = range.getFirstColumnIndex();
				lastCol = range.getLastColumnIndex();
			}

			// Both axes are bounded by the name, so the named range is returned as it is.
			if (lastRow >= 0 && lastCol >= 0)
				return range;
		}

		// Starts at -1, so a sheet without drawings contributes nothing. Each drawable collection
		// from getDrawables may extend the row and column.
		RowColumn rowColumn = RowColumn.create(-1, -1);
		updateBounds(rowColumn);
		int maxCurrentColumn = rowColumn.getColumn();
		int maxCurrentRow = rowColumn.getRow();

		CellRange autoFitRange = this.getAutoFitRange();

		if (lastRow < 0)
			lastRow = Math.max(maxCurrentRow, autoFitRange != null ? autoFitRange.getLastRowIndex() : -1);
		if (lastCol < 0)
			lastCol = Math.max(maxCurrentColumn, autoFitRange != null ? autoFitRange.getLastColumnIndex() : -1);

		return lastRow >= 0 && lastCol >= 0
			? CellRange.create(this, firstRow, firstCol, lastRow, lastCol)
			: null;
	}

	/**
	 * Extends the used range to the right for text that overflows its cell. For each visible row,
	 * the last cell with a value is measured, but only when that value is a non-empty string, the
	 * cell is not merged, its column is visible, and its style has no wrapping, shrink-to-fit,
	 * vertical text or right alignment.
	 */
	private CellRange getAutoFitRange() {
		CellRange usedRange = getUsedCellRange(true);

		if (usedRange == null)
			return null;

		ExcelFont defaultFont = getParent().getStyles().getNormal().getFont();
		int maxLastColumn = -1;
		CellStyle style;
		HorizontalAlignmentStyle alignment;
		final Graphics g = TextMeasurer.createGraphics();

		for (int rowIndex = usedRange.getFirstRowIndex(); rowIndex <= usedRange.getLastRowIndex(); rowIndex++) {
			ExcelRow row = getRows().get(rowIndex);

			if (row.isHidden())
				continue;

			ExcelCell cell = row.getAllocatedCells().getLastCellWithValue();

			if (cell == null
				|| cell.getMergedRange() != null
				|| StringHelpers.isNullOrEmpty(cell.getValue() instanceof String ? (String)cell.getValue() : null))
				continue;

			ExcelColumn column = cell.getColumn();

			if (column.isHidden())
				continue;

			style = cell.getStyle();
			alignment = style.getHorizontalAlignment();
			if (style.isWrapText() || style.isShrinkToFit() || style.isTextVertical() || alignment == HorizontalAlignmentStyle.RIGHT)
				continue;

			int width = 0;

			// Rich text is measured run by run, using each run's own font when it has a style and
			// the cell's font otherwise.
			RichText richTextString = cell.getRawValue() instanceof RichText ? (RichText)cell.getRawValue() : null;

			if (richTextString != null) {
				for (FontHolder element : richTextString) {
					width += TextMeasurer.getTextBounds(element.getText(),
						element.hasStyle() ? element.getFont() : style.getFont(), g).getWidth();
				}
			} else
				width = (int)TextMeasurer.getTextBounds((String)cell.getValue(), style.getFont(), g).getWidth();

			// Pixels are converted to column-width units relative to the workbook's normal font,
			// so the result can be compared with column.getWidth().
			width = TextMeasurer.pixelsToColumnWidth(width, defaultFont);

			if (alignment == HorizontalAlignmentStyle.LEFT || alignment == HorizontalAlignmentStyle.GENERAL)
				width += style.getIndent() * 256;

			// The overflow is the text width beyond the cell's own column, halved for alignments
			// other than left and general. For example, text of 1000 units in a centered 600-wide
			// column gives (1000 - 600) / 2 = 200.
			width = (width - column.getWidth()) / (alignment == HorizontalAlignmentStyle.LEFT || alignment == HorizontalAlignmentStyle.GENERAL ? 1 : 2);

			if (width <= 0)
				continue;

			// Adds up the widths of visible columns to the right until they cover the overflow, so
			// i ends on the last column needed. With an overflow of 300 and following columns 256
			// wide each, i stops two columns past the cell.
			int i = column.getIndex() + 1;
			int currWidth = 0;

			while (true) {
				column = getColumns().get(i);

				if (column.isHidden()) {
					i++;
					continue;
				}

				currWidth += column.getWidth();

				if (currWidth >= width)
					break;

				i++;
			}

			if (i > maxLastColumn)
				maxLastColumn = i;
		}

		// The used range is returned unchanged unless some overflow reaches past its last column.
		return maxLastColumn <= usedRange.getLastColumnIndex()
			? usedRange
			: CellRange.create(this, usedRange.getFirstRowIndex(), usedRange.getFirstColumnIndex(), usedRange.getLastRowIndex(), maxLastColumn);
	}

	public Iterable<Drawable> getDrawables() {
		// Pictures first, then charts. updateBounds sees exactly the drawables in this list.
		List<Drawable> drawables = com.miretia.internal.core.collections.Lists.newList();
		drawables.add(this.getPictures());
		drawables.add(this.getCharts());
		return drawables;
	}

	/**
	 * Finds the lowest free id at or above nextDrawingId but does not record it. Until the caller
	 * adds or reserves a drawing under that id, the next call returns the same number. With ids 2
	 * and 3 taken, the result is 4.
	 */
	public int allocateDrawingId() {
		while (drawings.containsKey(nextDrawingId))
			nextDrawingId++;
		return nextDrawingId;
	}

	public boolean containsDrawing(ExcelDrawing drawing) {
		// True only when the map holds this exact object under its id. A reserved id (null value)
		// or another drawing with the same id gives false.
		return drawings.containsKey(drawing.getMetadata().getId()) && drawings.get(drawing.getMetadata().getId()) == drawing;
	}

	public void addDrawing(ExcelDrawing drawing) {
		this.putDrawing(drawing, false);
	}

	/**
	 * With ignoreReserved true, an existing entry for the id, whether a drawing or a reservation,
	 * is kept and nothing happens. With false the entry is replaced, which is how addDrawing fills
	 * a reserved id.
	 */
	public void putDrawing(ExcelDrawing drawing, boolean ignoreReserved) {
		if (ignoreReserved && drawings.containsKey(drawing.getMetadata().getId()))
			return;

		drawings.put(drawing.getMetadata().getId(), drawing);
	}

	public void reserveDrawingId(int id) {
		// A null value reserves the id: allocateDrawingId skips it, and putDrawing with
		// ignoreReserved true will not overwrite it.
		drawings.put(id, null);
	}

	public void removeDrawing(ExcelDrawing drawing) {
		// Removes whatever is stored under the drawing's id, even a different object or a
		// reservation.
		drawings.remove(drawing.getMetadata().getId());
	}

	private void updateBounds(RowColumn rowColumn) {
		for (Drawable drawable : getDrawables())
			drawable.extendBounds(rowColumn);
	}

	/**
	 * Resolves a reference string, which may list several references, to cells. A range
	 * contributes each of its cells, except that every merged block contributes only the first of
	 * its cells the iteration reaches. A defined name is resolved again from its value text. Other
	 * reference kinds and unresolved targets add nothing. Cells repeat when the listed references
	 * overlap.
	 */
	public Iterable<ExcelCell> getCellsFromReference(String reference) {
		Iterable<com.miretia.spreadsheet.internal.excelreference.ExcelReference> references = ReferenceList.parse(getParent(), reference, this);

		List<ExcelCell> cells = com.miretia.internal.core.collections.Lists.newList();

		for (com.miretia.spreadsheet.internal.excelreference.ExcelReference ref : references) {
			switch (ref.getType()) {
				case ABSTRACT_RANGE:
					AbstractRange range = (AbstractRange)ref.getTarget();

					if (range == null)
						break;

					if (range instanceof ExcelCell)
						cells.add((ExcelCell)range);
					else {
						// Created lazily on the first merged cell. Set.add returning true marks
						// the first visit to a merged block.
						Set<CellRange> mergedRanges = null;
						for (ExcelCell cell : (CellRange)range) {
							CellRange mergedRange = cell.getMergedRange();

							if (mergedRange == null)
								cells.add(cell);
							else if (mergedRanges == null) {
								mergedRanges = new HashSet<>();
								mergedRanges.add(mergedRange);
								cells.add(cell);
							} else if (mergedRanges.add(mergedRange))
								cells.add(cell);
						}
					}
					break;
				case DEFINED_NAME:
					DefinedName name = (DefinedName)ref.getTarget();

					if (name == null)
						break;
					for (ExcelCell cell : getCellsFromReference(name.getValue()))
						cells.add(cell);
					break;
			}
		}

		return cells;
	}

	/**
	 * Parses a single reference. A defined name is followed through its value text, while any
	 * other kind, or a missing name, yields null.
	 */
	public AbstractRange getRangeFromReference(String reference) {
		com.miretia.spreadsheet.internal.excelreference.ExcelReference ref = com.miretia.spreadsheet.internal.excelreference.ExcelReference.parse(getParent(), reference, this);

		switch (ref.getType()) {
			case ABSTRACT_RANGE:
				return (AbstractRange)ref.getTarget();
			case DEFINED_NAME:
				DefinedName name = (DefinedName)ref.getTarget();
				if (name != null)
					return getRangeFromReference(name.getValue());
				break;
		}

		return null;
	}

	/**
	 * Quotes the name of the worksheet, if needed.
	 * 
	 * @param worksheet
	 *            Name of the worksheet.
	 * @return Quoted name of the worksheet.
	 */
	public static String quoteSheetName(String worksheet) {
		boolean quoteNeeded = false;

		// Check if sheet name represents cell reference.
		if (CellRange.tryParsePosition(worksheet).getSecond())
			quoteNeeded = true;
		// Check if sheet name consists only letters, digits, dots and
		// underscores.
		else if (!allMatch(worksheet.toCharArray(), c -> Character.isLetterOrDigit(c) || c == '_' || c == '.'))
			quoteNeeded = true;
		// Check if sheet name represents R1C1 reference.
		else if (StringHelpers.matchesIgnoreCase(worksheet, "R") || StringHelpers.matchesIgnoreCase(worksheet, "C"))
			quoteNeeded = true;

		// Quoting wraps the name in single quotes and doubles any inner quote. Sheet 1 becomes
		// 'Sheet 1' and O'Neil becomes 'O''Neil'; A1 or R is quoted because it could read as a
		// reference, while Data_1.v stays bare.
		return quoteNeeded ? "'" + worksheet.replace("'", "''") + "'" : worksheet;
	}

	private static boolean allMatch(char[] charArray, Predicate<Character> predicate) {
		for (char ch : charArray)
			if (!predicate.test(ch))
				return false;

		return true;
	}

	/**
	 * For names that are not sheet names, any character other than a letter, underscore or dot
	 * forces quoting, digits included. Total_2 becomes 'Total_2' here, yet stays bare under
	 * quoteSheetName.
	 */
	public static String quoteName(String name, boolean isSheetName) {
		// When isSheetName is true, quoteSheetName's rules apply.
		if (isSheetName)
			return quoteSheetName(name);

		String quoted = name;
		if (com.miretia.internal.core.collections.Sequences.anyMatch(StringHelpers.toCharacters(quoted), 
				c -> !Character.isLetter(c) && c != '_' && c != '.'))
			quoted = "'" + quoted.replace("'", "''") + "'";
		return quoted;
	}


	public void updateFilterState() {
		// The sheet is in filter mode only when a filter is set and at least one of its columns
		// has a filter.
		this.setFilterMode(this.filter != null && com.miretia.internal.core.collections.Sequences.anyMatch(this.filter.getColumns().getItems(), 
			filterColumn -> filterColumn.getFilter() != null));
	}

	/**
	 * Across every sheet of the collection, keeps each distinct formula object whose parsed
	 * expression contains a range reference to this sheet, together with one cell that uses it and
	 * the parsed expression. Keeping the expression lets restoreCellFormulas print it again after
	 * the rename without parsing the stored text.
	 */
	private List<ParsedCellFormula> collectCellFormulas() {
		List<ParsedCellFormula> cellFormulas = new ArrayList<>();
		SpreadsheetEvaluationContext context = null;
		Map<com.miretia.spreadsheet.internal.CellFormula, Object> handledFormulas = new HashMap<>();

		for (ExcelWorksheet worksheet : getWorksheets()) {
			for (ExcelCell cell : worksheet.getCells().getAllocatedCells()) {
				com.miretia.spreadsheet.internal.CellFormula formula = cell.getCellFormula();
	
				if (formula == null || handledFormulas.containsKey(formula))
					continue;
	
				if (context == null)
					context = new SpreadsheetEvaluationContext(cell);
				else {
					context.setCell(cell);
					context.setFormulaCell(cell);
				}

				com.miretia.internal.calculationengine.expressions.Expression expression = formula.getExpression(context);

				if (expression != null
						&& com.miretia.spreadsheet.internal.CellFormula.matches(expression, e -> {
							boolean result = false;
							if (e.getType() == ExpressionType.REFERENCE) {
								com.miretia.spreadsheet.internal.excelreference.ExcelReference reference = ((ReferenceExpression)e).getReference();
								switch (reference.getType()) {
									case ABSTRACT_RANGE:
										if (((com.miretia.spreadsheet.internal.excelreference.RangeReference)reference).getWorksheet() == this)
											result = true;
										break;
								}
							}
							return result;
				}))
					cellFormulas.add(new ParsedCellFormula(cell, expression));

				handledFormulas.put(formula, null);
			}
		}

		return cellFormulas;
	}

	private void restoreCellFormulas(List<ParsedCellFormula> cellFormulas) {
		for (ParsedCellFormula cellFormula : cellFormulas) {
			ExcelCell cell = cellFormula.getCell();
			com.miretia.internal.calculationengine.expressions.Expression expression = cellFormula.getExpression();
			com.miretia.spreadsheet.internal.CellFormula formula = cell.getCellFormula();

			// Both branches set the formula again from the parsed expression, so the stored text
			// is rebuilt with the current sheet name. The text is produced differently when
			// the cell is in a table.
			if (com.miretia.spreadsheet.internal.zze.TableHelpers.isInTable(cell))
				formula.setFormula(null, "=" + expression.toFormula(false));
			else
				formula.setFormula(null, "=" + expression.toString());
		}
	}

	/**
	 * Parses the category labels reference of every chart in the workbook, plus each series name
	 * and values reference, against the chart's own sheet, keeping one entry per series in order.
	 * A leading = on a series name is dropped before parsing, and restoreChartReferences adds it
	 * back.
	 */
	private List<ChartReferences> collectChartReferences() {
		List<ChartReferences> chartReferences = new ArrayList<>();

		for (ExcelWorksheet worksheet : getWorksheets()) {
			for (ExcelChart chart : worksheet.getCharts()) {
				ChartReferences chartReferenceCollection = new ChartReferences(
					chart,
					chart.getCategoryLabelsReference() != null
						? ReferenceList.parse(
							getParent(),
							chart.getCategoryLabelsReference(),
							worksheet)
						: null
				);
	
				for (ChartSeries series : chart.getSeries().getItems()) {
					String name = series.getName();
					if (name != null && name.startsWith("="))
						name = name.substring(1);
	
					SeriesReferences chartReference = new SeriesReferences(
						name != null
							? ReferenceList.parse(
								getParent(),
								name,
								worksheet)
							: null,
						series.getValuesReference() != null
							? ReferenceList.parse(
								getParent(),
								series.getValuesReference(),
								worksheet)
							: null);
					chartReferenceCollection.getSeriesReferences().add(chartReference);
				}
	
				chartReferences.add(chartReferenceCollection);
			}
		}

		return chartReferences;
	}

	/**
	 * Series are matched to the collected entries by position, and each collected reference list
	 * is applied through applyReference.
	 */
	private void restoreChartReferences(List<ChartReferences> chartReferences) {
		for (ChartReferences chartReferenceCollection : chartReferences) {
			ExcelChart chart = chartReferenceCollection.getChart();

			if (chartReferenceCollection.getCategoryReference() != null)
				applyReference(chartReferenceCollection.getCategoryReference(), newReference -> chart.setCategoryLabelsReference(newReference));

			int seriesCount = chart.getSeries().size();
			for (int i = 0; i < seriesCount; i++) {
				ChartSeries series = chart.getSeries().get(i);

				SeriesReferences chartReference = chartReferenceCollection.getSeriesReferences().get(i);
				if (chartReference.getNameReference() != null)
					applyReference(chartReference.getNameReference(), newReference -> series.setName("=" + newReference));
				if (chartReference.getValuesReference() != null)
					applyReference(chartReference.getValuesReference(), newReference -> series.setValuesReference(newReference));
			}
		}
	}

	/**
	 * If any range in the list points at this sheet, the whole list is joined with spaces and
	 * passed to setterCallback once. Lists with no such range leave the chart value untouched.
	 */
	private void applyReference(ReferenceList reference, Consumer<String> setterCallback) {
		for (com.miretia.spreadsheet.internal.excelreference.ExcelReference ref : reference) {
			switch (ref.getType()) {
				case ABSTRACT_RANGE:
					if (((com.miretia.spreadsheet.internal.excelreference.RangeReference)ref).getWorksheet() == this) {
						setterCallback.accept(reference.join(' '));
						return;
					}
					break;
			}
		}
	}


	public ExcelRow getRow(int rowIndex) {
		// Row, column and cell accessors delegate to the collections created in each constructor.
		return this.getRows().get(rowIndex);
	}

	public ExcelRow getRow(String reference) {
		return this.getRows().get(reference);
	}

	public void removeRow(int rowIndex) {
		this.getRows().remove(rowIndex);
	}

	public ExcelColumn getColumn(int colIndex) {
		return this.getColumns().get(colIndex);
	}

	public ExcelColumn getColumn(String reference) {
		return this.getColumns().get(reference);
	}

	public void removeColumn(int colIndex) {
		this.getColumns().remove(colIndex);
	}

	public final ExcelCell getCell(int rowIndex, int colIndex) {
		return this.getCells().get(rowIndex, colIndex);
	}

	public final ExcelCell getCell(String reference) {
		return this.getCells().get(reference);
	}


	public NamedRange getNamedRange(int index) {
		return this.getNamedRanges().get(index);
	}

	public NamedRange getNamedRange(String name) {
		return this.getNamedRanges().get(name);
	}

	public void addNamedRange(String name, CellRange range) {
		// Goes through getNamedRanges, which may first build the collection from the workbook's
		// defined names.
		this.getNamedRanges().add(name, range);
	}

	public void addNamedRange(String name, CellRange range, boolean allowNameWithoutWorksheet) {
		this.getNamedRanges().add(name, range, allowNameWithoutWorksheet);
	}

	public boolean addDataValidation(DataValidation rule) {
		// Goes through getDataValidations, so adding a rule creates the collection when it is
		// missing. The collection's add result is returned.
		return this.getDataValidations().add(rule);
	}

	public PivotTable addPivotTable(PivotCache pivotCache, String newPivotTableName, String topLeftCellRef) {
		// Delegates to the pivot table collection, which every constructor creates, so it is never
		// null here.
		return this.getPivotTables().add(pivotCache, newPivotTableName, topLeftCellRef);
	}

	public PivotTable addPivotTable(PivotCache pivotCache, String newPivotTableName, ExcelCell topLeftCell) {
		return this.getPivotTables().add(pivotCache, newPivotTableName, topLeftCell);
	}

	public Table addTable(String name, String range, boolean hasHeaders) {
		// Delegates to the table collection that each constructor creates or copies.
		return this.getTables().add(name, range, hasHeaders);
	}

	public Table addTable(String name, CellRange range, boolean hasHeaders) {
		return this.getTables().add(name, range, hasHeaders);
	}

	public Table getTable(int index) {
		return this.getTables().get(index);
	}

	public Table getTable(String name) {
		return this.getTables().get(name);
	}

}
