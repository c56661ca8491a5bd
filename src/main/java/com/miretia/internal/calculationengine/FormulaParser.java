/*
 * Turns one formula's text into an expression tree by recursive descent over a single cursor, pos,
 * in text, which is the formula without any leading '='. Each precedence level calls the next
 * tighter one, down to operand, which chooses by the first character among strings, parentheses,
 * arrays, error literals, numbers, quoted sheet references and words. Words become function calls,
 * bare-name functions or references. Reference text is handed to the context's parseReference, and
 * text it rejects becomes an unknown identifier. Every syntax error throws a parser exception
 * carrying the one-based position and the formula as given.
 */
package com.miretia.internal.calculationengine;

import com.miretia.internal.calculationengine.expressions.ArrayExpression;
import com.miretia.internal.calculationengine.expressions.BinaryOperatorExpression;
import com.miretia.internal.calculationengine.expressions.ExpressionType;
import com.miretia.internal.calculationengine.expressions.LiteralExpression;
import com.miretia.internal.calculationengine.expressions.ParenthesisExpression;
import com.miretia.internal.calculationengine.expressions.UnaryOperatorExpression;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.calculationengine.expressions.FunctionExpression;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetParserException;
import com.miretia.spreadsheet.internal.calculationengine.zza.EmptyExpression;
import com.miretia.spreadsheet.internal.calculationengine.zza.ErrorValueExpression;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceOperatorExpression;
import com.miretia.spreadsheet.internal.calculationengine.zza.UnknownFunctionExpression;
import com.miretia.spreadsheet.internal.calculationengine.zza.UnknownIdentifierExpression;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recursive-descent parser for one formula. Precedence, lowest first: comparisons, &, + -, * /,
 * ^, prefix - +, postfix %, reference operators (':' and the intersecting space), operands.
 * Reference words are handed to the context.
 */
final class FormulaParser {

    /**
     * An unsigned decimal with an optional exponent, such as 12, 12., .5 or 1.5e-3. A sign is
     * never part of it, so -3 is parsed as negation of 3.
     */
    private static final Pattern NUMBER = Pattern.compile("(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");
    /**
     * A whole-row range such as 1:3 or 2:$5. It is tried only where an operand starts with a
     * digit.
     */
    private static final Pattern ROW_RANGE = Pattern.compile("\\d+:\\$?\\d+");

    /**
     * The formula as passed in is kept only for error messages; text is what gets parsed.
     */
    private final String formula;
    private final String text;
    private final EvaluationContext context;
    private final FunctionTable functions;
    /**
     * Index into text of the next unread character; each helper moves it past what it consumes.
     */
    private int pos;

    FormulaParser(String formula, EvaluationContext context, FunctionTable functions) {
        this.formula = formula;
        // Null becomes empty text, which fails with Missing operand. Only one leading '=' is
        // dropped.
        this.text = formula == null ? "" : formula.startsWith("=") ? formula.substring(1) : formula;
        this.context = context;
        this.functions = functions;
    }

    Expression parse() {
        Expression result = comparison();
        // Once the whole expression is read, only spaces may remain: in 1+2)3 the parse stops at
        // ')' and fails here.
        skipSpaces();
        if (pos < text.length())
            throw error("Unexpected '" + text.charAt(pos) + "'");
        return result;
    }

    // Each level of binary operators associates to the left: 10-2-3 is (10-2)-3 and 2^3^2 is 64.
    private Expression comparison() {
        // Order matters because acceptOperator takes the first match. Two-character operators come
        // before their one-character prefixes, so <= is never read as < followed by =.
        return leftAssociative(this::concatenation, "<>", "<=", ">=", "=", "<", ">");
    }

    private Expression concatenation() {
        return leftAssociative(this::additive, "&");
    }

    private Expression additive() {
        return leftAssociative(this::multiplicative, "+", "-");
    }

    private Expression multiplicative() {
        return leftAssociative(this::power, "*", "/");
    }

    private Expression power() {
        return leftAssociative(this::unary, "^");
    }

