/*
 * Fills two worksheets, one with a yearly rate and one with loan inputs and formulas that read
 * that rate from the other sheet. It then calculates the loan sheet, prints the computed rows and
 * writes the workbook as .xls to the path given as the first argument, or to QuickStart.xls.
 */
import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.XlsSaveOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Builds a small workbook with formulas, calculates it, formats a value and saves an .xls file. */
public class QuickStart {

    public static void main(String[] args) throws Exception {
        ExcelFile workbook = new ExcelFile();
        ExcelWorksheet rates = workbook.getWorksheets().add("Rates");
        ExcelWorksheet loan = workbook.getWorksheets().add("Loan");

        rates.getCell("A1").setValue("Yearly rate");
        rates.getCell("B1").setValue(0.05);

        loan.getCell("A1").setValue("Amount");
        loan.getCell("B1").setValue(12000);
        loan.getCell("A2").setValue("Months");
        loan.getCell("B2").setValue(24);
        loan.getCell("A3").setValue("Payment");
        // The rate lives on the other sheet, so it is named with the Rates! prefix. It is divided
        // by 12 to match the month count in B2, and the amount is negated so the payment comes out
        // positive.
        loan.getCell("B3").setFormula("=PMT(Rates!B1/12,B2,-B1)");
        loan.getCell("A4").setValue("Total");
        loan.getCell("B4").setFormula("=B3*B2");
        loan.getCell("A5").setValue("Label");
        loan.getCell("B5").setFormula("=CONCATENATE(UPPER(\"total: \"),TEXT(B4,\"#,##0.00\"))");

        // The loop below reads the results of the formula cells after this call.
        loan.calculate();

        // Here rows and columns are zero-based: rows 2 to 4 are A3:B5 (Payment, Total, Label),
        // with column 0 the label and column 1 the value.
        for (int row = 2; row < 5; row++)
            System.out.println(loan.getCell(row, 0).getValue() + ": " + loan.getCell(row, 1).getValue());

        File file = new File(args.length > 0 ? args[0] : "QuickStart.xls");
        try (OutputStream out = new FileOutputStream(file)) {
            workbook.save(out, new XlsSaveOptions());
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
