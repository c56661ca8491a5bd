/*
 * Copies the spreadsheet model into an HSSF workbook in two passes: fill first creates every sheet
 * by name, then, for each sheet in turn, writes its cells and runs a ConditionalFormatWriter over
 * it with the same workbook helper. Each written cell gets its formula, then its value, then a
 * cell style. Styles and fonts are found through value keys in two maps, so equal formatting
 * reuses one HSSF object. Cell fills and font colours are resolved through the one palette the
 * helper holds.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.CellStyle;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelCellCollection;
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelFont;
import com.miretia.spreadsheet.ExcelRow;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.HorizontalAlignmentStyle;
import com.miretia.spreadsheet.SpreadsheetColor;

import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaError;
import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Fills an HSSF workbook from the file: sheets, cell values, formulas, styles and conditional
 * formats.
 */
final class XlsWorkbookFiller {

    // Used for a date whose cell has the General format; the first when it has no time of day.
    private static final String DATE_FORMAT = "m/d/yy";
    private static final String DATE_TIME_FORMAT = "m/d/yy h:mm";

    /**
     * One helper for the whole save, shared with every sheet's conditional format writer, so cell
     * styles and rules draw on the same palette.
     */
    private final XlsWorkbookHelper helper;
    // The .xls format holds about 4000 cell styles, so equal styles share one.
    private final Map<StyleKey, HSSFCellStyle> styles = new HashMap<>();
    /**
     * Fonts are shared the same way, and a style key's font key picks the entry.
     */
    private final Map<FontKey, HSSFFont> fonts = new HashMap<>();
    // An empty cell with the normal style is left out.
    private final StyleKey normalStyle;

    private XlsWorkbookFiller(ExcelFile file, HSSFWorkbook workbook) {
        this.helper = new XlsWorkbookHelper(workbook);
        // The null value keeps the normal style's number format as it is, so this key equals the
        // key of any non-date cell that uses the normal style.
        this.normalStyle = styleKey(file.getStyles().getNormal(), null);
    }

    static void fill(ExcelFile file, HSSFWorkbook workbook, XlsSaveSettings settings) {
        XlsWorkbookFiller filler = new XlsWorkbookFiller(file, workbook);

        // Every sheet exists before any formula is parsed, so references to later sheets resolve.
        for (ExcelWorksheet worksheet : file.getWorksheets())
            workbook.createSheet(worksheet.getName());

        // The sheets were created in this same order, so the running index pairs each model sheet
        // with its HSSF sheet.
        int sheetIndex = 0;
        for (ExcelWorksheet worksheet : file.getWorksheets()) {
            HSSFSheet sheet = workbook.getSheetAt(sheetIndex++);
            filler.writeCells(worksheet, sheet);
            // Conditional formats are written after the sheet's cells, once the sheet is filled.
            new ConditionalFormatWriter(worksheet, sheet, new XlsSheetHelper(filler.helper)).apply();
        }
    }

    private void writeCells(ExcelWorksheet worksheet, HSSFSheet sheet) {
        for (ExcelRow row : worksheet.getRows()) {
            ExcelCellCollection cells = row.getAllocatedCells();
            // The HSSF row is made only when its first cell is written, so a row whose cells are
            // all skipped leaves no row in the file.
            HSSFRow hssfRow = null;
            // The allocated cells are indexed by column.
            for (int i = 0; i < cells.size(); i++) {
                ExcelCell cell = cells.get(i);
                Object value = cell.getValue();
                String formula = cell.getFormula();
                // The key depends on the value because a date in a General cell takes a date
                // format, so the same style can give two keys.
                StyleKey style = styleKey(cell.getStyle(), value);
                // Skipped only when all three hold: no value, no formula and exactly the normal
                // style; a styled empty cell is still written.
                if (value == null && formula == null && style.equals(normalStyle))
                    continue;

                if (hssfRow == null)
                    hssfRow = sheet.createRow(row.getIndex());
                // The HSSF column is the index in the allocated list.
                HSSFCell hssfCell = hssfRow.createCell(i);

                // A formula cell keeps its last calculated value as the cached result.
                if (formula != null)
                    hssfCell.setCellFormula(XlsFormulaText.stripLeadingEquals(formula));
                if (value != null)
                    writeValue(hssfCell, value);

                // The style is set on every written cell, including empty ones, after the value so
                // nothing later replaces it.
                hssfCell.setCellStyle(findOrCreateStyle(style));
            }
        }
    }

