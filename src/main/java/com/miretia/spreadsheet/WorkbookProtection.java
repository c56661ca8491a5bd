/*
 * Holds a workbook's protection settings: structure and window flags, an integer password hash
 * limited to 0..65534, and algorithm name, hash value, salt value and spin count fields.
 * setPassword clears those four fields and stores only the integer hash from
 * WorksheetProtection.hashPassword. copy, and clone through it, build a new instance with every
 * field carried over.
 */
package com.miretia.spreadsheet;

/**
 * Modifies the protection of a workbook.
 */
public class WorkbookProtection {

    private String algorithmName;
    private String hashValue;
    private String saltValue;
    private int spinCount;

    public String getAlgorithmName() {
        return algorithmName;
    }

    public void setAlgorithmName(String algorithmName) {
        this.algorithmName = algorithmName;
    }

    public String getHashValue() {
        return hashValue;
    }

    public void setHashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    public String getSaltValue() {
        return saltValue;
    }

    public void setSaltValue(String saltValue) {
        this.saltValue = saltValue;
    }

    public int getSpinCount() {
        return spinCount;
    }

    public void setSpinCount(int spinCount) {
        this.spinCount = spinCount;
    }

    WorkbookProtection() {
    }

    public int getPasswordHash() {
        return this.passwordHash;
    }

    public void setPasswordHash(int passwordHash) {
        // Accepts 0 to 65534 inclusive (Short.MAX_VALUE * 2 = 65534); any negative value or 65535
        // and above throws.
        if (passwordHash < 0 || passwordHash > Short.MAX_VALUE * 2)
            throw new IllegalArgumentException("Password hash needs to be set to value of max Short.MAX_VALUE * 2");
        this.passwordHash = passwordHash;
    }

    private int passwordHash;

    public boolean isProtectStructure() {
        return this.protectStructure;
    }

    public void setProtectStructure(boolean protectStructure) {
        this.protectStructure = protectStructure;
    }

    private boolean protectStructure;

    public boolean isProtectWindows() {
        return this.protectWindows;
    }

    public void setProtectWindows(boolean protectWindows) {
        this.protectWindows = protectWindows;
    }

    private boolean protectWindows;

    /**
     * Sets password for workbook protection.
     *
     * @param password Plain text password.
     */
    public void setPassword(String password) {
        // The algorithm, hash, salt and spin fields are cleared first, so values from an earlier
        // password do not stay beside the new integer hash.
        this.algorithmName = null;
        this.hashValue = null;
        this.saltValue = null;
        this.spinCount = 0;

        this.passwordHash = WorksheetProtection.hashPassword(password);
    }

    /**
     * Copy this protection.
     *
     * @return Copied workbook protection.
     */
    public WorkbookProtection copy() {
        WorkbookProtection copy = new WorkbookProtection();
        // Assigned directly, which skips the setter's range check; the source value has already
        // passed that check or is still the default 0.
        copy.passwordHash = passwordHash;

        copy.setAlgorithmName(getAlgorithmName());
        copy.setHashValue(getHashValue());
        copy.setSaltValue(getSaltValue());
        copy.setSpinCount(getSpinCount());

        copy.setProtectStructure(isProtectStructure());
        copy.setProtectWindows(isProtectWindows());

        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so no CloneNotSupportedException is thrown here even though the
        // signature declares it.
        return this.copy();
    }
}
