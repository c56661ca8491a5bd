package com.miretia.spreadsheet;

import com.miretia.spreadsheet.internal.CellFormula;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;
import com.miretia.spreadsheet.internal.zzc.RichText;

public final class ExcelCell extends AbstractRange {

    private final ExcelRow row;
    private int columnIndex;
    // A value of any type; rich text is kept as RichText.
    private Object value;
    private CellFormula formula;
    private CellStyle style;

    ExcelCell(ExcelRow row, int columnIndex) {
        super(row.getWorksheet());
        this.row = row;
        this.columnIndex = columnIndex;
    }

    /**
     * A copy of the source cell in the given row, which may be on another sheet.
     */
    ExcelCell(ExcelRow row, ExcelCell source) {
        this(row, source.columnIndex);
        value = source.value;
        if (source.formula != null)
            formula = source.formula.copy(row.getWorksheet());
        if (source.style != null)
            style = new CellStyle(source.style);
    }

    /**
     * The cell at the column of the row, allocated if needed.
     */
    static ExcelCell getOrAllocate(ExcelRow row, int columnIndex) {
        return row.getAllocatedCells().get(columnIndex);
    }

    public ExcelWorksheet getWorksheet() {
        return getSheet();
    }

    public ExcelRow getRow() {
        return row;
    }

    public ExcelColumn getColumn() {
        return getWorksheet().getColumns().get(columnIndex);
    }

    void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    @Override
    public String getName() {
        return ExcelColumnCollection.columnIndexToName(columnIndex) + (row.getIndex() + 1);
    }

    /**
     * The formula's last calculated value when the cell has a formula; rich text reads as its
     * plain text.
     */
    public Object getValue() {
        if (formula != null)
            return formula.getValue();
        return value instanceof RichText ? value.toString() : value;
    }

    /**
     * Sets the value and drops the formula.
     */
    public void setValue(Object value) {
        this.value = value;
        this.formula = null;
    }

    Object getRawValue() {
        return value;
    }

    /**
     * The formula text, with its leading "=", or null.
     */
    public String getFormula() {
        return formula != null ? formula.getFormula() : null;
    }

    /**
     * The formula is parsed and calculated on the next calculate(); null removes it.
     */
    public void setFormula(String text) {
        formula = text != null ? new CellFormula(getWorksheet(), text) : null;
    }

    public CellFormula getCellFormula() {
        return formula;
    }

    /**
     * The value without calculating.
     */
    public Object getValueWithoutCalculating() {
        return getValue();
    }

    /**
     * Calculates the formula, if any, within the context's run and returns the value. The context
     * points at this cell while the formula runs and at its previous cells afterwards.
     */
    public Object calculate(SpreadsheetEvaluationContext context, boolean throwOnError) {
        if (formula == null)
            return getValue();

        ExcelCell previousCell = context.getCell();
        ExcelCell previousFormulaCell = context.getFormulaCell();
        context.setCell(this);
        context.setFormulaCell(this);
        try {
            formula.calculate(context, throwOnError);
        } finally {
            context.setCell(previousCell);
            context.setFormulaCell(previousFormulaCell);
        }
        return formula.getValue();
    }

    /**
     * The cell as a 1x1 range.
     */
    public CellRange asRange() {
        return CellRange.create(getWorksheet(), row.getIndex(), columnIndex, row.getIndex(), columnIndex);
    }

    /**
     * Always null: the model has no operation that merges cells.
     */
    public CellRange getMergedRange() {
        return null;
    }

    public CellStyle getStyle() {
        if (style == null)
            style = new CellStyle(getWorksheet().getParent());
        return style;
    }
}
