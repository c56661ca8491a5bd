package com.miretia.spreadsheet;

/**
 * The password of a protected worksheet. It applies while the sheet is protected
 * (ExcelWorksheet.setProtected).
 */
public final class WorksheetProtection {

    private int passwordHash;

    public WorksheetProtection() {
    }

    public WorksheetProtection(WorksheetProtection source) {
        passwordHash = source.passwordHash;
    }

    public int getPasswordHash() { return passwordHash; }

    public void setPassword(String password) {
        passwordHash = hashPassword(password);
    }

    /**
     * The legacy 16-bit password verifier of the spreadsheet file formats: each character as one
     * byte (its low byte, or its high byte when the low one is 0), from the last to the first, is
     * XORed into a 15-bit value rotated left by one bit; the result is rotated once more and XORed
     * with the length and 0xCE4B. No password gives 0.
     */
    static int hashPassword(String password) {
        if (password == null || password.isEmpty())
            return 0;

        int hash = 0;
        for (int i = password.length() - 1; i >= 0; i--) {
            hash = rotateLeft15(hash);
            char ch = password.charAt(i);
            hash ^= (ch & 0xFF) != 0 ? ch & 0xFF : ch >> 8;
        }
        hash = rotateLeft15(hash);
        return hash ^ password.length() ^ 0xCE4B;
    }

    private static int rotateLeft15(int value) {
        return ((value >> 14) & 0x01) | ((value << 1) & 0x7FFF);
    }
}
