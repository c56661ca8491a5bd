/*
 * Saves workbooks to the binary .xls format and reads the bytes back with Apache POI's HSSF
 * classes to check what was written. The helpers save into memory with XlsSaveOptions, read back
 * with an optional password, and turn palette colours and formatting ranges into text for
 * comparison. The tests cover cell values and styles, conditional formats and how rules are
 * grouped into blocks, password encryption, every comparison operator, and what happens when the
 * custom palette runs out.
 */
package com.miretia.spreadsheet;

import com.miretia.spreadsheet.conditionalformatting.ConditionalFormatRuleCollection;
import com.miretia.spreadsheet.conditionalformatting.ContainCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainConditionType;
import com.miretia.spreadsheet.conditionalformatting.ContainTextCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainTextOperator;
import com.miretia.spreadsheet.conditionalformatting.ContainValueCondition;
import com.miretia.spreadsheet.conditionalformatting.ContainValueOperator;
import com.miretia.spreadsheet.conditionalformatting.FormulaCondition;
import com.miretia.spreadsheet.conditionalformatting.UniqueOrDuplicateCondition;

import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFConditionalFormattingRule;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFSheetConditionalFormatting;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.ComparisonOperator;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.util.CellRangeAddress;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

class XlsSaveTest {

    /**
     * Used for both the styled cell's font and the formula rule's font in the first test, so both
     * can be checked against one palette slot.
     */
    private static final SpreadsheetColor RED = SpreadsheetColor.fromArgb(255, 0, 0);

    /**
     * With a null password the file is saved unencrypted, as the reads with a null password show.
     */
    private static byte[] save(ExcelFile file, String password) {
        XlsSaveOptions options = new XlsSaveOptions();
        options.setPassword(password);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        file.save(out, options);
        return out.toByteArray();
    }

    /**
     * POI's binary reader takes the decryption password from a setting held outside the
     * constructor call. The setting is set only for this read and cleared in finally, so a later
     * read cannot pick up the previous password.
     */
    private static HSSFWorkbook read(byte[] bytes, String password) throws IOException {
        Biff8EncryptionKey.setCurrentUserPassword(password);
        try {
            return new HSSFWorkbook(new ByteArrayInputStream(bytes));
        } finally {
            Biff8EncryptionKey.setCurrentUserPassword(null);
        }
    }

    /**
     * Looks up a palette index in the workbook's custom palette and formats its RGB triplet, for
     * example "[255, 0, 0]" for red.
     */
    private static String rgb(HSSFWorkbook workbook, short index) {
        return Arrays.toString(workbook.getCustomPalette().getColor(index).getTriplet());
    }

    /**
     * Lists the applies-to ranges of one conditional formatting block as text, for example
     * "[A1:B5, D1:D2]".
     */
    private static String ranges(HSSFConditionalFormatting formatting) {
        return Arrays.toString(Arrays.stream(formatting.getFormattingRanges()).map(CellRangeAddress::formatAsString).toArray());
    }

