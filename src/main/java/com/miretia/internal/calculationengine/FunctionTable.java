/*
 * Maps names to function definitions for the parser. Case is folded with the root locale both on
 * register and on find, so lookups ignore case.
 */
package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.Expression;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Function table, keyed on the upper-case function name.
 */
public class FunctionTable {

    /**
     * A later registration under the same name, in any case, replaces the earlier one.
     */
    private final Map<String, FunctionDefinition> functions = new HashMap<>();

    /**
     * This form fixes the count: the minimum and maximum are equal.
     */
    public void register(String name, int argumentCount, BiFunction<List<Expression>, EvaluationContext, Object> handler) {
        register(name, argumentCount, argumentCount, handler, false);
    }

    public void register(String name, int minArguments, int maxArguments,
            BiFunction<List<Expression>, EvaluationContext, Object> handler) {
        register(name, minArguments, maxArguments, handler, false);
    }

    public void register(String name, int minArguments, int maxArguments,
            BiFunction<List<Expression>, EvaluationContext, Object> handler, boolean bareName) {
        // Locale.ROOT keeps the folding independent of the default locale; under a Turkish locale,
        // 'i' would upper-case to a dotted capital I.
        functions.put(name.toUpperCase(Locale.ROOT), new FunctionDefinition(name, minArguments, maxArguments, handler, bareName));
    }

    /**
     * The function of that name in any case, or null.
     */
    public FunctionDefinition find(String name) {
        return functions.get(name.toUpperCase(Locale.ROOT));
    }
}
