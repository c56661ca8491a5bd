/*
 * Evaluates spreadsheet statistical functions and registers each one by name in a FunctionTable.
 * Most handlers flatten their arguments into a list of doubles through
 * StatisticalArguments.collectNumbers, passing a boolean flag that AVERAGE, STDEV, VAR and COUNT
 * set to true and their A variants set to false, and then reduce that list. The private helpers
 * averageOf, variance and stdev do the arithmetic, and the public wrappers differ only in the
 * flags they pass. SUMPRODUCT checks argument shapes before collecting, while RANK and NORMSDIST
 * also evaluate single arguments directly as doubles.
 */
package com.miretia.spreadsheet.internal.calculationengine.functions;

import com.miretia.internal.calculationengine.DoubleConversionMode;
import com.miretia.internal.calculationengine.EvaluationContext;
import com.miretia.internal.calculationengine.FunctionTable;
import com.miretia.internal.calculationengine.expressions.ArrayExpression;
import com.miretia.internal.calculationengine.expressions.Expression;
import com.miretia.internal.core.collections.Sequences;
import com.miretia.spreadsheet.CellRange;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationError;
import com.miretia.spreadsheet.calculationengine.SpreadsheetCalculationException;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;
import com.miretia.spreadsheet.internal.calculationengine.zza.ReferenceExpression;
import org.apache.commons.math3.special.Erf;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StatisticalFunctions {

    /**
     * The result is the plain sum divided by the count. If no numbers are collected, the division
     * is 0.0/0, which yields NaN rather than an exception.
     */
    private static double averageOf(List<Expression> args, EvaluationContext context, boolean ignoreText) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, ignoreText);
        double sum = 0.0;
        for (Double d : list) sum += d;
        return sum / list.size();
    }

    /**
     * Uses the one-pass form sumSq/n - mean^2, and the sample form scales it by n/(n-1). For
     * 1,2,3: sum 6, sumSq 14, 14/3 - 4 = 2/3 for the population and 1 for the sample. Fewer than
     * two values give 0 for both forms, so n-1 never reaches zero. Rounding in the one-pass form
     * can leave a tiny negative for equal values (0.1, 0.1, 0.1), which counts as 0.
     */
    private static double variance(List<Expression> args, EvaluationContext context, boolean ignoreText, boolean population) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, ignoreText);
        double sum = 0.0;
        double squaresSum = 0.0;
        double value;
        for (Double d : list) {
            value = d;
            sum += value;
            squaresSum += value * value;
        }
        if (list.size() > 1) return population ? Math.max(0.0, squaresSum / list.size() - sum / list.size() * (sum / list.size())) :
                Math.max(0.0, (squaresSum / list.size() - sum / list.size() * (sum / list.size())) * list.size() / (list.size() - 1));
        else return 0.0;
    }

    /**
     * Square root of the quantity variance computes. For 1,2,3 the sample form gives 1 and the
     * population form gives about 0.816. A tiny negative from rounding counts as 0, as in variance.
     */
    private static double stdev(List<Expression> args, EvaluationContext context, boolean ignoreText, boolean population) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, ignoreText);
        double sum = 0.0;
        double squaresSum = 0.0;
        double value;
        for (Double d : list) {
            value = d;
            sum += value;
            squaresSum += value * value;
        }
        if (list.size() > 1) return population ? Math.sqrt(Math.max(0.0, squaresSum / list.size() - sum / list.size() * (sum / list.size()))) :
                Math.sqrt(Math.max(0.0, (squaresSum / list.size() - sum / list.size() * (sum / list.size())) * list.size() / (list.size() - 1)));
        else return 0.0;
    }

    /**
     * The two integers give the minimum and maximum argument counts. Pairs such as STDEV/STDEVA or
     * VARP/VARPA route to the same private helper and differ only in the flags the wrapper passes.
     */
    public static void register(FunctionTable functionTable) {
        functionTable.register("AVEDEV", 1, 255, StatisticalFunctions::avedev);
        functionTable.register("AVERAGE", 1, 255, StatisticalFunctions::average);
        functionTable.register("AVERAGEA", 1, 255, StatisticalFunctions::averageA);
        functionTable.register("MODE", 1, 255, StatisticalFunctions::mode);
        functionTable.register("STDEV", 1, 255, StatisticalFunctions::stdev);
        functionTable.register("STDEVA", 1, 255, StatisticalFunctions::stdevA);
        functionTable.register("STDEVP", 1, 255, StatisticalFunctions::stdevPop);
        functionTable.register("STDEVPA", 1, 255, StatisticalFunctions::stdevPopA);
        functionTable.register("COUNT", 1, 255, StatisticalFunctions::count);
        functionTable.register("COUNTA", 1, 255, StatisticalFunctions::countA);
        functionTable.register("VAR", 1, 255, StatisticalFunctions::variance);
        functionTable.register("VARA", 1, 255, StatisticalFunctions::varianceA);
        functionTable.register("VARP", 1, 255, StatisticalFunctions::variancePop);
        functionTable.register("VARPA", 1, 255, StatisticalFunctions::variancePopA);
        functionTable.register("PRODUCT", 1, 255, StatisticalFunctions::product);
        functionTable.register("RANK.EQ", 2, 3, StatisticalFunctions::rankEq);
        functionTable.register("RANK.AVG", 2, 3, StatisticalFunctions::rankAvg);
        functionTable.register("SUMPRODUCT", 1, 255, StatisticalFunctions::sumProduct);
        functionTable.register("NORMSDIST", 1, StatisticalFunctions::normsDist);
        functionTable.register("MEDIAN", 1, 255, StatisticalFunctions::median);
    }

    /**
     * The method makes two passes over the list: the first finds the mean, and the second averages
     * the absolute distances from it. For 1, 2, 6 the mean is 3, the distances are 2, 1 and 3, and
     * the result is 2.
     */
    public static Object avedev(List<Expression> args, EvaluationContext context) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, true);
        double avg = 0.0;
        for (int i = 0; i < list.size(); i++) avg += list.get(i);
        avg /= list.size();
        double sumOfDiff = 0.0;
        for (int i = 0; i < list.size(); i++) sumOfDiff += Math.abs(list.get(i) - avg);
        return sumOfDiff / list.size();
    }

    public static Object average(List<Expression> args, EvaluationContext context) {
        return averageOf(args, context, true);
    }

    public static Object averageA(List<Expression> args, EvaluationContext context) {
        return averageOf(args, context, false);
    }

    public static Object mode(List<Expression> args, EvaluationContext context) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, true);
        // Occurrences are counted per distinct value in a HashMap keyed by boxed Double, so equal
        // numbers from different arguments share one count.
        Map<Double, Integer> map = new HashMap<Double, Integer>();
        for (double d : list) {
            if (map.containsKey(d)) map.put(d, map.get(d) + 1);
            else map.put(d, 1);
        }
        // The seed entry has count 0, so any counted value replaces it. Only a strictly greater
        // count replaces the current entry, so when two values tie for the highest count, the
        // winner is whichever the HashMap iterates first.
        Map.Entry<Double, Integer> maxEntry = new AbstractMap.SimpleImmutableEntry<Double, Integer>(0.0, 0);
        for (Map.Entry<Double, Integer> entry : map.entrySet()) {
            if (entry.getValue() > maxEntry.getValue()) maxEntry = entry;
        }
        // A highest count of 1 means no value repeats, which is reported as NOT_AVAILABLE. For 1,
        // 2, 2, 3 the count for 2 is 2, so the result is 2.0.
        if (maxEntry.getValue() != 1) return maxEntry.getKey();
        else throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, null);
    }

    public static Object stdev(List<Expression> args, EvaluationContext context) {
        return stdev(args, context, true, false);
    }

    public static Object stdevA(List<Expression> args, EvaluationContext context) {
        return stdev(args, context, false, false);
    }

    public static Object stdevPop(List<Expression> args, EvaluationContext context) {
        return stdev(args, context, true, true);
    }

    public static Object stdevPopA(List<Expression> args, EvaluationContext context) {
        return stdev(args, context, false, true);
    }

    /**
     * COUNT and COUNTA differ only in the boolean passed to StatisticalArguments.collectNumbers.
     */
    public static Object count(List<Expression> args, EvaluationContext context) {
        return StatisticalArguments.collectNumbers(args, context, true).size();
    }

    public static Object countA(List<Expression> args, EvaluationContext context) {
        return StatisticalArguments.collectNumbers(args, context, false).size();
    }

    public static Object variance(List<Expression> args, EvaluationContext context) {
        return variance(args, context, true, false);
    }

    public static Object varianceA(List<Expression> args, EvaluationContext context) {
        return variance(args, context, false, false);
    }

    public static Object variancePop(List<Expression> args, EvaluationContext context) {
        return variance(args, context, true, true);
    }

    public static Object variancePopA(List<Expression> args, EvaluationContext context) {
        return variance(args, context, false, true);
    }

    public static Object product(List<Expression> args, EvaluationContext context) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, true);
        double result = 1.0;
        for (Double d : list) result *= d;
        return result;
    }

    /**
     * The number to rank is evaluated as a double. Only the second argument is flattened to
     * numbers, which are then sorted ascending. With no third argument or a third argument of 0,
     * the rank is descending: the scan starts from the largest value and a match at index i gives
     * array.length - i. Any other order value ranks ascending and returns i + 1. For 3, 5, 5, 7
     * and number 5, descending finds i = 2 and gives 2, and ascending finds i = 1 and gives 2, so
     * tied values take the best rank.
     */
    public static Object rankEq(List<Expression> args, EvaluationContext context) {
        double number = args.get(0).evaluateToDouble(context);
        List<Double> list = StatisticalArguments.collectNumbers(Arrays.asList(args.get(1)), context, true);
        Double[] array = new Double[list.size()];
        Sequences.copyTo(list, array, 0);
        Arrays.sort(array);
        if (args.size() != 3 || args.get(2).evaluateToDouble(context) == 0) {
            for (int i = array.length - 1; i >= 0; i--) {
                // Comparing the Double element with the double number unboxes it, so this is a
                // numeric comparison and not a reference comparison.
                if (array[i] == number) return array.length - i;
            }
        } else {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == number) return i + 1;
            }
        }
        throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Requested number not found.");
    }

    /**
     * Sorting and the choice of order work as in RANK.EQ, but every matching position contributes
     * a rank and the result is their mean. For 3, 5, 5, 7 and number 5, descending collects ranks
     * 2 and 3, giving 2.5.
     */
    public static Object rankAvg(List<Expression> args, EvaluationContext context) {
        double number = args.get(0).evaluateToDouble(context);
        List<Double> list = StatisticalArguments.collectNumbers(Arrays.asList(args.get(1)), context, true);
        Double[] array = new Double[list.size()];
        Sequences.copyTo(list, array, 0);
        Arrays.sort(array);
        // The collected numbers already live in array, so the list is emptied and reused to hold
        // the matching ranks.
        list.clear();
        if (args.size() != 3 || args.get(2).evaluateToDouble(context) == 0) {
            for (int i = array.length - 1; i >= 0; i--) {
                if (array[i] == number) list.add((double) array.length - i);
            }
        } else {
            for (int i = 0; i < array.length; i++) {
                if (array[i] == number) list.add(i + 1.0);
            }
        }
        if (list.isEmpty()) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.NOT_AVAILABLE, "Requested number not found.");
        double answer = 0.0;
        for (Double d : list) answer += d;
        return answer / list.size();
    }

    public static Object sumProduct(List<Expression> args, EvaluationContext context) {
        // All arguments must have the same dimensions.
        int width = -1;
        // A width of -1 marks that no argument has been seen yet. The first argument sets the
        // shape, and every later argument must match it exactly or the result is VALUE.
        int height = -1;
        for (Expression arg : args) {
            switch (arg.getType()) {
                case REFERENCE:
                    CellRange range = ((ReferenceExpression) arg).getRange((SpreadsheetEvaluationContext) context);
                    if (width >= 0) {
                        if (width != range.getWidth() || height != range.getHeight()) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid parameter size");
                    } else {
                        width = range.getWidth();
                        height = range.getHeight();
                    }
                    break;
                // An array literal counts as a single column whose height is its number of values.
                // It therefore matches only a one-column range of that height, or another array of
                // the same size.
                case ARRAY:
                    int size = ((ArrayExpression) arg).getValues().size();
                    if (width >= 0) {
                        if (width != 1 || height != size) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid parameter size");
                    } else {
                        width = 1;
                        height = size;
                    }
                    break;
                // Any other expression counts as a single cell, so mixing it with a larger range
                // or array fails the shape check.
                default:
                    if (width >= 0) {
                        if (width != 1 || height != 1) throw new SpreadsheetCalculationException(SpreadsheetCalculationError.VALUE, "Invalid parameter size");
                    } else {
                        width = 1;
                        height = 1;
                    }
            }
        }
        List<List<Double>> allLists = new ArrayList<List<Double>>(args.size());
        for (int i = 0; i < args.size(); i++) {
            // Each argument is collected on its own, so position k in every list refers to the
            // same cell of the common shape.
            allLists.add(StatisticalArguments.collectNumbers(Arrays.asList(args.get(i)), context, DoubleConversionMode.NUMBERS_ONLY_ZERO));
        }
        double sum = 0.0;
        // With a single argument there is nothing to multiply, so the result is the sum of its
        // values.
        if (allLists.size() == 1) {
            for (Double d : allLists.get(0)) sum += d;
        } else {
            // Products are formed position by position across all lists and then summed. For {1;2}
            // and {3;4} this gives 1*3 + 2*4 = 11. The loop reads width*height entries from each
            // list, so each list must hold one value per cell.
            for (int k = 0; k < width * height; k++) {
                double product = 1.0;
                for (List<Double> list : allLists) product *= list.get(k);
                sum += product;
            }
        }
        return sum;
    }

    public static Object normsDist(List<Expression> args, EvaluationContext context) {
        double z = args.get(0).evaluateToDouble(context);
        // Scaling by the square root of 2 maps the standard normal argument onto the error
        // function, because the normal CDF is (1 + erf(z/√2)) / 2.
        z = z / Math.sqrt(2.0);
        // erf(z) for every z; a truncated power series diverges from about |z| = 2.
        double erf = Erf.erf(z);
        // erf + (1 - erf)/2 equals (1 + erf)/2. At z = 0 erf is 0 and the result is 0.5. For large
        // positive z erf approaches 1, and for large negative z it approaches -1, so the result
        // approaches 0.
        return erf + (1 - erf) / 2;
    }

    public static Object median(List<Expression> args, EvaluationContext context) {
        List<Double> list = StatisticalArguments.collectNumbers(args, context, true);
        // The collected list is sorted in place, and index size/2 then selects the upper middle
        // element. For 1, 4, 9 the index is 1 and the result is 4. For 1, 3, 4, 9 the index is 2
        // and the result is (4 + 3) / 2 = 3.5.
        Collections.sort(list);
        int index = list.size() / 2;
        if (list.size() % 2 != 0) return list.get(index);
        else return (list.get(index) + list.get(index - 1)) / 2;
    }
}