    /**
     * The checks run in order: any Number goes in as a double (an Integer 3 becomes 3.0), a
     * LocalDateTime as its serial day number, text equal to an error code as that error, and
     * anything else as its toString text.
     */
    private static void writeValue(HSSFCell cell, Object value) {
        if (value instanceof Number)
            cell.setCellValue(((Number) value).doubleValue());
        else if (value instanceof Boolean)
            cell.setCellValue((Boolean) value);
        else if (value instanceof LocalDateTime)
            cell.setCellValue(DateUtil.getExcelDate((LocalDateTime) value));
        else if (toError(value.toString()) != null)
            cell.setCellErrorValue(toError(value.toString()));
        else
            cell.setCellValue(value.toString());
    }

    // Errors are held as their text, e.g. "#DIV/0!".
    private static FormulaError toError(String text) {
        // The match is exact and case-sensitive, so "#div/0!" stays plain text; codes whose text
        // does not begin with "#" never match.
        for (FormulaError error : FormulaError.values())
            if (error.getString().startsWith("#") && error.getString().equals(text))
                return error;
        return null;
    }

    /**
     * Only a LocalDateTime with a General format is changed: at midnight it gets m/d/yy, and at
     * 9:30 it gets m/d/yy h:mm; any other format is kept.
     */
    private static StyleKey styleKey(CellStyle style, Object value) {
        ExcelFont font = style.getFont();
        FontKey fontKey = new FontKey(font.getName(), font.getSize(), font.isBold(), font.isItalic(), argbOf(font.getColor()));

        String numberFormat = style.getNumberFormat();
        if (value instanceof LocalDateTime && isGeneral(numberFormat))
            numberFormat = ((LocalDateTime) value).toLocalTime().equals(LocalTime.MIDNIGHT) ? DATE_FORMAT : DATE_TIME_FORMAT;

        return new StyleKey(fontKey, argbOf(style.getFillColor()), style.getHorizontalAlignment(), style.isWrapText(), numberFormat);
    }

    /**
     * Cache lookup first; a new HSSF style is built only for a key not seen before in this save.
     */
    private HSSFCellStyle findOrCreateStyle(StyleKey key) {
        HSSFCellStyle cellStyle = styles.get(key);
        if (cellStyle != null)
            return cellStyle;

        HSSFWorkbook workbook = helper.getWorkbook();
        cellStyle = workbook.createCellStyle();
        cellStyle.setFont(findOrCreateFont(key.font()));
        if (key.fillColor() != null) {
            // A cell fill uses the foreground colour with a solid pattern, unlike a rule's fill,
            // which sets the background.
            cellStyle.setFillForegroundColor(helper.getPalette().findOrAddColor(key.fillColor()).getIndex());
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        }
        // Every alignment of the model has a POI constant of the same name.
        cellStyle.setAlignment(HorizontalAlignment.valueOf(key.alignment().name()));
        cellStyle.setWrapText(key.wrapText());
        // A General format is left unset, so the style keeps the workbook's default format.
        if (!isGeneral(key.numberFormat()))
            cellStyle.setDataFormat(workbook.createDataFormat().getFormat(key.numberFormat()));

        // Stored under its key, so the next cell with equal formatting gets this same object.
        styles.put(key, cellStyle);
        return cellStyle;
    }

    private HSSFFont findOrCreateFont(FontKey key) {
        HSSFFont font = fonts.get(key);
        if (font != null)
            return font;

        font = helper.getWorkbook().createFont();
        font.setFontName(key.name());
        // The size is whole points; the cast to short is what POI takes for height in points.
        font.setFontHeightInPoints((short) key.size());
        font.setBold(key.bold());
        font.setItalic(key.italic());
        // Without a colour the font keeps the automatic one; palette slots from 8 on are custom.
        if (key.color() != null)
            font.setColor(helper.getPalette().findOrAddColor(key.color()).getIndex());

        // Stored under its key, so every style with an equal font key shares this font.
        fonts.put(key, font);
        return font;
    }

    /**
     * An empty colour becomes null, which both keys and the builders read as no colour set.
     */
    private static Integer argbOf(SpreadsheetColor color) {
        return color.isEmpty() ? null : color.getArgb();
    }

    private static boolean isGeneral(String numberFormat) {
        // Case is ignored, so "general" counts too; a null format is not General.
        return "General".equalsIgnoreCase(numberFormat);
    }

    /**
     * A record, so two fonts with equal fields are one map key.
     */
    private record FontKey(String name, int size, boolean bold, boolean italic, Integer color) {
    }

    /**
     * Equal records map to one HSSF style; any difference, even in number format text, gives a
     * separate style.
     */
    private record StyleKey(FontKey font, Integer fillColor, HorizontalAlignmentStyle alignment, boolean wrapText, String numberFormat) {
    }
}
