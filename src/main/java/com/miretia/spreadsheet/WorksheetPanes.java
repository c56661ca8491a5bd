package com.miretia.spreadsheet;

public class WorksheetPanes {

    private PanesState state;
    private float xSplit;
    private float ySplit;
    private String topLeftCell;
    private PanePosition activePane;

    /**
     * Creates new Worksheet panes.
     * @param state State that indicates do we split or just freeze panes.
     * @param xSplit x-axis split position.
     * @param ySplit y-axis split position.
     * @param topLeftCell Top-left visible cell.
     * @param activePane Pane which is active.
     */
    public WorksheetPanes(PanesState state, float xSplit, float ySplit, String topLeftCell, PanePosition activePane) {
        // The public constructor always validates. create with validate false skips the top-left
        // cell check.
        this(state, xSplit, ySplit, topLeftCell, activePane, true);
    }

    private WorksheetPanes(PanesState state, float xSplit, float ySplit, String topLeftCell, PanePosition activePane, boolean validate) {
        if (validate) {
            // Only non-SPLIT states with a given top-left cell are checked; SPLIT or a null cell
            // passes unchecked.
            if (state != PanesState.SPLIT && topLeftCell != null) {
                RowColumn rowCol = CellRange.positionToRowColumn(topLeftCell);
                // With ySplit 2 and xSplit 1, the cell's row index must be at least 2 and its
                // column index at least 1; anything lower lies inside the frozen area.
                if (rowCol.getRow() < ySplit || rowCol.getColumn() < xSplit)
                    throw new IllegalArgumentException("The top-left visible cell must be outside the frozen panes");
            }
        }

        this.state = state;
        this.xSplit = xSplit;
        this.ySplit = ySplit;
        this.topLeftCell = topLeftCell;
        this.activePane = activePane;
    }

    public static WorksheetPanes create(PanesState state, float xSplit, float ySplit, String topLeftCell, PanePosition activePane, boolean validate) {
        return new WorksheetPanes(state, xSplit, ySplit, topLeftCell, activePane, validate);
    }

    /**
     * Copies fields without validation, so an unvalidated source yields an equally unvalidated
     * copy. topLeftCell is an immutable String, so sharing it does not link the two objects.
     */
    public WorksheetPanes(WorksheetPanes sourcePane) {
        this.state = sourcePane.state;
        this.xSplit = sourcePane.xSplit;
        this.ySplit = sourcePane.ySplit;
        this.topLeftCell = sourcePane.topLeftCell;
        this.activePane = sourcePane.activePane;

    }

    /**
     * Gets state of panes.
     * @return State of panes.
     */
    public final PanesState getState() {
        return state;
    }

    /**
     * Sets state of panes.
     * @param value State of panes.
     */
    public final void setState(PanesState value) {
        // Setters do not validate, so they can build combinations the validating constructor would
        // reject, such as a frozen state with the top-left cell inside the frozen area.
        state = value;
    }

    /**
     * Gets horizontal split position of panes.
     * @return Horizontal split position of panes.
     */
    public final float getXSplit() {
        return xSplit;
    }

    /**
     * Sets horizontal split position of panes.
     * @param value Horizontal split position of panes.
     */
    public final void setXSplit(float value) {
        xSplit = value;
    }

    /**
     * Gets vertical split position of panes.
     * @return Vertical split position of panes.
     */
    public final float getYSplit() {
        return ySplit;
    }

    /**
     * Sets vertical split position of panes.
     * @param value Vertical split position of panes.
     */
    public final void setYSplit(float value) {
        ySplit = value;
    }

    /**
     * Gets the top-left visible cell.
     * @return Top left cell.
     */
    public final String getTopLeftCell() {
        return topLeftCell;
    }

    /**
     * Sets the top-left visible cell.
     * @param value Top left cell.
     */
    public final void setTopLeftCell(String value) {
        topLeftCell = value;
    }

    /**
     * Gets the pane that is active.
     * @return Active pane.
     */
    public final PanePosition getActivePane() {
        return activePane;
    }

    /**
     * Sets the pane that is active.
     * @param value Active pane.
     */
    public final void setActivePane(PanePosition value) {
        activePane = value;
    }
}
