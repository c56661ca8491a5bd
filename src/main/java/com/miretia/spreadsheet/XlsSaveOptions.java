package com.miretia.spreadsheet;

/**
 * Options for saving a workbook as .xls.
 */
public class XlsSaveOptions {

    // Null saves the file unencrypted.
    private String password;

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
