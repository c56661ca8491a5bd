package com.miretia.spreadsheet.internal.calculationengine;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FormulaEngine;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.ExcelWorksheet;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;
import com.miretia.spreadsheet.internal.zzax;

import java.time.LocalDateTime;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Spreadsheet evaluation context: the cell being calculated and the id of the calculation pass.
 * One context serves one run; cells computed on the way are pointed at in turn.
 */
public class SpreadsheetEvaluationContext extends EvaluationContext {

    private static final FormulaEngine ENGINE = new FormulaEngine(Locale.ROOT);
    private static final AtomicLong PASS_IDS = new AtomicLong();

    private final long passId;
    private ExcelCell cell;
    private ExcelCell formulaCell;

    public SpreadsheetEvaluationContext(ExcelCell cell) {
        this.cell = cell;
        this.formulaCell = cell;
        this.passId = PASS_IDS.incrementAndGet();
    }

    public void setCell(ExcelCell cell) {
        this.cell = cell;
    }

    public void setFormulaCell(ExcelCell cell) {
        this.formulaCell = cell;
    }

    /**
     * The cell being calculated.
     */
    public ExcelCell getCell() {
        return cell;
    }

    /**
     * The cell whose formula is being calculated.
     */
    public ExcelCell getFormulaCell() {
        return formulaCell;
    }

    /**
     * Pass id, never 0 (a formula with id 0 is not calculated yet).
     */
    public long getPassId() {
        return passId;
    }

    /**
     * Iteration number. Iterative calculation is not offered, so it stays 0 and references
     * always calculate the cells they read.
     */
    public int getIteration() {
        return 0;
    }

    /**
     * Whether results are computed without being stored; a calculation run stores them.
     */
    public boolean isDryRun() {
        return false;
    }

    /**
     * Largest change that counts as converged between iterations.
     */
    public double getMaxChange() {
        return 0.001;
    }

    /**
     * Re-entry into a cell whose formula is still running: a circular reference. Every cell on
     * the loop stores #REF!.
     */
    public void reportCircularReference(ExcelCell cell) {
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE,
                "Circular reference in cell '" + cell.getWorksheet().getName() + "'!" + cell.getName() + ".");
    }

    /**
     * A cell converged during iteration. Without iterative calculation there is nothing to record.
     */
    public void markConverged(ExcelCell cell) {
    }

    @Override
    public FormulaEngine getEngine() {
        return ENGINE;
    }

    @Override
    public double toSerialNumber(LocalDateTime value) {
        return zzax.toSerial(value, is1904DateSystem());
    }

    @Override
    public LocalDateTime toDateTime(double serial) {
        return zzax.fromSerial(serial, is1904DateSystem());
    }

    private boolean is1904DateSystem() {
        return cell.getWorksheet().getParent().isUse1904DateSystem();
    }

    /**
     * Resolves a cell, range, name or table reference against the sheet of the cell being
     * calculated; null when the text is none of these. A word that names no sheet and resolves
     * to nothing is an unknown name; with a sheet it stays a reference, whose value is an error.
     */
    @Override
    public Expression parseReference(String text) {
        ExcelWorksheet sheet = cell.getWorksheet();
        ExcelReference reference = ExcelReference.parse(sheet.getParent(), text, sheet);
        if (reference.getType() == ExcelReferenceType.CONSTANT && text.indexOf('!') < 0)
            return null;
        return new ReferenceExpression(reference);
    }
}
