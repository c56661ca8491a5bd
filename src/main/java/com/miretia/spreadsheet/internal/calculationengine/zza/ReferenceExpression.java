/*
 * Wraps a non-null ExcelReference so a formula can read cells, ranges, defined names and table
 * references. evaluate flattens the target into a list of cell values through collectValues. It
 * then returns null, the lone value or the whole list, depending on how many values came back. For
 * table references, the scalar conversions reduce the data range to one cell through getValue,
 * chosen by the row of the cell being calculated. Wherever values are read, a positive iteration
 * count in the context reads stored values instead of calculating cells.
 */
package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.ValueConverter;
import com.miretia.internal.core.collections.Lists;
import com.miretia.internal.core.collections.ReadOnlyList;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.DefinedName;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.ExcelReference;
import com.miretia.spreadsheet.internal.excelreference.TableReference;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

public final class ReferenceExpression extends Expression {

    /**
     * Assigned only by the constructor through the private setter, after a null check, so other
     * methods use it without checking for null.
     */
    private ExcelReference reference;

    public ExcelReference getReference() {
        return reference;
    }

    private void setReference(final ExcelReference reference) {
        this.reference = reference;
    }

    public ReferenceExpression(final ExcelReference reference) {
        if (reference == null) {
            throw new NullPointerException("reference");
        }
        setReference(reference);
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.REFERENCE;
    }

    /**
     * Returns true for any cell range, or for a defined name with more than one reference. Returns
     * false for a constant or a single cell.
     */
    public boolean isMultiCell() {
        return isMultiCell(this.getReference());
    }

    // Write this expression to the string builder.
    @Override
    public void appendFormula(final StringBuilder stringBuilder, final boolean isRightOperand, final boolean isFirstWord, final EvaluationContext context) {
        if (isRightOperand && isFirstWord) {
            stringBuilder.append(' ');
        }
        stringBuilder.append(this.getReference().toString());
    }

    @Override
    public Object evaluate(final EvaluationContext context) {
        final List<Object> values = new ArrayList<Object>();
        // The context is cast to SpreadsheetEvaluationContext, so evaluation needs the spreadsheet
        // context rather than any EvaluationContext.
        collectValues(this.getReference(), values, (SpreadsheetEvaluationContext) context);

        // A single value is unwrapped, so a one-cell reference evaluates to that value while a
        // three-cell range gives a three-element list; zero collected values give null.
        switch (values.size()) {
            case 0:
                return null;
            case 1:
                return values.get(0);
            default:
                return values;
        }
    }

    @Override
    public Expression simplify(final EvaluationContext context) {
        return this;
    }

    @Override
    public Iterable<Expression> getChildren() {
        return Lists.newList();
    }

    public ReadOnlyList<ExcelCell> getCells() {
        // Cells are listed without calculating them, and overlapping references inside a defined
        // name contribute their shared cells once per reference.
        final List<ExcelCell> cells = new ArrayList<ExcelCell>();
        collectCells(this.getReference(), cells);
        return new ReadOnlyList<ExcelCell>(cells);
    }

    public CellRange getRange(final SpreadsheetEvaluationContext context) {
        return resolveRange(this.getReference(), context);
    }

    @Override
    public boolean evaluateToBoolean(final EvaluationContext context) {
        // Only table references take this path, where getValue reduces the data range to one value
        // before converting. Other references fall back to the base Expression conversion.
        if (this.getReference().getType() == ExcelReferenceType.TABLE) {
            return ValueConverter.toBoolean(
                    getValue(((TableReference) this.getReference()).getDataRange(), (SpreadsheetEvaluationContext) context), context
            );
        }
        return super.evaluateToBoolean(context);
    }

    @Override
    public double evaluateToDouble(final EvaluationContext context) {
        // Same table handling as evaluateToBoolean, but the selected cell value is converted to a
        // double.
        if (this.getReference().getType() == ExcelReferenceType.TABLE) {
            return ValueConverter.toDouble(
                    getValue(((TableReference) this.getReference()).getDataRange(), (SpreadsheetEvaluationContext) context), context
            );
        }
        return super.evaluateToDouble(context);
    }

