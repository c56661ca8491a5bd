package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.zzd;
import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.core.collections.zzn;
import com.miretia.internal.core.collections.zzs;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.DefinedName;
import com.miretia.spreadsheet.ExcelCell;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.zza_2;
import com.miretia.spreadsheet.internal.excelreference.ExcelReferenceType;
import com.miretia.spreadsheet.internal.excelreference.zzf;
import com.miretia.spreadsheet.internal.excelreference.zzj;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Expression over a cell, range, defined name or table reference. Evaluating it reads the values
 * of the referenced cells.
 */
public final class ReferenceExpression extends zzd {

    private zzf reference;

    public zzf getReference() {
        return reference;
    }

    private void setReference(final zzf reference) {
        this.reference = reference;
    }

    public ReferenceExpression(final zzf reference) {
        // Null is rejected here, and setReference is only called from this constructor, so
        // getReference never returns null.
        if (reference == null) {
            throw new NullPointerException("reference");
        }
        setReference(reference);
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.REFERENCE;
    }

    public boolean isMultiCell() {
        return isMultiCell(this.getReference());
    }

    // Write this expression to the string builder.
    @Override
    public void zzaInternal(final StringBuilder stringBuilder, final boolean isRightOperand, final boolean isFirstWord, final zza context) {
        if (isRightOperand && isFirstWord) {
            stringBuilder.append(' ');
        }
        stringBuilder.append(this.getReference().toString());
    }

    @Override
    public Object zzaInternal(final zza context) {
        final List<Object> values = new ArrayList<Object>();
        collectValues(this.getReference(), values, (zza_2) context);

        // No values gives null, and a single value is returned unwrapped. Two or more are returned
        // as the list itself, so a one-cell range yields a scalar and A1:A3 yields a three-item
        // list.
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
    public zzd zzbInternal(final zza context) {
        return this;
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return zzn.zzaInternal();
    }

    /**
     * Throws REFERENCE for constant references and NOT_AVAILABLE for targets that are not cells,
     * ranges, names or tables.
     */
    public zzs<ExcelCell> getCells() {
        final List<ExcelCell> cells = new ArrayList<ExcelCell>();
        collectCells(this.getReference(), cells);
        return new zzs<ExcelCell>(cells);
    }

    public CellRange getRange(final zza_2 context) {
        return resolveRange(this.getReference(), context);
    }

    @Override
    public boolean zzcInternal(final zza context) {
        // A table reference is converted through getValue, which picks the single cell in the
        // source cell's row. Every other reference uses the base conversion. The three conversions
        // below follow the same rule.
        if (this.getReference().zzfInternal() == ExcelReferenceType.TABLE) {
            return com.miretia.internal.calculationengine.zzd.zzaInternal(
                    getValue(((zzj) this.getReference()).zzcInternal(), (zza_2) context), context
            );
        }
        return super.zzcInternal(context);
    }

    @Override
    public double zzdInternal(final zza context) {
        if (this.getReference().zzfInternal() == ExcelReferenceType.TABLE) {
            return com.miretia.internal.calculationengine.zzd.zzbInternal(
                    getValue(((zzj) this.getReference()).zzcInternal(), (zza_2) context), context
            );
        }
        return super.zzdInternal(context);
    }

    @Override
    public LocalDateTime zzeInternal(final zza context) {
        if (this.getReference().zzfInternal() == ExcelReferenceType.TABLE) {
            return com.miretia.internal.calculationengine.zzd.zzcInternal(
                    getValue(((zzj) this.getReference()).zzcInternal(), (zza_2) context), context
            );
        }
        return super.zzeInternal(context);
    }

    @Override
    public String zzfInternal(final zza context) {
        if (this.getReference().zzfInternal() == ExcelReferenceType.TABLE) {
            return com.miretia.internal.calculationengine.zzd.zzeInternal(
                    getValue(((zzj) this.getReference()).zzcInternal(), (zza_2) context), context
            );
        }
        return super.zzfInternal(context);
    }

    /**
     * Returns the one-row slice of the data range at the source cell's row, spanning every data
     * column. For data rows 2 to 10 and columns 0 to 3, a source cell in row 5 gives row 5,
     * columns 0 to 3. A row outside the data range throws VALUE.
     */
    private static CellRange getRowSubrange(final CellRange dataRange, final ExcelCell sourceCell) {
        if (sourceCell.getRow().getIndex() > dataRange.getLastRowIndex() || sourceCell.getRow().getIndex() < dataRange.getFirstRowIndex()) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source cell is out of table's data range.");
        }

        return dataRange.getSubrangeAbsolute(sourceCell.getRow().getIndex(), dataRange.getFirstColumnIndex(), sourceCell.getRow().getIndex(), dataRange.getLastColumnIndex());
    }

    /**
     * Constants and single cells are never multi-cell, while any CellRange is, even a 1x1 one. A
     * defined name is multi-cell when it has more than one inner reference; otherwise its first
     * reference decides, recursively. Any other target throws NOT_AVAILABLE.
     */
    private static boolean isMultiCell(final zzf reference) {
        if (reference.zzfInternal() == ExcelReferenceType.CONSTANT || reference.zzgInternal() instanceof ExcelCell) {
            return false;
        }
        if (reference.zzgInternal() instanceof CellRange) {
            return true;
        }

        final DefinedName definedName = (reference.zzgInternal() instanceof DefinedName) ? (DefinedName) reference.zzgInternal() : null;
        if (definedName == null) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
        if (definedName.zzaInternal().zzaInternal() > 1) {
            return true;
        }

        return isMultiCell(definedName.zzaInternal().zzaInternal(0));
    }

