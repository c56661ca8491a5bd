package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.core.collections.zzj;

/**
 * Number, text or logical constant. A number keeps the text it was written with.
 */
public class LiteralExpression extends zzd {

    private final Object value;
    private final String text;

    public LiteralExpression(Object value, String text) {
        this.value = value;
        this.text = text;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.LITERAL;
    }

    @Override
    public Object zzaInternal(zza context) {
        return value;
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return zzj.zzaInternal();
    }

    @Override
    public void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, zza context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        if (text != null)
            stringBuilder.append(text);
        else
            appendValue(stringBuilder, value);
    }

    /**
     * Writes a constant: text in double quotes with inner quotes doubled, logicals as TRUE or
     * FALSE, numbers in general form.
     */
    static void appendValue(StringBuilder stringBuilder, Object value) {
        if (value instanceof String)
            stringBuilder.append('"').append(((String) value).replace("\"", "\"\"")).append('"');
        else
            stringBuilder.append(com.miretia.internal.calculationengine.zzd.zzeInternal(value, null));
    }
}
