package com.miretia.spreadsheet.internal.calculationengine.zza;

import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.zzd;
import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.core.collections.zzj;

/**
 * Represents the value of Excel empty cell.
 */
public final class EmptyExpression extends zzd {

    /**
     * The {@code EmptyExpression} singleton instance.
     */
    public static final EmptyExpression INSTANCE = new EmptyExpression();

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.LITERAL;
    }

    /**
     * Private so that INSTANCE is the only instance.
     */
    private EmptyExpression() {

    }

    @Override
    public Object zzaInternal(final zza context) {
        // An empty cell evaluates to null, so callers must treat null as the empty value.
        return null;
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return zzj.zzaInternal();
    }

    @Override
    public zzd zzbInternal(final zza context) {
        // Nothing to simplify; the singleton is returned.
        return this;
    }

    // No output to the string builder.
    @Override
    public void zzaInternal(final StringBuilder stringBuilder, final boolean isRightOperand, final boolean isFirstWord, final zza context) {
    }
}
