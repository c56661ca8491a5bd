/*
 * Turns the worksheet's conditional formatting rules into Apache POI rules for an .xls sheet.
 * apply() sends each rule through convertRule, which picks a builder by condition type; a builder
 * returns an HSSF rule or null. Non-null rules are grouped by their appliesTo text, and then each
 * group is added to the sheet's conditional formatting with its parsed ranges. Most builders write
 * a formula that reads the evaluated cell through INDIRECT(ADDRESS(ROW(), COLUMN())), so it needs
 * no reference tied to where the range starts.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.internal.core.ArrayHelpers;
import com.miretia.internal.core.ValueConversions;
import com.miretia.internal.core.collections.Sequences;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.ExcelColumnCollection;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.RowColumn;
import com.miretia.spreadsheet.conditionalformatting.AboveOrBelowAverageCondition;
import com.miretia.spreadsheet.conditionalformatting.ColorScaleCondition;
import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRule;
import com.miretia.spreadsheet.conditionalformatting.ContainCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainDateCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainTextCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainValueCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainValueOperator;
import com.miretia.spreadsheet.conditionalformatting.DataBarCondition;
import com.miretia.spreadsheet.conditionalformatting.FormatCondition;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.conditionalformatting.IconSetCondition;
import com.miretia.spreadsheet.conditionalformatting.TopOrBottomRankedCondition;
import com.miretia.spreadsheet.conditionalformatting.UniqueOrDuplicateCondition;
import com.miretia.spreadsheet.internal.excelreference.ReferenceList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.ss.usermodel.ComparisonOperator;
import org.apache.poi.ss.util.CellRangeAddress;

public class ConditionalFormatWriter {
	
	final XlsWorkbookHelper helper;
	final ExcelWorksheet worksheet;
	
	private final HSSFSheet sheet;
	private final XlsSheetHelper sheetHelper;
	private final HSSFSheetConditionalFormatting sheetFormatting;
	private final DifferentialStyleApplier ruleApplier;
	
	/**
	 * Keyed by the appliesTo text exactly as the rule holds it, so two rules share a group only
	 * when the texts match. The LinkedHashMap keeps groups in the order their first rule was
	 * converted, and apply writes them in that order.
	 */
	private final Map<String, ArrayList<HSSFConditionalFormattingRule>> rulesByRange;
	
	
	ConditionalFormatWriter(ExcelWorksheet worksheet, HSSFSheet sheet, XlsSheetHelper sheetHelper) {
		this.ruleApplier = new DifferentialStyleApplier(this);
		this.rulesByRange = new LinkedHashMap<>();
		this.worksheet = worksheet;
		this.sheet = sheet;
		this.sheetHelper = sheetHelper;
		// The same HSSF object both creates every rule and receives the finished formattings in
		// apply.
		this.sheetFormatting = sheet.getSheetConditionalFormatting();
		this.helper = sheetHelper.getWorkbookHelper();
	}
	
	public void apply() {
		for(ConditionalFormatRule rule : worksheet.getConditionalFormatting()) {
			convertRule(rule);
		}
		
		// Rules of each range are added in batches of at most three
		for (Map.Entry<String, ArrayList<HSSFConditionalFormattingRule>> entry : this.rulesByRange.entrySet()) {
			// appliesTo is a space-separated list, so "A1:B2 D4" gives two ranges that share every
			// rule of the group.
			String[] ranges = entry.getKey().split(" ");
			// The array is changed in place, so the clamped references are the ones parsed on the
			// next line.
			normalizeRanges(ranges);
		
			CellRangeAddress[] ssRanges = ArrayHelpers.map(ranges, CellRangeAddress::valueOf, CellRangeAddress.class);
		
			// With seven rules in a group, i is 0, 3 and 6, and the batches hold 3, 3 and min(3,
			// 1) = 1 rules, each added with the same ranges.
			for (int i = 0; i < entry.getValue().size(); i += 3) {
				sheetFormatting.addConditionalFormatting(ssRanges, Sequences.take(Sequences.skip(entry.getValue(), i), Math.min(3, entry.getValue().size() - i)).toArray(new HSSFConditionalFormattingRule[0]));
			}
		}
	}
	
	private void convertRule(ConditionalFormatRule rule) {
		FormatCondition condition = rule.getCondition();
		HSSFConditionalFormattingRule result = null;

		switch (condition.getConditionType()) {
			case COLOR_SCALE:
				result = this.createColorScaleRule((ColorScaleCondition) condition);
				break;
			case DATA_BAR:
				result = this.createDataBarRule((DataBarCondition) condition);
				break;
			case ICON_SET:
				result = this.createIconSetRule((IconSetCondition) condition);
				break;
			case CONTAIN:
				result = this.createContainRule((ContainCondition) condition);
				break;
			case TOP_OR_BOTTOM_RANKED:
				result = this.createTopOrBottomRule((TopOrBottomRankedCondition) condition);
				break;
			case ABOVE_OR_BELOW_AVERAGE:
				result = this.createAboveOrBelowAverageRule((AboveOrBelowAverageCondition) condition);
				break;
			case UNIQUE_OR_DUPLICATE:
				result = this.createUniqueOrDuplicateRule((UniqueOrDuplicateCondition) condition);
				break;
			case FORMULA:
				// The row and column of the top-left cell of the first subrange are worked out (empty
				// Optionals when there is no such subrange), but the .xls rule takes the formula text
				// alone, so its relative references are stored as written.
				CellRange firstSubrange = ReferenceList.parse(this.worksheet.getParent(), rule.getAppliesTo(), this.worksheet).getReference(0).getRange();
				result = this.createFormulaRule((FormulaCondition) condition, Optional.ofNullable(firstSubrange == null ? null : firstSubrange.getFirstRowIndex()), Optional.ofNullable(firstSubrange == null ? null : firstSubrange.getFirstColumnIndex()));
				break;
			default:
				break;
		}

		// A null result leaves rulesByRange untouched, so apply never meets a group without rules.
		if (result == null) {
			return;
		}

		// The group is created on the rule's first appearance, and later rules with the same text
		// are appended behind it.
		if (!this.rulesByRange.containsKey(rule.getAppliesTo())) {
			this.rulesByRange.put(rule.getAppliesTo(), new ArrayList<>());
		}

		this.rulesByRange.get(rule.getAppliesTo()).add(result);
	}
	
	private HSSFConditionalFormattingRule createFormulaRule(FormulaCondition condition, Optional<Integer> firstRowIndex, Optional<Integer> firstColumnIndex) {
		// The condition's formula passes through XlsFormulaText.stripLeadingEquals before HSSF
		// parses it.
		HSSFConditionalFormattingRule rule = this.sheetFormatting.createConditionalFormattingRule(XlsFormulaText.stripLeadingEquals(condition.getFormula()));
		ruleApplier.applyDifferentialStyle(condition.getStyle(), rule);
		return rule;
	}
	
	private HSSFConditionalFormattingRule createColorScaleRule(ColorScaleCondition condition) {
		return null;
	}

	private HSSFConditionalFormattingRule createDataBarRule(DataBarCondition condition) {
		return null;
	}

	private HSSFConditionalFormattingRule createIconSetRule(IconSetCondition condition) {
		return null;
	}

	/**
	 * The subtypes are tried in this order; any other ContainCondition goes to
	 * createContainTypeRule, which throws IllegalStateException for a type it does not map.
	 */
	private HSSFConditionalFormattingRule createContainRule(ContainCondition condition) {
		if (condition instanceof ContainValueCondition) {
			return this.createContainValueRule((ContainValueCondition) condition);
		}
		if (condition instanceof ContainTextCondition) {
			return this.createContainTextRule((ContainTextCondition) condition);
		}
		if (condition instanceof ContainDateCondition) {
			return this.createContainDateRule((ContainDateCondition) condition);
		}
		return this.createContainTypeRule(condition);
	}

	private HSSFConditionalFormattingRule createContainValueRule(ContainValueCondition condition) {
		// Throws IllegalStateException for an operator outside the eight mapped ones.
		byte op = this.toOperatorCode(condition.getOperator());
		String formula1 = this.formatValue(condition.getValue());
		HSSFConditionalFormattingRule rule;

		// Only the two range operators take a second operand, and only for them is getValue2 read.
		if (op == ComparisonOperator.BETWEEN || op == ComparisonOperator.NOT_BETWEEN) {
			String formula2 = this.formatValue(condition.getValue2());
			rule = this.sheetFormatting.createConditionalFormattingRule(op, formula1, formula2);
		}
		else
		{
			rule = this.sheetFormatting.createConditionalFormattingRule(op, formula1);
		}
		ruleApplier.applyDifferentialStyle(condition.getStyle(), rule);
		return rule;
	}

	private String formatValue(Object value) {
		// Values are turned into text with Locale.ROOT instead of the default locale, then passed
		// through stripLeadingEquals like a formula.
		return XlsFormulaText.stripLeadingEquals(ValueConversions.toText(value, Locale.ROOT));
	}

	private byte toOperatorCode(ContainValueOperator operator) {
		byte op;

		switch (operator) {
			case BETWEEN:
				op = ComparisonOperator.BETWEEN;
				break;
			case NOT_BETWEEN:
				op = ComparisonOperator.NOT_BETWEEN;
				break;
			case EQUAL:
				op = ComparisonOperator.EQUAL;
				break;
			case NOT_EQUAL:
				op = ComparisonOperator.NOT_EQUAL;
				break;
			case GREATER_THAN:
				op = ComparisonOperator.GT;
				break;
			case LESS_THAN:
				op = ComparisonOperator.LT;
				break;
			case GREATER_THAN_OR_EQUAL:
				op = ComparisonOperator.GE;
				break;
			case LESS_THAN_OR_EQUAL:
				op = ComparisonOperator.LE;
				break;
			default:
				throw new IllegalStateException("Non existing operator type");
		}

		return op;
	}

	private HSSFConditionalFormattingRule createContainTextRule(ContainTextCondition condition) {
		// Omit formulas
		if (condition.getValue().startsWith("=")) {
			return null;
		}

		String value = condition.getValue();
		// Quotes inside a formula string literal are doubled
		String quoted = value.replace("\"", "\"\"");
		String formula;

		switch (condition.getOperator()) {
			case CONTAINS:
				// SEARCH finds the text anywhere in the cell without regard to case, and ISNUMBER
				// turns the found position into TRUE.
				formula = String.format("ISNUMBER(SEARCH(\"%s\", INDIRECT(ADDRESS(ROW(), COLUMN()))))", quoted);
				break;
			case NOT_CONTAINS:
				formula = String.format("NOT(ISNUMBER(SEARCH(\"%s\", INDIRECT(ADDRESS(ROW(), COLUMN())))))", quoted);
				break;
			case BEGINS_WITH:
				// The length is that of the unquoted value: for ab"c it is 4 while the literal is
				// "ab""c", which Excel reads back as the four characters ab"c.
				formula = String.format("LEFT(INDIRECT(ADDRESS(ROW(), COLUMN())), %d) = \"%s\"", value.length(), quoted);
				break;
			case ENDS_WITH:
				formula = String.format("RIGHT(INDIRECT(ADDRESS(ROW(), COLUMN())), %d) = \"%s\"", value.length(), quoted);
				break;
			default:
				throw new IllegalStateException("Given ContainTextCondition operator was not expected ");
		}

		HSSFConditionalFormattingRule ret = this.sheetFormatting.createConditionalFormattingRule(formula);
		ruleApplier.applyDifferentialStyle(condition.getStyle(), ret);
		return ret;
	}

	private HSSFConditionalFormattingRule createContainDateRule(ContainDateCondition condition) {
		return null;
	}

	private HSSFConditionalFormattingRule createContainTypeRule(ContainCondition condition) {
		String formula;

		// Each of the four contain types becomes a test on the evaluated cell, either ISBLANK or
		// ISERROR, with or without NOT.
		switch (condition.getContainConditionType()) {
			case BLANKS:
				formula = "ISBLANK(INDIRECT(ADDRESS(ROW(), COLUMN())))";
				break;
			case NO_BLANKS:
				formula = "NOT(ISBLANK(INDIRECT(ADDRESS(ROW(), COLUMN()))))";
				break;
			case ERRORS:
				formula = "ISERROR(INDIRECT(ADDRESS(ROW(), COLUMN())))";
				break;
			case NO_ERRORS:
				formula = "NOT(ISERROR(INDIRECT(ADDRESS(ROW(), COLUMN()))))";
				break;
			default:
				throw new IllegalStateException("Invalid contain condition type");
		}

		HSSFConditionalFormattingRule rule = this.sheetFormatting.createConditionalFormattingRule(formula);
		ruleApplier.applyDifferentialStyle(condition.getStyle(), rule);
		return rule;
	}
	
	/**
	 * A single cell is clamped as a whole, while a range such as "A1:B2" has each end clamped
	 * apart and is joined again with a colon.
	 */
	private void normalizeRanges(String[] ranges) {
		for (int i = 0; i < ranges.length; i++) {
			String range = ranges[i];
			
			if (range.contains(":")) {
				String[] splitRange = range.split(":");
				ranges[i] = XlsFormulaText.clampCellReference(splitRange[0]) + ":" + XlsFormulaText.clampCellReference(splitRange[1]);
				continue;
			}
			ranges[i] = XlsFormulaText.clampCellReference(range);
		}
	}
	
	private HSSFConditionalFormattingRule createUniqueOrDuplicateRule(UniqueOrDuplicateCondition condition) {
		String appliesTo = condition.getRule().getAppliesTo();
		
		// Only one rectangular range gets a rule: a single cell (no colon) or a list of ranges (a
		// space) makes the method return null, and convertRule then drops the rule.
		if (!appliesTo.contains(":") || appliesTo.contains(" ")) {
			return null;
		}
		
		// For "B2:D9" the first cell is row 1, column 1 and the last row 8, column 3, so the
		// counted block below is "$B$2:$D$9".
		RowColumn firstCell = CellRange.positionToRowColumn(appliesTo.split(":")[0]);
		RowColumn lastCell = CellRange.positionToRowColumn(appliesTo.split(":")[1]);
		
		// Absolute references keep every evaluated cell counting against the same block instead of
		// a block that shifts with the cell. RowColumn rows are 0-based and A1 rows 1-based.
		String range = "$" +
						ExcelColumnCollection.columnIndexToName(firstCell.getColumn()) +
						"$" +
						(firstCell.getRow() + 1) +
						":" +
						"$" +
						ExcelColumnCollection.columnIndexToName(lastCell.getColumn()) +
						"$" +
						(lastCell.getRow() + 1);
		
		// A count above 1 means the evaluated cell's value appears again in the block, which marks
		// duplicates; wrapping it in NOT keeps only the values that appear once.
		String formula = "COUNTIF(" + range + ",INDIRECT(ADDRESS(ROW(), COLUMN()))) > 1";
		
		if (!condition.isDuplicate()) {
			formula = "NOT(" + formula + ")";
		}
		
		HSSFConditionalFormattingRule rule = this.sheetFormatting.createConditionalFormattingRule(formula);
		ruleApplier.applyDifferentialStyle(condition.getStyle(), rule);
		
		return rule;
	}

	private HSSFConditionalFormattingRule createTopOrBottomRule(TopOrBottomRankedCondition condition) {
		return null;
	}

	private HSSFConditionalFormattingRule createAboveOrBelowAverageRule(AboveOrBelowAverageCondition condition) {
		return null;
	}
}
