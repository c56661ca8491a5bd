/*
 * Holds one function's registered name, its argument-count bounds and the handler called with the
 * argument expressions and the evaluation context. The parser checks the bounds when it builds a
 * call, and it consults the bare-name flag when a name appears without parentheses.
 */
package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.Expression;

import java.util.List;
import java.util.function.BiFunction;

/**
 * Function descriptor: name, argument count bounds and handler.
 */
public class FunctionDefinition {

    /**
     * The name keeps its registered case; FunctionTable looks functions up by the upper-case key.
     */
    private final String name;
    /**
     * Both bounds are inclusive: the parser rejects fewer than the minimum or more than the
     * maximum arguments.
     */
    private final int minArguments;
    private final int maxArguments;
    /**
     * The handler receives argument expressions, not evaluated values.
     */
    private final BiFunction<List<Expression>, EvaluationContext, Object> handler;
    private final boolean bareName;

    /**
     * @param bareName true when the function may be written without parentheses (TRUE, FALSE).
     */
    public FunctionDefinition(String name, int minArguments, int maxArguments, BiFunction<List<Expression>, EvaluationContext, Object> handler,
            boolean bareName) {
        this.name = name;
        this.minArguments = minArguments;
        this.maxArguments = maxArguments;
        this.handler = handler;
        this.bareName = bareName;
    }

    public String getName() {
        return name;
    }

    public int getMinArguments() {
        return minArguments;
    }

    public int getMaxArguments() {
        return maxArguments;
    }

    public BiFunction<List<Expression>, EvaluationContext, Object> getHandler() {
        return handler;
    }

    public boolean allowsBareName() {
        return bareName;
    }
}