    private Expression leftAssociative(Supplier<Expression> operand, String... operators) {
        Expression left = operand.get();
        String operator;
        // The tree built so far becomes the left child, and one more operand from the tighter
        // level becomes the right child.
        while ((operator = acceptOperator(operators)) != null)
            left = new BinaryOperatorExpression(operator, left, operand.get());
        return left;
    }

    private String acceptOperator(String... operators) {
        skipSpaces();
        for (String operator : operators) {
            // This matches by prefix at pos only, with no check of the character that follows.
            if (text.startsWith(operator, pos)) {
                pos += operator.length();
                return operator;
            }
        }
        return null;
    }

    // Negation binds tighter than ^, so -2^2 is 4.
    private Expression unary() {
        // Prefix signs recurse, so --1 and -+1 nest. They are taken before the operand and % only
        // after it, so -50% is -(50%).
        if (accept('-'))
            return new UnaryOperatorExpression('-', unary());
        if (accept('+'))
            return new UnaryOperatorExpression('+', unary());
        Expression operand = referenceOperand();
        // Each trailing % wraps the operand again, so 50%% is (50%)%.
        while (accept('%'))
            operand = new UnaryOperatorExpression('%', operand);
        return operand;
    }

    /**
     * An operand, joined with further references by ':' (range) or by a space (intersection).
     */
    private Expression referenceOperand() {
        Expression left = operand();
        // Only an operand of type REFERENCE, or an earlier reference operator, can continue with
        // ':' or an intersecting space; a number ends here.
        while (isReference(left) && pos < text.length()) {
            // start remembers where the spaces began, so they can be given back to acceptOperator
            // when nothing reference-like follows them.
            int start = pos;
            skipSpaces();
            if (pos < text.length() && text.charAt(pos) == ':') {
                pos++;
                left = new ReferenceOperatorExpression(':', left, operand());
            } else if (pos > start && pos < text.length() && (isWordStart(text.charAt(pos)) || Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '\'')) {
                left = new ReferenceOperatorExpression(' ', left, operand());
            } else {
                pos = start;
                break;
            }
        }
        return left;
    }

    private static boolean isReference(Expression expression) {
        return expression.getType() == ExpressionType.REFERENCE || expression instanceof ReferenceOperatorExpression;
    }

    private Expression operand() {
        skipSpaces();
        if (pos >= text.length())
            throw error("Missing operand");

        char c = text.charAt(pos);
        if (c == '"')
            return string();
        if (c == '(') {
            pos++;
            // A parenthesized part restarts at the lowest level, comparison, and is kept as its
            // own node.
            Expression inner = comparison();
            expect(')');
            return new ParenthesisExpression(inner);
        }
        if (c == '{')
            return array();
        if (c == '#')
            return new ErrorValueExpression(errorLiteral());
        if (c == '\'')
            return quotedReference();
        // A leading digit or '.' may still begin a sheet name or a row range; numberOrRows decides
        // which.
        if (Character.isDigit(c) || c == '.')
            return numberOrRows();
        if (isWordStart(c))
            return word();
        throw error("Unexpected '" + c + "'");
    }

