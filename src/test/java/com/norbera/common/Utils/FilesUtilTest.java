/*
 * Writes a two-entry 7z archive named package_2.zip into a temporary folder and extracts it with
 * unzip_universal. Each entry's content is its own name in a tag, so the files read afterwards
 * show which entry ended up where.
 */
package com.norbera.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class FilesUtilTest {
    // A package that is not a zip goes the 7z way: flat into the folder, manifest.xml set aside as manifest_tmp.xml.
    @Test
    public void sevenZipPackageIsUnpackedFlatWithTheManifestSetAside() throws Exception {
        File dir = Files.createTempDirectory("pkg").toFile();
        try (SevenZOutputFile out = new SevenZOutputFile(new File(dir, "package_2.zip"))) {
            for (String name : new String[] {"manifest.xml", "defines_0.xml"}) {
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(name);
                out.putArchiveEntry(entry);
                out.write(("<" + name + "/>").getBytes());
                out.closeArchiveEntry();
            }
        }
        // The folder is passed ending in "/" and the file name starting with "/". Extraction
        // reports success.
        assertTrue(FilesUtil.unzip_universal(dir.getPath() + "/", "/package_2.zip"));
        assertEquals("<manifest.xml/>", new String(Files.readAllBytes(new File(dir, "manifest_tmp.xml").toPath())));
        assertEquals("<defines_0.xml/>", new String(Files.readAllBytes(new File(dir, "defines_0.xml").toPath())));
        // The manifest exists only under its new name.
        assertFalse(new File(dir, "manifest.xml").exists());
    }
}
