package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.zza;

import java.util.Collections;

/**
 * An expression in parentheses, kept so that the formula text is written back as it was.
 */
public class ParenthesisExpression extends zzd {

    private final zzd inner;

    public ParenthesisExpression(zzd inner) {
        this.inner = inner;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.OPERATOR;
    }

    @Override
    public Object zzaInternal(zza context) {
        return inner.zzaInternal(context);
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return Collections.singletonList(inner);
    }

    @Override
    public void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, zza context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append('(');
        inner.zzaInternal(stringBuilder, false, false, context);
        stringBuilder.append(')');
    }
}
