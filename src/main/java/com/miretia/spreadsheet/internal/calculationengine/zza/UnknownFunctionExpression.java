package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.zzd;
import com.miretia.internal.calculationengine.expressions.zze;
import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.calculationengine.zzg;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

import java.util.List;

/**
 * Stands in for an unregistered function. The name and the argument list are kept as given.
 */
public final class UnknownFunctionExpression extends zze {

    public UnknownFunctionExpression(final String name, final List<zzd> arguments) {
        super(new zzg(name, 0, Integer.MAX_VALUE, null, false), arguments);
    }

    @Override
    public Object zzaInternal(final zza context) {
        // Always throws NAME and names the function, whatever arguments it has.
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NAME, "Function '" + this.zzaInternal().zzaInternal() + "' is not registered.");
    }

    @Override
    public zzd zzbInternal(final zza context) {
        // Returned unchanged, so the NAME error is raised only by evaluation.
        return this;
    }
}
