package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.zzc;
import com.miretia.internal.core.zzb.zze;
import com.miretia.spreadsheet.ExcelObjectSourceType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The document exists only at the path. It is read on first load and cached after that.
 */
public class LinkSource extends ObjectSource {
    
    private final String path;
    private zzc loadedDocument;

    public zzc getLoadedDocument() {
        return loadedDocument;
    }
    
    public void setLoadedDocument(zzc value) {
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

    @Override
    public zzc getCachedDocument() {
        // Always null, since a linked source has no embedded copy.
        return null;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    protected zzc loadDocument() throws IOException {
        // When not loaded previously, do it now.
        if (loadedDocument == null) {

            try (InputStream stream = new FileInputStream(path)) {
                loadedDocument = new zzc(zze.zzbInternal(stream));
            }
        }
        
        return loadedDocument;
    }
}