    private Expression string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (true) {
            // For "a""b", the first search finds the quote after a. The next character is another
            // quote, so one quote is appended and reading continues with b, giving a"b.
            int end = text.indexOf('"', pos);
            if (end < 0)
                throw error("Missing closing quote");
            sb.append(text, pos, end);
            pos = end + 1;
            // A doubled quote stands for one quote inside the text.
            if (pos < text.length() && text.charAt(pos) == '"') {
                sb.append('"');
                pos++;
            } else {
                return new LiteralExpression(sb.toString(), null);
            }
        }
    }

    private SpreadsheetCalculationError errorLiteral() {
        // Error texts are matched by exact, case-sensitive prefix at pos.
        for (Map.Entry<String, SpreadsheetCalculationError> entry : ErrorValueExpression.ERRORS_BY_TEXT.entrySet()) {
            if (text.startsWith(entry.getKey(), pos)) {
                pos += entry.getKey().length();
                return entry.getValue();
            }
        }
        throw error("Unknown error value");
    }

    private Expression array() {
        pos++;
        List<Object> values = new ArrayList<>();
        // columns stays -1 until the first row ends; count is the width of the row being read.
        int columns = -1;
        int count = 0;
        while (true) {
            values.add(arrayValue());
            count++;
            skipSpaces();
            if (accept(','))
                continue;
            // Every row must be as wide as the first.
            if (columns < 0)
                columns = count;
            else if (count != columns)
                throw error("Array rows differ in length");
            // The width is reset before the next row, which starts after ';'.
            count = 0;
            if (accept(';'))
                continue;
            expect('}');
            // Values are stored flat, row after row. For example, {1,2;3,4} gives [1,2,3,4] with
            // columns 2, while {1,2;3} fails because its rows differ in length.
            return new ArrayExpression(values, columns);
        }
    }

    private Object arrayValue() {
        skipSpaces();
        // Array elements must be constants. Text is evaluated at once, numbers are parsed and TRUE
        // or FALSE are matched in any case; a reference or formula inside braces fails as an
        // invalid array value.
        if (pos < text.length() && text.charAt(pos) == '"')
            return string().evaluate(context);
        // A minus sign is allowed only before a number. -TRUE fails, because the logical check is
        // skipped when negative is set.
        boolean negative = accept('-');
        Matcher number = NUMBER.matcher(text).region(pos, text.length());
        if (number.lookingAt()) {
            pos = number.end();
            double value = Double.parseDouble(number.group());
            return negative ? -value : value;
        }
        if (!negative) {
            for (String logical : new String[] { "TRUE", "FALSE" }) {
                if (text.regionMatches(true, pos, logical, 0, logical.length())) {
                    pos += logical.length();
                    return Boolean.valueOf(logical);
                }
            }
        }
        throw error("Invalid array value");
    }

    private Expression numberOrRows() {
        int start = pos;
        int end = wordEnd(pos);
        // A sheet name may start with a digit (2024!A1), and rows are written 1:3.
        if (text.lastIndexOf('!', end - 1) >= pos)
            return word();
        Matcher rows = ROW_RANGE.matcher(text).region(pos, text.length());
        // The row range must end at a word boundary. 1:3 qualifies, but 1:3A does not and falls
        // through to number parsing, which reads only the 1.
        if (rows.lookingAt() && wordEnd(rows.end()) == rows.end()) {
            pos = rows.end();
            return reference(start);
        }
        Matcher number = NUMBER.matcher(text).region(pos, text.length());
        if (!number.lookingAt())
            throw error("Invalid number");
        pos = number.end();
        // The parsed value is kept together with its matched text.
        return new LiteralExpression(Double.parseDouble(number.group()), number.group());
    }

    /**
     * The quoted sheet name must be followed by '!' and a cell word. The whole span, quotes
     * included (as in 'My Sheet'!A1), goes to reference().
     */
    private Expression quotedReference() {
        int start = pos;
        pos++;
        while (true) {
            int end = text.indexOf('\'', pos);
            if (end < 0)
                throw error("Missing closing quote");
            pos = end + 1;
            // Two quotes stand for one quote in the sheet name.
            if (pos < text.length() && text.charAt(pos) == '\'')
                pos++;
            else
                break;
        }
        expect('!');
        pos = wordEnd(pos);
        return reference(start);
    }

    private Expression word() {
        int start = pos;
        pos = wordEnd(pos);
        String name = text.substring(start, pos);

        // A call needs '(' right after the name with no space, and no '!' in the name. SUM (1) is
        // not read as a call.
        if (pos < text.length() && text.charAt(pos) == '(' && name.indexOf('!') < 0) {
            pos++;
            return call(name, arguments());
        }

        FunctionDefinition function = functions.find(name);
        // A bare-name function, such as TRUE, stands alone as a call with a null argument list. A
        // following '[' makes it a table reference instead.
        if (function != null && function.allowsBareName() && (pos >= text.length() || text.charAt(pos) != '['))
            return new FunctionExpression(function, null);

        return reference(start);
    }

    /**
     * Ends a reference word that began at start: adds a table's brackets or the second half of
     * a range, then asks the context. Text that is no reference becomes an unknown identifier.
     */
    private Expression reference(int start) {
        // Bracket text after a name is consumed with nesting, so Table1[[#Data],[Col]] is taken
        // whole. An unclosed bracket fails with Missing ']'.
        if (pos < text.length() && text.charAt(pos) == '[') {
            int depth = 0;
            do {
                char c = text.charAt(pos++);
                if (c == '[')
                    depth++;
                else if (c == ']')
                    depth--;
                if (depth > 0 && pos >= text.length())
                    throw error("Missing ']'");
            } while (depth > 0);
        }

        // A1:B2 is read as one reference. A second half that names its sheet (A1:Data!B2) is left
        // to the range operator.
        int end = wordEnd(pos + 1);
        // end is where a word after ':' would end, and pos + 1 < end requires at least one
        // character there. For A1:B2, the context gets "A1:B2". If the context rejects the joined
        // text, only the first half is used.
        if (pos + 1 < end && text.charAt(pos) == ':' && text.lastIndexOf('!', end - 1) <= pos) {
            Expression range = context.parseReference(text.substring(start, end));
            if (range != null) {
                pos = end;
                return range;
            }
        }

        String referenceText = text.substring(start, pos);
        Expression reference = context.parseReference(referenceText);
        return reference != null ? reference : new UnknownIdentifierExpression(referenceText);
    }

    private Expression call(String name, List<Expression> arguments) {
        // Saved files write newer functions with this prefix.
        String lookupName = name.regionMatches(true, 0, "_xlfn.", 0, 6) ? name.substring(6) : name;
        FunctionDefinition function = functions.find(lookupName);
        if (function == null)
            return new UnknownFunctionExpression(name, arguments);
        // Argument counts are checked while parsing, so a wrong count is a parser error. With
        // equal bounds, the "to" part is left out of the message.
        if (arguments.size() < function.getMinArguments() || arguments.size() > function.getMaxArguments())
            throw error("Function " + function.getName() + " takes " + function.getMinArguments()
                    + (function.getMaxArguments() != function.getMinArguments()
                            ? " to " + function.getMaxArguments() : "")
                    + " arguments, not " + arguments.size());
        return new FunctionExpression(function, arguments);
    }

    // An omitted argument, as in IF(A1,,1), is the empty expression.
    private List<Expression> arguments() {
        List<Expression> arguments = new ArrayList<>();
        // An immediate ')' gives an empty list, so F() has no arguments rather than one empty
        // argument.
        if (accept(')'))
            return arguments;
        while (true) {
            skipSpaces();
            // A comma or ')' where an argument should start records an empty argument, so F(1,)
            // gets two arguments.
            if (pos < text.length() && (text.charAt(pos) == ',' || text.charAt(pos) == ')'))
                arguments.add(EmptyExpression.INSTANCE);
            else
                arguments.add(comparison());
            if (accept(','))
                continue;
            expect(')');
            return arguments;
        }
    }

    /**
     * Spaces are skipped first, so every token check tolerates leading whitespace.
     */
    private boolean accept(char c) {
        skipSpaces();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!accept(c))
            throw error("Expected '" + c + "'");
    }

    private void skipSpaces() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
            pos++;
    }

    /**
     * Because '.' and '!' are word characters, _xlfn.X and Sheet1!A1 are each read as one word.
     */
    private int wordEnd(int from) {
        while (from < text.length() && isWordChar(text.charAt(from)))
            from++;
        return from;
    }

    private static boolean isWordStart(char c) {
        // '$' and backslash may begin a word, as in $A$1.
        return Character.isLetter(c) || c == '_' || c == '\\' || c == '$';
    }

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == '$' || c == '\\' || c == '!';
    }

    private SpreadsheetParserException error(String message) {
        // The position is reported one-based: pos 0 is shown as position 1.
        return new SpreadsheetParserException(message + " at position " + (pos + 1) + " in formula '" + formula + "'.");
    }
}
