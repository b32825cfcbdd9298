/*
 * Checks that FilesUtil.unzip writes every entry again when the same zip is extracted a second
 * time over the folders from the first extraction.
 */
package com.norbera.common.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FilesUtilUnzipTest {
    @Test
    public void reExtractingOverExistingFoldersWritesEveryFile() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("a.txt"));
            zip.write("one".getBytes());
            // An explicit "d/" folder entry comes before d/b.txt, so on the second run the folder
            // already exists.
            zip.putNextEntry(new ZipEntry("d/"));
            zip.putNextEntry(new ZipEntry("d/b.txt"));
            zip.write("two".getBytes());
        }
        File dir = Files.createTempDirectory("unzip").toFile();
        assertTrue(FilesUtil.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath(), true));
        // Only the file is removed and folder d stays. The second run must recreate b.txt inside
        // the existing folder.
        new File(dir, "d/b.txt").delete();
        assertTrue(FilesUtil.unzip(new ByteArrayInputStream(bytes.toByteArray()), dir.getPath(), true));
        assertEquals("two", new String(Files.readAllBytes(new File(dir, "d/b.txt").toPath())));
    }
}