    @Test
    void poiReadsBackValuesStylesAndConditionalFormats() throws IOException {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet data = file.getWorksheets().add("Data");
        // The formula on Data reads this value, so the written formula must keep its cross-sheet
        // reference.
        file.getWorksheets().add("Other").getCell("B2").setValue(4);
        data.getCell("A1").setValue(2.5);
        data.getCell("A2").setValue("text");
        // The date-time is checked below against POI's own serial-number conversion and
        // date-format test.
        data.getCell("A3").setValue(LocalDateTime.of(2024, 1, 2, 0, 0));
        data.getCell("A4").setValue(true);
        data.getCell("A5").setFormula("=A1*2+Other!B2");
        // The text "#N/A" must come back as the NA error code, not as a string.
        data.getCell("A6").setValue("#N/A");
        ExcelCell marked = data.getCell("B1");
        marked.setValue(0.5);
        CellStyle style = marked.getStyle();
        style.getFont().setName("Arial");
        style.getFont().setSize(14);
        style.getFont().setBold(true);
        style.getFont().setColor(RED);
        style.setFillColor(SpreadsheetColor.fromArgb(255, 255, 0));
        style.setHorizontalAlignment(HorizontalAlignmentStyle.CENTER);
        style.setWrapText(true);
        // A percentage format with two decimals.
        style.setNumberFormat("0.00%");

        ConditionalFormatRuleCollection rules = data.getConditionalFormatting();
        ContainValueCondition between = new ContainValueCondition(ContainValueOperator.BETWEEN, 1, 5);
        between.getStyle().setFillColor(SpreadsheetColor.fromArgb(0, 128, 0));
        // These three rules share the applies-to text C1:C10, so they land in one formatting
        // block.
        rules.add("C1:C10", between);
        rules.add("C1:C10", new ContainTextCondition(ContainTextOperator.CONTAINS, "x"));
        rules.add("C1:C10", new ContainCondition(ContainConditionType.BLANKS));
        // true asks for duplicates, as the COUNTIF(...)>1 formula written for this rule shows.
        rules.add("A1:A10", new UniqueOrDuplicateCondition(true));
        // A relative-row formula, stored in the saved rule without its equals sign.
        FormulaCondition formula = new FormulaCondition("=$A1>3");
        formula.getStyle().setFontColor(RED);
        formula.getStyle().setItalic(true);
        rules.add("A1:B10", formula);

        // Saved and read back without a password.
        HSSFWorkbook workbook = read(save(file, null), null);
        assertEquals("Data", workbook.getSheetName(0));
        assertEquals("Other", workbook.getSheetName(1));
        assertEquals(4, workbook.getSheetAt(1).getRow(1).getCell(1).getNumericCellValue());

        HSSFSheet sheet = workbook.getSheetAt(0);
        assertEquals(2.5, sheet.getRow(0).getCell(0).getNumericCellValue());
        assertEquals("text", sheet.getRow(1).getCell(0).getStringCellValue());
        HSSFCell date = sheet.getRow(2).getCell(0);
        assertEquals(DateUtil.getExcelDate(LocalDateTime.of(2024, 1, 2, 0, 0)), date.getNumericCellValue());
        assertTrue(DateUtil.isCellDateFormatted(date));
        assertTrue(sheet.getRow(3).getCell(0).getBooleanCellValue());
        // POI returns formula text without the leading equals sign.
        assertEquals("A1*2+Other!B2", sheet.getRow(4).getCell(0).getCellFormula());
        // The "#N/A" text was written as the NA error code.
        assertEquals(FormulaError.NA.getCode(), sheet.getRow(5).getCell(0).getErrorCellValue());

        HSSFCell cell = sheet.getRow(0).getCell(1);
        HSSFCellStyle cellStyle = cell.getCellStyle();
        HSSFFont font = cellStyle.getFont(workbook);
        // Name, size and bold are read as one string, and so are alignment, wrap and format, so a
        // failure shows all of them at once.
        assertEquals("Arial 14 true", font.getFontName() + " " + font.getFontHeightInPoints() + " " + font.getBold());
        assertEquals("CENTER true 0.00%", cellStyle.getAlignment() + " " + cellStyle.getWrapText() + " " + cellStyle.getDataFormatString());
        // The font colour is a palette index, and the custom slot at that index must hold pure
        // red.
        short redIndex = font.getColor();
        assertEquals("[255, 0, 0]", rgb(workbook, redIndex));
        // The cell fill is written as a solid pattern, with the colour in the foreground slot.
        assertEquals(FillPatternType.SOLID_FOREGROUND, cellStyle.getFillPattern());
        assertEquals("[255, 255, 0]", rgb(workbook, cellStyle.getFillForegroundColor()));

        // Rules are grouped by applies-to text in the order first seen.
        HSSFSheetConditionalFormatting formats = sheet.getSheetConditionalFormatting();
        // The ranges C1:C10, A1:A10 and A1:B10 give three blocks.
        assertEquals(3, formats.getNumConditionalFormattings());
        HSSFConditionalFormatting values = formats.getConditionalFormattingAt(0);
        assertEquals("[C1:C10]", ranges(values));
        assertEquals(3, values.getNumberOfRules());
        HSSFConditionalFormattingRule rule = values.getRule(0);
        assertEquals(ComparisonOperator.BETWEEN, rule.getComparisonOperation());
        // The between bounds 1 and 5 are written as formula texts.
        assertEquals("1", rule.getFormula1());
        assertEquals("5", rule.getFormula2());
        // A rule's fill is read from the background colour of its pattern, unlike the cell fill
        // above.
        assertEquals("[0, 128, 0]", rgb(workbook, rule.getPatternFormatting().getFillBackgroundColor()));
        // The text and blank conditions are written as formulas, and only their start is checked.
        assertTrue(values.getRule(1).getFormula1().startsWith("ISNUMBER(SEARCH(\"x\","));
        assertTrue(values.getRule(2).getFormula1().startsWith("ISBLANK("));

        HSSFConditionalFormatting duplicates = formats.getConditionalFormattingAt(1);
        assertEquals("[A1:A10]", ranges(duplicates));
        // The duplicate rule counts matches of the current cell over the absolute form of its
        // range, and a count above 1 marks a duplicate.
        assertEquals("COUNTIF($A$1:$A$10,INDIRECT(ADDRESS(ROW(),COLUMN())))>1", duplicates.getRule(0).getFormula1());

        HSSFConditionalFormattingRule byFormula = formats.getConditionalFormattingAt(2).getRule(0);
        // The formula rule keeps its text without the equals sign, along with its italic font.
        assertEquals("$A1>3", byFormula.getFormula1());
        assertTrue(byFormula.getFontFormatting().isItalic());
        // The cell font and the rule share the palette slot of red.
        assertEquals(redIndex, byFormula.getFontFormatting().getFontColorIndex());
    }

