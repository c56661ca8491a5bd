/*
 * Object source holding an embedded copy of a document together with a file path it links to.
 * Loading prefers the linked file and falls back to the embedded copy when the file cannot be
 * read.
 */
package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.MemoryInputStream;
import com.miretia.internal.core.zzb.StreamHelpers;
import com.miretia.spreadsheet.ExcelObjectSourceType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmbedAndLinkSource extends ObjectSource {
    
    private final MemoryInputStream embeddedDocument;
    private final String path;
    
    /**
     * Stays null until a file read succeeds or a document is supplied; the loaded flag records
     * that an attempt was made.
     */
    private MemoryInputStream loadedDocument;
    private boolean loaded;

    public EmbedAndLinkSource(MemoryInputStream embeddedDocument, String path) {
        assert embeddedDocument != null;
        assert path != null;
        
        this.embeddedDocument = embeddedDocument;
        this.path = path;
    }

    @Override
    public ExcelObjectSourceType getSourceType() {
        return ExcelObjectSourceType.EMBED_AND_LINK;
    }
    
    @Override
    public MemoryInputStream getCachedDocument() {
        return embeddedDocument;
    }

    @Override
    public String getPath() {
        return path;
    }

    public MemoryInputStream loadFromFile() {
        if (!loaded) {
            // Set before reading, so a failed read is not retried and later calls return null from
            // here.
            loaded = true;

            try {
                try (InputStream stream = new FileInputStream(path)) {
                    loadedDocument = new MemoryInputStream(StreamHelpers.readAllBytes(stream));
                }
            } catch (IOException ex) {
                // When we cannot reach it, we consider it as non existing.
            }
        }
        
        return loadedDocument;
    }

    /**
     * A null argument is ignored, so a later file read can still happen.
     */
    public void setLoadedDocument(MemoryInputStream document) {
        if (document != null) {
            assert !loaded;

            loaded = true;
            loadedDocument = document;
        }
    }

    @Override
    protected MemoryInputStream loadDocument() {
        // The linked file comes first; the embedded copy is used when the file read gave nothing.
        MemoryInputStream link = loadFromFile();
        return link != null ? link : embeddedDocument;
    }
}
