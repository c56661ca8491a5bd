package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.zza;

import java.util.Collections;

/**
 * Prefix - or + and postfix %.
 */
public class UnaryOperatorExpression extends zzd {

    private final char operator;
    private final zzd operand;

    public UnaryOperatorExpression(char operator, zzd operand) {
        this.operator = operator;
        this.operand = operand;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.OPERATOR;
    }

    @Override
    public Object zzaInternal(zza context) {
        switch (operator) {
            case '-':
                return -operand.zzdInternal(context);
            case '%':
                return operand.zzdInternal(context) / 100.0;
            default:
                // A leading + leaves the value as it is, text included.
                return operand.zzaInternal(context);
        }
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return Collections.singletonList(operand);
    }

    @Override
    public void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, zza context) {
        if (operator == '%') {
            operand.zzaInternal(stringBuilder, isRightOperand, isFirstWord, context);
            stringBuilder.append('%');
        } else {
            if (isRightOperand && isFirstWord)
                stringBuilder.append(' ');
            stringBuilder.append(operator);
            operand.zzaInternal(stringBuilder, false, false, context);
        }
    }
}
