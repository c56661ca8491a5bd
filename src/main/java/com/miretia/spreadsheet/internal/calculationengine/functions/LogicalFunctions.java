/*
 * Evaluates the spreadsheet logical functions AND, OR, NOT, IF, TRUE, FALSE and IFERROR, and
 * register binds each name to its handler in a FunctionTable together with argument-count bounds.
 * Each handler receives its arguments as unevaluated expressions and evaluates them on demand
 * against the context. As a result, AND and OR stop at the first argument that decides the result,
 * and IF and IFERROR evaluate only the branch they return.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionTable;
import com.miretia.internal.calculationengine.expressions.Expression;

import java.util.List;

public final class LogicalFunctions {

    public static void register(FunctionTable functionTable) {
        functionTable.register("AND", 1, 255, LogicalFunctions::and);
        functionTable.register("OR", 1, 255, LogicalFunctions::or);
        functionTable.register("NOT", 1, LogicalFunctions::not);
        functionTable.register("IF", 2, 3, LogicalFunctions::ifFunction);
        functionTable.register("TRUE", 0, 0, LogicalFunctions::trueFunction, true);
        functionTable.register("FALSE", 0, 0, LogicalFunctions::falseFunction, true);
        functionTable.register("IFERROR", 2, LogicalFunctions::ifError);
    }

    /**
     * Arguments are evaluated left to right and the loop returns false at the first false one, so
     * no argument after it is evaluated.
     */
    public static Object and(List<Expression> args, EvaluationContext context) {
        for (Expression arg : args) {
            if (!arg.evaluateToBoolean(context)) return false;
        }
        return true;
    }

    /**
     * This is the mirror of AND: the loop returns true at the first true argument and evaluates
     * none after it, so only an all-false list reaches the final false.
     */
    public static Object or(List<Expression> args, EvaluationContext context) {
        for (Expression arg : args) {
            if (arg.evaluateToBoolean(context)) return true;
        }
        return false;
    }

    public static Object not(List<Expression> args, EvaluationContext context) {
        return !args.get(0).evaluateToBoolean(context);
    }

    /**
     * Only the chosen branch is evaluated. With just two arguments and a false condition, the
     * result is the boolean false rather than any branch value.
     */
    public static Object ifFunction(List<Expression> args, EvaluationContext context) {
        boolean condition = args.get(0).evaluateToBoolean(context);
        if (condition) return args.get(1).evaluate(context);
        else if (args.size() == 3) return args.get(2).evaluate(context);
        else return false;
    }

    public static Object trueFunction(List<Expression> args, EvaluationContext context) {
        return true;
    }

    public static Object falseFunction(List<Expression> args, EvaluationContext context) {
        return false;
    }

    public static Object ifError(List<Expression> args, EvaluationContext context) {
        try {
            return args.get(0).evaluate(context);
        } catch (Exception e) {
            // Any exception while evaluating the value falls back to the second argument.
            return args.get(1).evaluate(context);
        }
    }
}
