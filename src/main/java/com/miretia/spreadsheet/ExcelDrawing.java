package com.miretia.spreadsheet;

/**
 * A drawing on a sheet, known to the sheet by its id.
 */
public abstract class ExcelDrawing {

    private final Metadata metadata;

    protected ExcelDrawing(int id) {
        this.metadata = new Metadata(id);
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public static final class Metadata {

        private final int id;

        Metadata(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
