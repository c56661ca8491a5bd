/*
 * Checks that renaming a sheet rewrites every sheet-qualified reference in formulas on all sheets
 * and in chart series. The new name is quoted where needed, and the formulas still calculate
 * afterwards. Copying a sheet must redirect only references to the source sheet. Values, styles
 * and sheet-scoped named ranges follow the copy.
 */
package com.miretia.spreadsheet.calculationengine;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.charts.ChartSeries;
import com.miretia.spreadsheet.charts.ExcelChart;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SheetReferencesTest {

    private final ExcelFile file = new ExcelFile();
    private final ExcelWorksheet data = file.getWorksheets().add("Data");
    private final ExcelWorksheet other = file.getWorksheets().add("Other");

    @Test
    void renameRewritesFormulasAndChartsOnEverySheet() {
        data.getCell("A1").setValue(4);
        data.getCell("A2").setFormula("=A1*2");
        // Only the qualified end Data!A2 names the sheet, so only it is rewritten; the unqualified
        // A1 refers to the formula's own sheet and stays as it is.
        data.getCell("A3").setFormula("=COUNT(A1:Data!A2)");
        other.getCell("A1").setFormula("=Data!A1+1");
        other.getCell("A2").setFormula("=(Data!A1+1)*2&\"x\"");
        // This formula holds an intersection of two qualified ranges and an empty last argument,
        // which must both come through the rewrite with only the sheet name changed.
        other.getCell("A3").setFormula("=IF(A1>1,AVERAGE(Data!A1:A2 Data!A2),)");
        ExcelChart chart = other.getCharts().add();
        ChartSeries series = chart.getSeries().add("=Data!B1", "Data!B1:B3");

        // The space in the new name forces quotes, as in 'My Data'!A1.
        data.setName("My Data");

        assertEquals("=A1*2", data.getCell("A2").getFormula());
        assertEquals("=COUNT(A1:'My Data'!A2)", data.getCell("A3").getFormula());
        assertEquals("='My Data'!A1+1", other.getCell("A1").getFormula());
        assertEquals("=('My Data'!A1+1)*2&\"x\"", other.getCell("A2").getFormula());
        assertEquals("=IF(A1>1,AVERAGE('My Data'!A1:A2 'My Data'!A2),)", other.getCell("A3").getFormula());
        assertEquals("='My Data'!B1", series.getName());
        assertEquals("'My Data'!B1:B3", series.getValuesReference());

        // The rewritten references still resolve: Data A1 is 4, so 4+1 = 5, and (4+1)*2 joined
        // with x is "10x".
        other.calculate();
        assertEquals(5.0, other.getCell("A1").getValue());
        assertEquals("10x", other.getCell("A2").getValue());

        // A change of case only keeps the formulas; another sheet's name is refused in any case.
        data.setName("MY DATA");
        assertEquals("MY DATA", data.getName());
        assertEquals("='My Data'!A1+1", other.getCell("A1").getFormula());
        assertThrows(IllegalArgumentException.class, () -> data.setName("OTHER"));

        // A name that starts with a digit is left unquoted and still parses.
        data.setName("2024");
        assertEquals("=2024!A1+1", other.getCell("A1").getFormula());
        data.setName("Final");
        assertEquals("=Final!A1+1", other.getCell("A1").getFormula());
        // Data A1 is now 6, so Other A1 becomes 7 through a reference that has been renamed twice.
        data.getCell("A1").setValue(6);
        other.calculate();
        assertEquals(7.0, other.getCell("A1").getValue());
    }

    @Test
    void renameQuotesApostrophes() {
        other.getCell("A1").setFormula("=Data!A1");
        data.setName("It's");
        // An apostrophe in the name is doubled inside the quotes.
        assertEquals("='It''s'!A1", other.getCell("A1").getFormula());
        data.getCell("A1").setValue("v");
        other.calculate();
        assertEquals("v", other.getCell("A1").getValue());
    }

    @Test
    void copyRedirectsOnlyReferencesToTheSourceSheet() {
        data.getCell("A1").setValue(1);
        data.getCell("B1").setValue(2);
        data.getCell("B1").getStyle().getFont().setBold(true);
        // C1 mixes an unqualified reference and a sheet-qualified reference to its own sheet; C2
        // points at another sheet.
        data.getCell("C1").setFormula("=A1+Data!B1");
        data.getCell("C2").setFormula("=Other!A1*2");
        other.getCell("A1").setValue(3);
        data.addNamedRange("Local", data.getCells().getSubrangeAbsolute(0, 0, 0, 1));

        // In the copy, Data!B1 becomes Copy!B1 while Other!A1 stays, and the source keeps its
        // formulas.
        ExcelWorksheet copy = file.getWorksheets().addCopy("Copy", data);
        copy.getCell("B1").setValue(20);
        copy.calculate();
        data.calculate();

        assertEquals("=A1+Copy!B1", copy.getCell("C1").getFormula());
        assertEquals("=Other!A1*2", copy.getCell("C2").getFormula());
        assertEquals("=A1+Data!B1", data.getCell("C1").getFormula());
        // Copy C1 is 1 + 20 = 21 because B1 was changed in the copy; Data C1 is still 1 + 2 = 3;
        // Copy C2 is 3*2 = 6.
        assertEquals(21.0, copy.getCell("C1").getValue());
        assertEquals(3.0, data.getCell("C1").getValue());
        assertEquals(6.0, copy.getCell("C2").getValue());
        assertTrue(copy.getCell("B1").getStyle().getFont().isBold());
        // The value keeps the Integer it was set as, so the int 1 compares equal.
        assertEquals(1, copy.getCell("A1").getValue());
        // The sheet-scoped name Local is copied along with the sheet, and its range now lies on
        // the copy.
        assertEquals(copy, copy.getNamedRange("Local").getRange().get(0).getWorksheet());
    }
}
