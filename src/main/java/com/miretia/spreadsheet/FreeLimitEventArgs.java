package com.miretia.spreadsheet;

/** The workbook that reached the free limit, and the action the listeners choose. */
public final class FreeLimitEventArgs {

    private final ExcelFile workbook;
    private FreeLimitReachedAction freeLimitReachedAction = FreeLimitReachedAction.THROW_EXCEPTION;

    public FreeLimitEventArgs(ExcelFile workbook) {
        this.workbook = workbook;
    }

    public ExcelFile getWorkbook() {
        return workbook;
    }

    public FreeLimitReachedAction getFreeLimitReachedAction() {
        return freeLimitReachedAction;
    }

    public void setFreeLimitReachedAction(FreeLimitReachedAction value) {
        freeLimitReachedAction = value;
    }
}
