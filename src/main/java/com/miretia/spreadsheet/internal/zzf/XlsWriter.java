/*
 * Saves an ExcelFile as an XLS workbook. The constructor creates an empty HSSF workbook and its
 * settings, and write fills that workbook from the file and streams it out, encrypting when the
 * options carry a password.
 */
package com.miretia.spreadsheet.internal.zzf;

import com.miretia.spreadsheet.ExcelFile;
import com.miretia.spreadsheet.XlsSaveOptions;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.record.crypto.Biff8EncryptionKey;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class XlsWriter {

    private ExcelFile file;
    private OutputStream output;
    private HSSFWorkbook workbook;
    private XlsSaveSettings settings;

    public XlsWriter(ExcelFile file, OutputStream output, XlsSaveOptions options) {
        this.file = file;
        this.output = output;

        workbook = new HSSFWorkbook();
        settings = new XlsSaveSettings(file, workbook, options);
    }

    public void write() throws IOException {
        XlsWorkbookFiller.fill(file, workbook, settings);

        boolean encrypt = settings.getOptions().getPassword() != null;
        // Set just before writing, so the workbook is written encrypted with this password.
        if (encrypt)
            Biff8EncryptionKey.setCurrentUserPassword(settings.getOptions().getPassword());

        try {
            workbook.write(output);
        } finally {
            // The password is kept per thread; clear it so later saves are not encrypted with it.
            if (encrypt)
                Biff8EncryptionKey.setCurrentUserPassword(null);
        }
    }
}
