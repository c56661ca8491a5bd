package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.zza;

import java.time.LocalDateTime;

/**
 * Base of every expression node.
 */
public abstract class zzd {

    public abstract ExpressionType zzbInternal();

    /**
     * Evaluates the expression.
     */
    public abstract Object zzaInternal(zza context);

    /**
     * Simplified form of the expression; a node that has none gives itself.
     */
    public zzd zzbInternal(zza context) {
        return this;
    }

    /**
     * Child expressions.
     */
    public abstract Iterable<zzd> zzdInternal();

    /**
     * Appends the formula text (without "="). A right operand that is the first word after the
     * operator writes a separating space first (intersection).
     */
    public abstract void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord,
            zza context);

    public boolean zzcInternal(zza context) {
        return com.miretia.internal.calculationengine.zzd.zzaInternal(zzaInternal(context), context);
    }

    public double zzdInternal(zza context) {
        return com.miretia.internal.calculationengine.zzd.zzbInternal(zzaInternal(context), context);
    }

    public LocalDateTime zzeInternal(zza context) {
        return com.miretia.internal.calculationengine.zzd.zzcInternal(zzaInternal(context), context);
    }

    public String zzfInternal(zza context) {
        return com.miretia.internal.calculationengine.zzd.zzeInternal(zzaInternal(context), context);
    }

    /**
     * Formula text without "=". The flag asks for table references in structured form; references
     * keep the form they were written in, so both forms are the same text.
     */
    public String zzaInternal(boolean structured) {
        return toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        zzaInternal(sb, false, false, null);
        return sb.toString();
    }
}
