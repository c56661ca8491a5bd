package com.miretia.spreadsheet;

import com.miretia.internal.core.Pair;
import com.miretia.spreadsheet.internal.calculationengine.SpreadsheetEvaluationContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A rectangle of cells on one sheet, by 0-based first and last row and column. Reading a cell
 * through the range allocates it.
 */
public final class CellRange extends AbstractRange implements Iterable<ExcelCell> {

    private static final Pattern POSITION = Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,7})");

    private final int firstRowIndex;
    private final int firstColumnIndex;
    private final int lastRowIndex;
    private final int lastColumnIndex;

    /**
     * The whole sheet.
     */
    CellRange(ExcelWorksheet worksheet) {
        this(worksheet, 0, 0, ExcelRowCollection.MAX_ROWS - 1, ExcelColumnCollection.MAX_COLUMNS - 1);
    }

    private CellRange(ExcelWorksheet worksheet, int firstRowIndex, int firstColumnIndex, int lastRowIndex, int lastColumnIndex) {
        super(worksheet);
        if (firstRowIndex < 0 || firstColumnIndex < 0 || lastRowIndex >= ExcelRowCollection.MAX_ROWS
                || lastColumnIndex >= ExcelColumnCollection.MAX_COLUMNS || firstRowIndex > lastRowIndex
                || firstColumnIndex > lastColumnIndex)
            throw new IllegalArgumentException("Invalid range.");
        this.firstRowIndex = firstRowIndex;
        this.firstColumnIndex = firstColumnIndex;
        this.lastRowIndex = lastRowIndex;
        this.lastColumnIndex = lastColumnIndex;
    }

    public static CellRange create(ExcelWorksheet worksheet, int firstRowIndex, int firstColumnIndex, int lastRowIndex, int lastColumnIndex) {
        return new CellRange(worksheet, firstRowIndex, firstColumnIndex, lastRowIndex, lastColumnIndex);
    }

    /**
     * The same cells on another sheet.
     */
    public static CellRange copyTo(ExcelWorksheet worksheet, CellRange range) {
        return new CellRange(worksheet, range.firstRowIndex, range.firstColumnIndex, range.lastRowIndex, range.lastColumnIndex);
    }

    /**
     * Parses a cell position such as "B3" or "$B$3". The second item tells whether the text is one;
     * the first is its 0-based row and column, or null.
     */
    public static Pair<RowColumn, Boolean> tryParsePosition(String position) {
        Matcher matcher = POSITION.matcher(position);
        if (matcher.matches()) {
            String column = matcher.group(1).toUpperCase();
            long row = Long.parseLong(matcher.group(2));
            if (row >= 1 && row <= ExcelRowCollection.MAX_ROWS
                    && (column.length() < 3 || column.compareTo("XFD") <= 0))
                return new Pair<>(RowColumn.create((int)row - 1, ExcelColumnCollection.columnNameToIndex(column)), true);
        }
        return new Pair<>(null, false);
    }

    /**
     * "B3" gives row 2, column 1.
     */
    public static RowColumn positionToRowColumn(String position) {
        Pair<RowColumn, Boolean> result = tryParsePosition(position);
        if (!result.getSecond())
            throw new IllegalArgumentException("'" + position + "' is not a cell position.");
        return result.getFirst();
    }

    public int getFirstRowIndex() {
        return firstRowIndex;
    }

    public int getLastRowIndex() {
        return lastRowIndex;
    }

    public int getFirstColumnIndex() {
        return firstColumnIndex;
    }

    public int getLastColumnIndex() {
        return lastColumnIndex;
    }

    public int getWidth() {
        return lastColumnIndex - firstColumnIndex + 1;
    }

    public int getHeight() {
        return lastRowIndex - firstRowIndex + 1;
    }

    @Override
    public String getName() {
        String first = ExcelColumnCollection.columnIndexToName(firstColumnIndex) + (firstRowIndex + 1);
        if (firstRowIndex == lastRowIndex && firstColumnIndex == lastColumnIndex)
            return first;
        return first + ":" + ExcelColumnCollection.columnIndexToName(lastColumnIndex) + (lastRowIndex + 1);
    }

    /**
     * By row and column relative to the range's first cell.
     */
    public ExcelCell get(int relativeRowIndex, int relativeColumnIndex) {
        if (relativeRowIndex < 0 || relativeRowIndex >= getHeight() || relativeColumnIndex < 0 || relativeColumnIndex >= getWidth())
            throw new IndexOutOfBoundsException("The cell is outside the range.");
        return ExcelCell.getOrAllocate(getSheet().getRows().get(firstRowIndex + relativeRowIndex), firstColumnIndex + relativeColumnIndex);
    }

    /**
     * By position in the range, row by row.
     */
    public ExcelCell get(int index) {
        return get(index / getWidth(), index % getWidth());
    }

    /**
     * By a position such as "B2", relative to the range's first cell.
     */
    public ExcelCell get(String position) {
        RowColumn rowColumn = positionToRowColumn(position);
        return get(rowColumn.getRow(), rowColumn.getColumn());
    }

    public CellRange getSubrangeAbsolute(int firstRowIndex, int firstColumnIndex, int lastRowIndex, int lastColumnIndex) {
        if (firstRowIndex < this.firstRowIndex || lastRowIndex > this.lastRowIndex
                || firstColumnIndex < this.firstColumnIndex || lastColumnIndex > this.lastColumnIndex)
            throw new IndexOutOfBoundsException("The subrange is outside the range.");
        return new CellRange(getSheet(), firstRowIndex, firstColumnIndex, lastRowIndex, lastColumnIndex);
    }

    /**
     * Every cell of the range, row by row, allocating each. A range over whole columns stops at the
     * last allocated row, and one over whole rows at the widest allocated row: the cells past them
     * are empty, and allocating a million of them would only grow the sheet.
     */
    @Override
    public Iterator<ExcelCell> iterator() {
        int height = getHeight() == ExcelRowCollection.MAX_ROWS ? Math.min(getHeight(), getSheet().getRows().size()) : getHeight();
        int width = getWidth() == ExcelColumnCollection.MAX_COLUMNS ? Math.min(getWidth(), getSheet().calculateMaxUsedColumns()) : getWidth();
        return new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < (long)width * height;
            }

            @Override
            public ExcelCell next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                ExcelCell cell = get((int)(index / width), (int)(index % width));
                index++;
                return cell;
            }
        };
    }

    /**
     * The cells of the range that are already allocated, row by row; allocates nothing.
     */
    public Iterable<ExcelCell> getAllocatedCells() {
        List<ExcelCell> cells = new ArrayList<>();
        ExcelRowCollection rows = getSheet().getRows();
        for (int r = firstRowIndex; r <= lastRowIndex && r < rows.size(); r++) {
            ExcelCellCollection rowCells = rows.get(r).getAllocatedCells();
            for (int c = firstColumnIndex; c <= lastColumnIndex && c < rowCells.size(); c++)
                cells.add(rowCells.get(c));
        }
        return cells;
    }

    /**
     * Calculates every formula in the range. One context serves the whole run, so a formula that
     * reads another formula cell calculates it on demand, once.
     */
    public void calculate() {
        SpreadsheetEvaluationContext context = null;
        for (ExcelCell cell : getAllocatedCells()) {
            if (cell.getCellFormula() == null)
                continue;
            if (context == null)
                context = new SpreadsheetEvaluationContext(cell);
            cell.calculate(context, false);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CellRange))
            return false;
        CellRange other = (CellRange)obj;
        return getSheet() == other.getSheet() && firstRowIndex == other.firstRowIndex && firstColumnIndex == other.firstColumnIndex
                && lastRowIndex == other.lastRowIndex && lastColumnIndex == other.lastColumnIndex;
    }

    @Override
    public int hashCode() {
        return ((firstRowIndex * 31 + firstColumnIndex) * 31 + lastRowIndex) * 31 + lastColumnIndex;
    }
}
