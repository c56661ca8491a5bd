package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.zzd;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Function table, keyed on the upper-case function name.
 */
public class zzb {

    private final Map<String, zzg> functions = new HashMap<>();

    public void zzaInternal(String name, int argumentCount, BiFunction<List<zzd>, zza, Object> handler) {
        zzaInternal(name, argumentCount, argumentCount, handler, false);
    }

    public void zzaInternal(String name, int minArguments, int maxArguments,
            BiFunction<List<zzd>, zza, Object> handler) {
        zzaInternal(name, minArguments, maxArguments, handler, false);
    }

    public void zzaInternal(String name, int minArguments, int maxArguments,
            BiFunction<List<zzd>, zza, Object> handler, boolean bareName) {
        functions.put(name.toUpperCase(Locale.ROOT), new zzg(name, minArguments, maxArguments, handler, bareName));
    }

    /**
     * The function of that name in any case, or null.
     */
    public zzg find(String name) {
        return functions.get(name.toUpperCase(Locale.ROOT));
    }
}
