/*
 * Object source backed only by an embedded document: it has no path, and loading returns the
 * stream held since construction.
 */
package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.MemoryInputStream;
import com.miretia.spreadsheet.ExcelObjectSourceType;

public class EmbedSource extends ObjectSource {
    
    private final MemoryInputStream embeddedDocument;

    public EmbedSource(MemoryInputStream embeddedDocument) {
        assert embeddedDocument != null;
        
        this.embeddedDocument = embeddedDocument;
    }

    @Override
    public ExcelObjectSourceType getSourceType() {
        return ExcelObjectSourceType.EMBED;
    }

    @Override
    public MemoryInputStream getCachedDocument() {
        return embeddedDocument;
    }

    @Override
    public String getPath() {
        return null;
    }

    /**
     * The same stream object is returned each time; getDocument rewinds it before handing it out.
     */
    @Override
    protected MemoryInputStream loadDocument() {
        return embeddedDocument;
    }
}
