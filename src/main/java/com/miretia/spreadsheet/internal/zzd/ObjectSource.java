/*
 * Base for the three document sources and the factory that picks one. Callers use getDocument,
 * which asks the subclass through loadDocument and rewinds the stream it gets, so reading always
 * starts at the beginning even when a subclass hands back a stream it keeps.
 */
package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.MemoryInputStream;
import com.miretia.spreadsheet.ExcelObjectSourceType;

import java.io.IOException;
import java.util.Optional;

/**
 * Source of an object's document: embedded in the file, linked to a local path, or both.
 */
public abstract class ObjectSource {

    public abstract ExcelObjectSourceType getSourceType();

    public abstract MemoryInputStream getCachedDocument();

    public abstract String getPath();

    protected abstract MemoryInputStream loadDocument() throws IOException;

    /**
     * Every load goes through the subclass, and the result is then rewound (rewind()) before it
     * is returned.
     */
    public MemoryInputStream getDocument() throws IOException {
        MemoryInputStream document = loadDocument();
        document.rewind();
        return document;
    }
    
    /**
     * Without an explicit type, the non-null inputs decide: both give EMBED_AND_LINK, only the
     * document gives EMBED, only the path gives LINK, and neither gives null. With a type, LINK
     * and EMBED_AND_LINK sources also receive the document as already loaded, so they skip the
     * file read when a document was given.
     */
    public static ObjectSource create(MemoryInputStream document, String path, Optional<ExcelObjectSourceType> sourceType) {
        if (!sourceType.isPresent()) {
            if (document != null && path != null) {
                return new EmbedAndLinkSource(document, path);
            } else if (document != null) {
                return new EmbedSource(document);
            } else if (path != null) {
                return new LinkSource(path);
            }
        } else {
            switch (sourceType.get()) {
            case EMBED:
                return new EmbedSource(document);
            case LINK: {
                LinkSource link = new LinkSource(path);
                link.setLoadedDocument(document);
                return link;
            }
            case EMBED_AND_LINK:
                EmbedAndLinkSource both = new EmbedAndLinkSource(document, path);
                both.setLoadedDocument(document);
                return both;
            }
        }
        
        return null;
    }
}
