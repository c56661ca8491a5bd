/*
 * Tests ObjectSource.create, which picks the source type from what is passed in. A stream alone
 * gives EMBED, a stream and a path give EMBED_AND_LINK, a path alone gives LINK, and neither gives
 * null. The tests also show that getDocument on a link reads the file once and keeps the bytes, so
 * they still come back after the file is deleted. When the linked file is missing, it falls back
 * to the embedded copy. JUnit gives each test a new temporary directory.
 */
package com.miretia.spreadsheet.internal.zzd;

import com.miretia.internal.core.zzb.MemoryInputStream;
import com.miretia.spreadsheet.ExcelObjectSourceType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.*;

class ObjectSourceTest {

    @TempDir
    Path dir;

    @Test
    void createPicksTheKindFromWhatIsGiven() throws IOException {
        Path file = Files.write(dir.resolve("doc.bin"), new byte[]{1, 2, 3});
        MemoryInputStream embedded = new MemoryInputStream(new byte[]{9});

        assertEquals(ExcelObjectSourceType.EMBED, ObjectSource.create(embedded, null, Optional.empty()).getSourceType());
        assertEquals(ExcelObjectSourceType.EMBED_AND_LINK, ObjectSource.create(embedded, file.toString(), Optional.empty()).getSourceType());
        assertNull(ObjectSource.create(null, null, Optional.empty()));

        ObjectSource link = ObjectSource.create(null, file.toString(), Optional.empty());
        assertEquals(ExcelObjectSourceType.LINK, link.getSourceType());
        assertArrayEquals(new byte[]{1, 2, 3}, link.getDocument().readAllBytes());
        // A second read starts again from the first byte.
        assertArrayEquals(new byte[]{1, 2, 3}, link.getDocument().readAllBytes());
    }

    @Test
    void linkIsReadOnceAndFallsBackToTheEmbeddedCopy() throws IOException {
        Path file = Files.write(dir.resolve("doc.bin"), new byte[]{1, 2});
        ObjectSource link = ObjectSource.create(null, file.toString(), Optional.empty());
        // This first call reads and keeps the bytes, so the deletion after it shows that the next
        // read does not touch the file.
        link.getDocument();
        Files.delete(file);
        assertArrayEquals(new byte[]{1, 2}, link.getDocument().readAllBytes());

        // The path names a file that was never written, so only the one embedded byte can come
        // back.
        ObjectSource both = ObjectSource.create(new MemoryInputStream(new byte[]{7}), dir.resolve("missing.bin").toString(), Optional.empty());
        assertArrayEquals(new byte[]{7}, both.getDocument().readAllBytes());
    }
}
