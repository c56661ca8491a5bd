/*
 * Checks formula results by writing a formula into one cell, calculating the sheet and reading the
 * value back. The first test builds fixtures for other sheets, a named range, a table and dates.
 * The other tests cover operator precedence, text functions, case-blind comparison, error
 * propagation, parse failures and circular references. Parse failures come out as exceptions from
 * calculate, while runtime errors come back as error text such as "#DIV/0!".
 */
package com.miretia.spreadsheet.calculationengine;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import org.junit.jupiter.api.Test;

import java.time.LocalDateTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FormulaCalculationTest {

    /**
     * JUnit creates a new instance for each test, so every test starts from an empty workbook with
     * one sheet named Data.
     */
    private final ExcelFile file = new ExcelFile();
    private final ExcelWorksheet sheet = file.getWorksheets().add("Data");

    /**
     * Z1 lies outside every cell the tests fill, so the scratch formula never overwrites test
     * data; the whole sheet is recalculated on each call.
     */
    private Object calculate(String formula) {
        sheet.getCell("Z1").setFormula(formula);
        sheet.calculate();
        return sheet.getCell("Z1").getValue();
    }

    /**
     * The result is cast to Double, so this fits only formulas with a numeric result; text,
     * booleans or error text would fail the cast.
     */
    private double number(String formula) {
        return (Double) calculate(formula);
    }

    @Test
    void calculatesFunctionsReferencesNamesAndErrors() {
        for (int i = 1; i <= 4; i++)
            sheet.getCell("A" + i).setValue(i);
        file.getWorksheets().add("Sheet2").getCell("B1").setValue(10);
        // The zero-based corners (0,0) to (2,0) cover A1:A3, so AVERAGE over Prices is (1+2+3)/3 =
        // 2.
        sheet.addNamedRange("Prices", sheet.getCells().getSubrangeAbsolute(0, 0, 2, 0));
        sheet.getCell("C1").setValue(LocalDateTime.of(2023, 1, 1, 0, 0));
        sheet.getCell("C2").setValue(LocalDateTime.of(2024, 1, 1, 0, 0));

        // Rate 0.1 over 2 periods gives 100*0.1/(1-1.1^-2) = 57.619...; with rate 0 the payment is
        // -(pv+fv)/n, here -(100+20)/4 = -30.
        assertEquals(-57.6190476, number("=PMT(0.1,2,100)"), 1e-7);
        assertEquals(-30.0, number("=PMT(0,4,100,20)"));
        assertEquals(-25.0, number("=PPMT(0,1,4,100)"));
        assertEquals(-140.0, number("=FV(0,4,10,100)"));
        assertEquals(0.9999683288, number("=NORMSDIST(4)"), 1e-10);
        assertEquals(3.16712e-5, number("=NORMSDIST(-4)"), 1e-10);
        assertEquals(0.0, number("=STDEVP(0.1,0.1,0.1)"));
        assertEquals(12.0, number("=A1*2+Sheet2!B1"));
        assertEquals(2.0, number("=AVERAGE(A1:A3)"));
        assertEquals(2.0, number("=average(Prices)"));
        sheet.getCell("D1").setValue("Qty");
        for (int i = 2; i <= 4; i++)
            sheet.getCell("D" + i).setValue(i + 3);
        // With headers, D1 names the column Qty and D2:D4 hold 5, 6 and 7. In B3, T[@Qty] reads
        // the same row, D3 = 6, and COUNT(T[Qty]) counts the 3 data rows, so the result is 6*2+3 =
        // 15.
        sheet.addTable("T", "D1:D4", true);
        sheet.getCell("B3").setFormula("=T[@Qty]*2+COUNT(T[Qty])");
        sheet.calculate();
        assertEquals(15.0, sheet.getCell("B3").getValue());
        assertEquals("div", calculate("=IF(ISERROR(1/0),\"div\",\"ok\")"));
        assertEquals("#DIV/0!", calculate("=1/0"));
        assertEquals("#NAME?", calculate("=FOO(1)"));
        assertEquals("#NAME?", calculate("=NoSuchName+1"));
        assertEquals("#N/A", calculate("=NA()"));
        assertEquals("A3", calculate("=CONCATENATE(UPPER(\"a\"),LEN(\"abc\"))"));
        assertEquals(0.1306624, number("=IRR({-100,60,60})"), 1e-6);
        // From 2023-01-01 to 2024-01-01 is 365 days, and 1000 grows to 1100 over it, a rate of
        // 0.1.
        assertEquals(0.1, number("=XIRR({-1000,1100},C1:C2)"), 1e-9);
        assertEquals(2.0, number("=_xlfn.RANK.EQ(3,A1:A4)"));
        // A space intersects ranges: A1:A3 and A3:B4 share only A3, which holds 3, while A1 and B2
        // share nothing, giving #NULL!.
        assertEquals(3.0, number("=AVERAGE(A1:A3 A3:B4)"));
        assertEquals("#NULL!", calculate("=A1 B2"));
        assertEquals(true, calculate("=AND(TRUE,NOT(FALSE))"));
        assertEquals("1,234.50", calculate("=TEXT(1234.5,\"#,##0.00\")"));
    }

    @Test
    void appliesPrecedenceAndParentheses() {
        assertEquals(7.0, number("=1+2*3"));
        assertEquals(9.0, number("=(1+2)*3"));
        // Negation binds before ^, so -2^2 is (-2)^2 = 4, and ^ groups from the left, so 2^3^2 is
        // 8^2 = 64.
        assertEquals(4.0, number("=-2^2"));
        assertEquals(64.0, number("=2^3^2"));
        assertEquals(5.0, number("=10-2-3"));
        assertEquals(1.0, number("=50%*2"));
        // & ranks below +, so 1+2 becomes 3 before the join; = ranks lowest, so 1+1=2 is true.
        assertEquals("3x", calculate("=1+2&\"x\""));
        assertEquals(true, calculate("=1+1=2"));
    }

    @Test
    void substitutesNthMatchAndJoinsKeptValues() {
        assertEquals("aXb", calculate("=SUBSTITUTE(\"aXa\",\"a\",\"b\",2)"));
        assertEquals("a,b", calculate("=TEXTJOIN(\",\",TRUE,\"\",\"a\",\"b\")"));
        assertEquals("", calculate("=TEXTJOIN(\",\",TRUE,\"\")"));
    }

    @Test
    void comparesTextIgnoringCase() {
        assertEquals(true, calculate("=\"abc\"=\"ABC\""));
        assertEquals(true, calculate("=\"a\"<\"B\""));
        // A number sorts before any text, so 9 < "1" is true even though 9 > 1.
        assertEquals(true, calculate("=9<\"1\""));
    }

    @Test
    void errorInArgumentPropagates() {
        // A1 holds an error that passes through A1+1 and through LEN, and only IFERROR and the IS
        // functions catch it.
        sheet.getCell("A1").setFormula("=NA()");
        assertEquals("#N/A", calculate("=A1+1"));
        assertEquals("#DIV/0!", calculate("=LEN(1/0)"));
        assertEquals("#VALUE!", calculate("=\"x\"*2"));
        assertEquals(5.0, number("=IFERROR(A1,5)"));
        assertEquals(true, calculate("=ISNA(A1)"));
        assertEquals(true, calculate("=ISNONTEXT(A1)"));
        // A start of 0 and a negative length are both out of range and give #VALUE!.
        assertEquals("#VALUE!", calculate("=REPLACE(\"abc\",0,1,\"x\")"));
        assertEquals("#VALUE!", calculate("=REPLACE(\"abcdef\",2,-1,\"x\")"));
    }

    @Test
    void rejectsWrongArgumentCountsAndBadSyntax() {
        // Wrong argument counts and bad syntax throw from calculate instead of giving error text;
        // the formula is the assertion message, so a failing case names itself.
        for (String formula : new String[] { "=LEN()", "=NOT(1,2)", "=1+", "=(1", "=\"a" }) {
            sheet.getCell("Z1").setFormula(formula);
            assertThrows(SpreadsheetParserException.class, sheet::calculate, formula);
        }
    }

    @Test
    void reportsCircularReference() {
        // A1 and B1 depend on each other and C1 on itself; every cell in such a cycle gets #REF!.
        sheet.getCell("A1").setFormula("=B1+1");
        sheet.getCell("B1").setFormula("=A1+1");
        sheet.getCell("C1").setFormula("=C1");
        sheet.calculate();
        assertEquals("#REF!", sheet.getCell("A1").getValue());
        assertEquals("#REF!", sheet.getCell("B1").getValue());
        assertEquals("#REF!", sheet.getCell("C1").getValue());
    }
}
