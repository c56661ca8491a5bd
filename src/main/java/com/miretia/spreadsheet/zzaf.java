package com.miretia.spreadsheet;

import com.miretia.internal.calculationengine.expressions.zzd;

/**
 * A formula cell and its parsed expression, kept across a sheet rename.
 */
final class zzaf {

    private final ExcelCell cell;
    private final zzd expression;

    zzaf(ExcelCell cell, zzd expression) {
        this.cell = cell;
        this.expression = expression;
    }

    ExcelCell zzaInternal() {
        return cell;
    }

    zzd zzbInternal() {
        return expression;
    }
}
