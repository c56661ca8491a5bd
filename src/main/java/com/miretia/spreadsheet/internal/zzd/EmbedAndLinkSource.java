package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.zzc;
import com.miretia.internal.core.zzb.zze;
import com.miretia.spreadsheet.ExcelObjectSourceType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Has both an embedded copy and a path. Loading prefers the file at the path and falls back to the
 * embedded copy.
 */
public class EmbedAndLinkSource extends ObjectSource {
    
    private final zzc embeddedDocument;
    private final String path;
    
    private zzc loadedDocument;
    private boolean loaded;

    public EmbedAndLinkSource(zzc embeddedDocument, String path) {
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
    public zzc getCachedDocument() {
        return embeddedDocument;
    }

    @Override
    public String getPath() {
        return path;
    }

    /**
     * The file is read at most once. If it cannot be opened or read, null is kept and returned on
     * every later call, without trying again.
     */
    public zzc loadFromFile() {
        if (!loaded) {
            loaded = true;

            try {
                try (InputStream stream = new FileInputStream(path)) {
                    loadedDocument = new zzc(zze.zzbInternal(stream));
                }
            } catch (IOException ex) {
                // When we cannot reach it, we consider it as non existing.
            }
        }
        
        return loadedDocument;
    }

    /**
     * A null document is ignored, so the file can still be read later. A non-null one counts as
     * the loaded result.
     */
    public void setLoadedDocument(zzc document) {
        if (document != null) {
            assert !loaded;

            loaded = true;
            loadedDocument = document;
        }
    }

    @Override
    protected zzc loadDocument() {
        zzc link = loadFromFile();
        // Falls back to the embedded copy when the linked file was not available.
        return link != null ? link : embeddedDocument;
    }
}
