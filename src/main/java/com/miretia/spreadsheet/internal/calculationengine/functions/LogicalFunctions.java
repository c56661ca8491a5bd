package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.zza;
import com.miretia.internal.calculationengine.zzb;
import com.miretia.internal.calculationengine.expressions.zzd;

import java.util.List;

public final class LogicalFunctions {

    public static void register(zzb functionTable) {
        functionTable.zzaInternal("AND", 1, 255, LogicalFunctions::and);
        functionTable.zzaInternal("OR", 1, 255, LogicalFunctions::or);
        functionTable.zzaInternal("NOT", 1, LogicalFunctions::not);
        functionTable.zzaInternal("IF", 2, 3, LogicalFunctions::ifFunction);
        functionTable.zzaInternal("TRUE", 0, 0, LogicalFunctions::trueFunction, true);
        functionTable.zzaInternal("FALSE", 0, 0, LogicalFunctions::falseFunction, true);
        functionTable.zzaInternal("IFERROR", 2, LogicalFunctions::ifError);
    }

    /**
     * Stops at the first false argument, so arguments after it are never evaluated.
     */
    public static Object and(List<zzd> args, zza context) {
        for (zzd arg : args) {
            boolean b = arg.zzcInternal(context);
            if (!b) return false;
        }
        return true;
    }

    /**
     * Returns on the first true argument; the remaining arguments are not evaluated.
     */
    public static Object or(List<zzd> args, zza context) {
        for (zzd arg : args) {
            if (arg.zzcInternal(context)) return true;
        }
        return false;
    }

    public static Object not(List<zzd> args, zza context) {
        boolean a = args.get(0).zzcInternal(context);
        return !a;
    }

    /**
     * Only the branch the condition picks is evaluated. With two arguments and a false condition
     * the result is false.
     */
    public static Object ifFunction(List<zzd> args, zza context) {
        boolean condition = args.get(0).zzcInternal(context);
        if (condition) return args.get(1).zzaInternal(context);
        else if (args.size() == 3) return args.get(2).zzaInternal(context);
        else return false;
    }

    public static Object trueFunction(List<zzd> args, zza context) {
        return true;
    }

    public static Object falseFunction(List<zzd> args, zza context) {
        return false;
    }

    /**
     * The second argument is evaluated only when the first throws. An exception thrown by the
     * second argument is not caught.
     */
    public static Object ifError(List<zzd> args, zza context) {
        try {
            return args.get(0).zzaInternal(context);
        } catch (Exception e) {
            // Any exception while evaluating the value falls back to the second argument.
            return args.get(1).zzaInternal(context);
        }
    }
}
