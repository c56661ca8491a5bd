package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.zzc;
import com.miretia.spreadsheet.ExcelObjectSourceType;

/**
 * Only an embedded document, with no path, and no file is ever read.
 */
public class EmbedSource extends ObjectSource {
    
    private final zzc embeddedDocument;

    public EmbedSource(zzc embeddedDocument) {
        // Checked only when assertions are enabled.
        assert embeddedDocument != null;
        
        this.embeddedDocument = embeddedDocument;
    }

    @Override
    public ExcelObjectSourceType getSourceType() {
        return ExcelObjectSourceType.EMBED;
    }

    @Override
    public zzc getCachedDocument() {
        return embeddedDocument;
    }

    @Override
    public String getPath() {
        // Always null because nothing is linked.
        return null;
    }

    @Override
    protected zzc loadDocument() {
        return embeddedDocument;
    }
}
