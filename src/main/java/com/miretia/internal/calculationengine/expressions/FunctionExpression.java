/*
 * Represents a call to a function definition: evaluation hands the argument expressions,
 * unevaluated, to the definition's handler. Formula writing emits the name and, unless the node
 * was built with null arguments, the arguments comma-separated in parentheses.
 */
package com.miretia.internal.calculationengine.expressions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Function call. Null arguments mean a bare name (an identifier or TRUE/FALSE written without
 * parentheses); it is written back without parentheses.
 */
public class FunctionExpression extends Expression {

    private final FunctionDefinition function;
    private final List<Expression> arguments;
    private final boolean bareName;

    public FunctionExpression(FunctionDefinition function, List<Expression> arguments) {
        this.function = function;
        // The null check must happen before the list is replaced, so an empty list still writes
        // NAME() while a null one writes just NAME.
        this.bareName = arguments == null;
        // Replacing null with an empty list lets evaluate and getChildren run without null checks.
        this.arguments = arguments == null ? new ArrayList<>() : arguments;
    }

    public FunctionDefinition getFunction() {
        return function;
    }

    @Override
    public ExpressionType getType() {
        return ExpressionType.FUNCTION;
    }

    @Override
    public Object evaluate(EvaluationContext context) {
        return function.getHandler().apply(arguments, context);
    }

    @Override
    public Iterable<Expression> getChildren() {
        return arguments;
    }

    @Override
    public void appendFormula(StringBuilder stringBuilder, boolean isRightOperand, boolean isFirstWord, EvaluationContext context) {
        if (isRightOperand && isFirstWord)
            stringBuilder.append(' ');
        stringBuilder.append(function.getName());
        if (bareName)
            return;
        stringBuilder.append('(');
        for (int i = 0; i < arguments.size(); i++) {
            if (i > 0)
                stringBuilder.append(',');
            // Arguments are written as non-right operands, so no space follows '(' or ','; e.g.
            // SUM(A1,2).
            arguments.get(i).appendFormula(stringBuilder, false, false, context);
        }
        stringBuilder.append(')');
    }
}