    /**
     * The target object is tested before the table type, so the table branch is reached only when
     * the target is not a cell, range or defined name. Defined names are expanded recursively in
     * their reference order.
     */
    private static void collectCells(final zzf reference, final List<ExcelCell> cells) {
        if (reference.zzfInternal() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        final Object object = reference.zzgInternal();

        if (object instanceof ExcelCell) {
            cells.add((ExcelCell) object);
        } else if (object instanceof CellRange) {
            for (final ExcelCell cell : ((CellRange) object)) {
                cells.add(cell);
            }
        } else if (object instanceof DefinedName) {
            for (final zzf innerReference : ((DefinedName) object).zzaInternal()) {
                collectCells(innerReference, cells);
            }
        } else if (reference.zzfInternal() == ExcelReferenceType.TABLE) {
            cells.addAll(zzn.zzaInternal(((zzj) reference).zzcInternal()));
        } else {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
    }

    /**
     * A defined name resolves only through its first inner reference. A table reference narrows to
     * the source cell's row when zzaInternal() is true.
     */
    private static CellRange resolveRange(final zzf reference, final zza_2 context) {
        if (reference.zzfInternal() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        final Object object = reference.zzgInternal();

        if (object instanceof ExcelCell) {
            return ((ExcelCell) object).zzdInternal();
        } else if (object instanceof CellRange) {
            return (CellRange) object;
        } else if (object instanceof DefinedName) {
            return resolveRange(((DefinedName) object).zzaInternal().zzaInternal(0), context);
        } else if (reference.zzfInternal() == ExcelReferenceType.TABLE) {
            final zzj tableReference = (zzj) reference;
            return tableReference.zzaInternal() ? getRowSubrange(tableReference.zzcInternal(), context.zzdInternal()) : tableReference.zzcInternal();
        } else {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
        }
    }

    public static Object getValue(final CellRange dataRange, final zza_2 context) {
        final ExcelCell sourceCell;
        // A 1x1 range always yields its cell, whatever the source cell's position.
        if (dataRange.getWidth() == 1 && dataRange.getHeight() == 1) {
            // Single cell specified - Always return its value.
            sourceCell = dataRange.get(0, 0);
        } else {
            // A range that is not 1x1 must be a single column. For rows 4 to 9 in one column, a
            // source cell in row 6 reads get(2).
            if (dataRange.getWidth() > 1) {
                // Number of columns shall be less than two.
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid reference value.");
            }

            if (context.zzdInternal().getRow().getIndex() > dataRange.getLastRowIndex() || context.zzdInternal().getRow().getIndex() < dataRange.getFirstRowIndex()) {
                // Source cell is out of specified range.
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Source cell is out of specified range.");
            }

            sourceCell = dataRange.get(context.zzdInternal().getRow().getIndex() - dataRange.getFirstRowIndex());
        }

        // Reads zznInternal when context.zzeInternal() is positive, otherwise zzbInternal(context,
        // true). collectValues applies the same choice.
        return (context.zzeInternal() > 0) ? sourceCell.zznInternal() : sourceCell.zzbInternal(context, true);
    }

    /**
     * Appends values in cell order, with no de-duplication. Unlike collectCells, the table type is
     * tested before the target object. A defined name contributes the values of every inner
     * reference, not just its first.
     */
    public static void collectValues(final zzf reference, final List<Object> output, final zza_2 context) {
        if (reference.zzfInternal() == ExcelReferenceType.CONSTANT) {
            throw new SpreadsheetCalculationException(SpreadsheetCalculationError.REFERENCE, "Invalid reference.");
        }

        if (reference.zzfInternal() == ExcelReferenceType.TABLE) {
            final zzj tableReference = (zzj) reference;
            final CellRange dataRange = tableReference.zzaInternal() ? getRowSubrange(tableReference.zzcInternal(), context.zzdInternal()) : tableReference.zzcInternal();

            if (context.zzeInternal() > 0) {
                for (final ExcelCell cell : dataRange) {
                    output.add(cell.zznInternal());
                }
            } else {
                for (final ExcelCell cell : dataRange) {
                    output.add(cell.zzbInternal(context, true));
                }
            }
        } else {
            final Object object = reference.zzgInternal();
            if (object instanceof ExcelCell) {
                final ExcelCell excelCell = (ExcelCell) object;
                if (context.zzeInternal() > 0) {
                    output.add(excelCell.zznInternal());
                } else {
                    output.add(excelCell.zzbInternal(context, true));
                }
            } else if (object instanceof CellRange) {
                final CellRange range = (CellRange) object;
                if (context.zzeInternal() > 0) {
                    for (final ExcelCell cell : range) {
                        output.add(cell.zznInternal());
                    }
                } else {
                    for (final ExcelCell cell : range) {
                        output.add(cell.zzbInternal(context, true));
                    }
                }
            } else if (object instanceof DefinedName) {
                for (final zzf innerReference : ((DefinedName) object).zzaInternal()) {
                    collectValues(innerReference, output, context);
                }
            } else {
                throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Unknown reference type.");
            }
        }
    }
}