    @Override
    public LocalDateTime evaluateToDateTime(final EvaluationContext context) {
        if (this.getReference().getType() == ExcelReferenceType.TABLE) {
            return ValueConverter.toDateTime(
                    getValue(((TableReference) this.getReference()).getDataRange(), (SpreadsheetEvaluationContext) context), context
            );
        }
        return super.evaluateToDateTime(context);
    }

    @Override
    public String evaluateToText(final EvaluationContext context) {
        if (this.getReference().getType() == ExcelReferenceType.TABLE) {
            return ValueConverter.toText(
                    getValue(((TableReference) this.getReference()).getDataRange(), (SpreadsheetEvaluationContext) context), context
            );
        }
        return super.evaluateToText(context);
    }

    private static CellRange getRowSubrange(final CellRange dataRange, final ExcelCell sourceCell) {
        // The source row must lie within the inclusive row bounds of the data range; for data rows
        // 5 to 9, a source cell on row 10 raises a VALUE error.
        if (sourceCell.getRow().getIndex() > dataRange.getLastRowIndex() || sourceCell.getRow().getIndex() < dataRange.getFirstRowIndex()) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source cell is out of table's data range.");
        }

        // Keeps every column of the data range but only the source row; row 7 over columns 2 to 4
        // gives the subrange from (7,2) to (7,4).
        return dataRange.getSubrangeAbsolute(sourceCell.getRow().getIndex(), dataRange.getFirstColumnIndex(), sourceCell.getRow().getIndex(), dataRange.getLastColumnIndex());
    }

    private static boolean isMultiCell(final ExcelReference reference) {
        // Constants count as single-valued here, although collectCells, resolveRange and
        // collectValues reject them with a REFERENCE error.
        if (reference.getType() == ExcelReferenceType.CONSTANT || reference.getTarget() instanceof ExcelCell) {
            return false;
        }
        if (reference.getTarget() instanceof CellRange) {
            return true;
        }

        // Any target other than a cell, a range or a defined name ends in the NOT_AVAILABLE error
        // below.
        final DefinedName definedName = (reference.getTarget() instanceof DefinedName) ? (DefinedName) reference.getTarget() : null;
        if (definedName == null) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
        if (definedName.getReferences().getCount() > 1) {
            return true;
        }

        // A name with exactly one reference is multi-cell only if that reference is, which is
        // checked recursively.
        return isMultiCell(definedName.getReferences().getReference(0));
    }

    private static void collectCells(final ExcelReference reference, final List<ExcelCell> cells) {
        // Constant references have no cells behind them, so they raise a REFERENCE error.
        if (reference.getType() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        final Object object = reference.getTarget();

        if (object instanceof ExcelCell) {
            cells.add((ExcelCell) object);
        } else if (object instanceof CellRange) {
            for (final ExcelCell cell : ((CellRange) object)) {
                cells.add(cell);
            }
        } else if (object instanceof DefinedName) {
            // Inner references are expanded recursively in their stored order, so nested names
            // flatten into one list.
            for (final ExcelReference innerReference : ((DefinedName) object).getReferences()) {
                collectCells(innerReference, cells);
            }
        } else if (reference.getType() == ExcelReferenceType.TABLE) {
            cells.addAll(Lists.toList(((TableReference) reference).getDataRange()));
        } else {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
    }

    /**
     * A defined name resolves only through its first inner reference. A table reference narrows to
     * the source cell's row when isThisRow() is true.
     */
    private static CellRange resolveRange(final ExcelReference reference, final SpreadsheetEvaluationContext context) {
        if (reference.getType() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        final Object object = reference.getTarget();

        if (object instanceof ExcelCell) {
            return ((ExcelCell) object).asRange();
        } else if (object instanceof CellRange) {
            return (CellRange) object;
        } else if (object instanceof DefinedName) {
            // Only the first inner reference is resolved, so for a multi-reference name the range
            // differs from what getCells lists.
            return resolveRange(((DefinedName) object).getReferences().getReference(0), context);
        } else if (reference.getType() == ExcelReferenceType.TABLE) {
            final TableReference tableReference = (TableReference) reference;
            // The row narrowing uses the cell currently being calculated, taken from the context.
            return tableReference.isThisRow() ? getRowSubrange(tableReference.getDataRange(), context.getCell()) : tableReference.getDataRange();
        } else {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
    }

    public static Object getValue(final CellRange dataRange, final SpreadsheetEvaluationContext context) {
        final ExcelCell sourceCell;
        // A 1x1 range returns its only cell, wherever the formula that reads it sits.
        if (dataRange.getWidth() == 1 && dataRange.getHeight() == 1) {
            // Single cell specified - Always return its value.
            sourceCell = dataRange.get(0, 0);
        } else {
            // A range two or more columns wide is rejected with a VALUE error, even when the
            // formula's row lies inside it.
            if (dataRange.getWidth() > 1) {
                // Number of columns shall be less than two.
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid reference value.");
            }

            // The formula's own row must fall inside the range's rows, bounds included.
            if (context.getCell().getRow().getIndex() > dataRange.getLastRowIndex() || context.getCell().getRow().getIndex() < dataRange.getFirstRowIndex()) {
                // Source cell is out of specified range.
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source cell is out of specified range.");
            }

            // Selects the cell on the formula's row. For data rows 3 to 8 and a formula on row 5,
            // offset 5 - 3 = 2 picks the third cell of the single column.
            sourceCell = dataRange.get(context.getCell().getRow().getIndex() - dataRange.getFirstRowIndex());
        }

        // Reads getValueWithoutCalculating when context.getIteration() is positive, otherwise
        // calculate(context, true). collectValues applies the same choice.
        return (context.getIteration() > 0) ? sourceCell.getValueWithoutCalculating() : sourceCell.calculate(context, true);
    }

    public static void collectValues(final ExcelReference reference, final List<Object> output, final SpreadsheetEvaluationContext context) {
        if (reference.getType() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        // Table references are tested by type first, whatever their target, unlike collectCells
        // and resolveRange, which test the target before the type.
        if (reference.getType() == ExcelReferenceType.TABLE) {
            final TableReference tableReference = (TableReference) reference;
            // A this-row reference reads only the formula's row of the table, and throws a VALUE
            // error if that row is outside the data range.
            final CellRange dataRange = tableReference.isThisRow() ? getRowSubrange(tableReference.getDataRange(), context.getCell()) : tableReference.getDataRange();

            // The iteration choice is made once per range and then applied to every cell in it.
            if (context.getIteration() > 0) {
                for (final ExcelCell cell : dataRange) {
                    output.add(cell.getValueWithoutCalculating());
                }
            } else {
                for (final ExcelCell cell : dataRange) {
                    output.add(cell.calculate(context, true));
                }
            }
        } else {
            final Object object = reference.getTarget();
            if (object instanceof ExcelCell) {
                final ExcelCell excelCell = (ExcelCell) object;
                // With a positive iteration count, stored values are read and no cell is
                // calculated again.
                if (context.getIteration() > 0) {
                    output.add(excelCell.getValueWithoutCalculating());
                } else {
                    output.add(excelCell.calculate(context, true));
                }
            } else if (object instanceof CellRange) {
                final CellRange range = (CellRange) object;
                if (context.getIteration() > 0) {
                    for (final ExcelCell cell : range) {
                        output.add(cell.getValueWithoutCalculating());
                    }
                } else {
                    for (final ExcelCell cell : range) {
                        output.add(cell.calculate(context, true));
                    }
                }
            } else if (object instanceof DefinedName) {
                // Values from each inner reference are appended in order, so a name over A1 and
                // B1:B2 yields three values, and evaluate returns them as a list.
                for (final ExcelReference innerReference : ((DefinedName) object).getReferences()) {
                    collectValues(innerReference, output, context);
                }
            } else {
                // A target of any other kind raises NOT_AVAILABLE, matching isMultiCell,
                // collectCells and resolveRange.
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
            }
        }
    }
}
