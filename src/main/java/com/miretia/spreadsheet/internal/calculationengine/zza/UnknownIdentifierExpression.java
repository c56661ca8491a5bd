package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.zzd;
import com.miretia.internal.calculationengine.expressions.zze;
import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.calculationengine.zzg;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;

/**
 * Stands in for a name that did not resolve. It keeps the name and fails only when evaluated.
 */
public class UnknownIdentifierExpression extends zze {

    public UnknownIdentifierExpression(final String name) {
        super(new zzg(name, 0, 0, null, false), null);
    }

    @Override
    public Object zzaInternal(final zza context) {
        // Always throws NAME and puts the identifier's name in the message.
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NAME, "Unknown identifier '" + this.zzaInternal().zzaInternal() + "'.");
    }

    @Override
    public zzd zzbInternal(final zza context) {
        // Returned unchanged, so the NAME error is raised only by evaluation.
        return this;
    }
}
