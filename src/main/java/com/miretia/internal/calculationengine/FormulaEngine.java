package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.spreadsheet.internal.calculationengine.functions.FinancialFunctions;
import com.miretia.spreadsheet.internal.calculationengine.functions.InformationFunctions;
import com.miretia.spreadsheet.internal.calculationengine.functions.LogicalFunctions;
import com.miretia.spreadsheet.internal.calculationengine.functions.StatisticalFunctions;
import com.miretia.spreadsheet.internal.calculationengine.functions.TextFunctions;

import java.util.Locale;

/**
 * Parses formula text into expressions, with the culture the text functions use.
 */
public class FormulaEngine {

    private final Locale locale;

    public FormulaEngine(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Parses formula text, with or without the leading "=". References are resolved through the
     * context.
     */
    public Expression parse(String formula, EvaluationContext context) {
        return new FormulaParser(formula, context, Functions.TABLE).parse();
    }

    /**
     * The one function table, built on first use (class initialization is thread-safe).
     */
    private static final class Functions {
        static final FunctionTable TABLE = create();

        private static FunctionTable create() {
            FunctionTable table = new FunctionTable();
            FinancialFunctions.registerFunctions(table);
            InformationFunctions.registerFunctions(table);
            TextFunctions.registerFunctions(table);
            LogicalFunctions.register(table);
            StatisticalFunctions.register(table);
            return table;
        }
    }
}
