/*
 * Object source that refers to a document by file path only, reading the file into memory the
 * first time it is needed and keeping those bytes afterwards.
 */
package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.MemoryInputStream;
import com.miretia.internal.core.zzb.StreamHelpers;
import com.miretia.spreadsheet.ExcelObjectSourceType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LinkSource extends ObjectSource {
    
    private final String path;
    private MemoryInputStream loadedDocument;

    public MemoryInputStream getLoadedDocument() {
        return loadedDocument;
    }
    
    public void setLoadedDocument(MemoryInputStream value) {
        loadedDocument = value;
    }
    
    public LinkSource(String path) {
        assert path != null;
        
        this.path = path;
    }

    @Override
    public ExcelObjectSourceType getSourceType() {
        return ExcelObjectSourceType.LINK;
    }

    /**
     * A pure link has no embedded copy.
     */
    @Override
    public MemoryInputStream getCachedDocument() {
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected MemoryInputStream loadDocument() throws IOException {
        // When not loaded previously, do it now.
        if (loadedDocument == null) {

            try (InputStream stream = new FileInputStream(path)) {
                loadedDocument = new MemoryInputStream(StreamHelpers.readAllBytes(stream));
            }
        }
        
        return loadedDocument;
    }
}