    @Test
    void passwordEncryptsTheFile() throws IOException {
        ExcelFile file = new ExcelFile();
        file.getWorksheets().add("Secret").getCell("A1").setValue("hidden");

        // The encrypted bytes fail to open without a password and open with "pass".
        byte[] encrypted = save(file, "pass");
        assertThrows(EncryptedDocumentException.class, () -> read(encrypted, null));
        assertEquals("hidden", read(encrypted, "pass").getSheetAt(0).getRow(0).getCell(0).getStringCellValue());

        // The password does not stay set for the next save.
        assertEquals("Secret", read(save(file, null), null).getSheetName(0));
    }

    @Test
    void rulesAreBatchedByThreeOverEveryRangeAndClampedToTheGrid() throws IOException {
        ExcelFile file = new ExcelFile();
        ExcelWorksheet sheet = file.getWorksheets().add("Rules");
        ConditionalFormatRuleCollection rules = sheet.getConditionalFormatting();
        // Four rules with thresholds 0 to 3 over the same two-area range, then one rule over the
        // whole grid.
        for (int i = 0; i < 4; i++)
            rules.add("A1:B5 D1:D2", new ContainValueCondition(ContainValueOperator.GREATER_THAN, i));
        rules.add("A1:XFD1048576", new ContainCondition(ContainConditionType.ERRORS));

        HSSFSheetConditionalFormatting formats = read(save(file, null), null).getSheetAt(0).getSheetConditionalFormatting();
        // Rules over the same range go at most three to a block. The four rules become blocks of
        // three and one, and the whole-grid rule is a third block.
        assertEquals(3, formats.getNumConditionalFormattings());
        assertEquals("[A1:B5, D1:D2]", ranges(formats.getConditionalFormattingAt(0)));
        assertEquals(3, formats.getConditionalFormattingAt(0).getNumberOfRules());
        assertEquals("[A1:B5, D1:D2]", ranges(formats.getConditionalFormattingAt(1)));
        assertEquals("3", formats.getConditionalFormattingAt(1).getRule(0).getFormula1());
        // The .xls grid ends at IV65536, so XFD1048576 is clamped to it.
        assertEquals("[A1:IV65536]", ranges(formats.getConditionalFormattingAt(2)));
    }

    @Test
    void everyValueOperatorIsWritten() throws IOException {
        // Expected POI operator codes, in the order of ContainValueOperator's constants, matched
        // to them by index in the loop below.
        byte[] expected = {ComparisonOperator.BETWEEN, ComparisonOperator.NOT_BETWEEN, ComparisonOperator.EQUAL,
                ComparisonOperator.NOT_EQUAL, ComparisonOperator.GT, ComparisonOperator.LT, ComparisonOperator.GE, ComparisonOperator.LE};
        ExcelFile file = new ExcelFile();
        ConditionalFormatRuleCollection rules = file.getWorksheets().add("Operators").getConditionalFormatting();
        ContainValueOperator[] operators = ContainValueOperator.values();
        // Each operator gets its own cell, A1, A2 and so on, so each rule forms its own block. The
        // first value is 1.5 and the second a cell reference.
        for (int i = 0; i < operators.length; i++)
            rules.add("A" + (i + 1), new ContainValueCondition(operators[i], 1.5, "=$B$1"));

        HSSFSheetConditionalFormatting formats = read(save(file, null), null).getSheetAt(0).getSheetConditionalFormatting();
        // One block per operator.
        assertEquals(expected.length, formats.getNumConditionalFormattings());
        for (int i = 0; i < expected.length; i++) {
            HSSFConditionalFormattingRule rule = formats.getConditionalFormattingAt(i).getRule(0);
            assertEquals(expected[i], rule.getComparisonOperation(), operators[i].name());
            // The first value is written as the number text "1.5".
            assertEquals("1.5", rule.getFormula1());
            // Only the two range operators take the second value.
            assertEquals(i < 2 ? "$B$1" : null, rule.getFormula2(), operators[i].name());
        }
    }

    @Test
    void fullPaletteGivesTheNearestColour() throws IOException {
        // Custom slots run from 8 to 55: 48 colours, then the nearest one is reused.
        ExcelFile file = new ExcelFile();
        ExcelWorksheet sheet = file.getWorksheets().add("Palette");
        // 49 distinct greys in steps of 5, from 0 to 240, which is one more than the 48 custom
        // slots.
        for (int i = 0; i < 49; i++)
            sheet.getCell(i, 0).getStyle().setFillColor(SpreadsheetColor.fromArgb(i * 5, i * 5, i * 5));

        HSSFWorkbook workbook = read(save(file, null), null);
        HSSFSheet written = workbook.getSheetAt(0);
        // The first grey, 0, takes slot 8, and the 48th (row 47, value 235) takes slot 55.
        assertEquals(8, written.getRow(0).getCell(0).getCellStyle().getFillForegroundColor());
        assertEquals(55, written.getRow(47).getCell(0).getCellStyle().getFillForegroundColor());
        // The 49th grey, 240, finds no free slot and reuses slot 55, whose 235 is the closest
        // colour.
        assertEquals(55, written.getRow(48).getCell(0).getCellStyle().getFillForegroundColor());
        // Slot 55 still holds 235, so the extra colour did not overwrite it.
        assertEquals("[235, 235, 235]", rgb(workbook, (short) 55));
    }
}
