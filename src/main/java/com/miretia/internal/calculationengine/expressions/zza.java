package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.core.collections.zzj;

import java.util.List;

/**
 * Array constant such as {1,2;3,4}: the elements row by row. It evaluates to that list.
 */
public class zza extends zzd {

    private final List<Object> values;
    private final int columns;

    public zza(List<Object> values, int columns) {
        this.values = values;
        this.columns = columns;
    }

    public List<?> zzaInternal() {
        return values;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.ARRAY;
    }

    @Override
    public Object zzaInternal(com.miretia.internal.calculationengine.zza context) {
        return values;
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return zzj.zzaInternal();
    }

    @Override
    public void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord,
            com.miretia.internal.calculationengine.zza context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append('{');
        for (int i = 0; i < values.size(); i++) {
            if (i > 0)
                stringBuilder.append(i % columns == 0 ? ';' : ',');
            LiteralExpression.appendValue(stringBuilder, values.get(i));
        }
        stringBuilder.append('}');
    }
}
