package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.calculationengine.zzg;

import java.util.ArrayList;
import java.util.List;

/**
 * Function call. Null arguments mean a bare name (an identifier or TRUE/FALSE written without
 * parentheses); it is written back without parentheses.
 */
public class zze extends zzd {

    private final zzg function;
    private final List<zzd> arguments;
    private final boolean bareName;

    public zze(zzg function, List<zzd> arguments) {
        this.function = function;
        this.bareName = arguments == null;
        this.arguments = arguments == null ? new ArrayList<>() : arguments;
    }

    public zzg zzaInternal() {
        return function;
    }

    @Override
    public ExpressionType zzbInternal() {
        return ExpressionType.FUNCTION;
    }

    @Override
    public Object zzaInternal(zza context) {
        return function.getHandler().apply(arguments, context);
    }

    @Override
    public Iterable<zzd> zzdInternal() {
        return arguments;
    }

    @Override
    public void zzaInternal(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, zza context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append(function.zzaInternal());
        if (bareName)
            return;
        stringBuilder.append('(');
        for (int i = 0; i < arguments.size(); i++) {
            if (i > 0)
                stringBuilder.append(',');
            arguments.get(i).zzaInternal(stringBuilder, false, false, context);
        }
        stringBuilder.append(')');
    }
}
