// Replacement for the AndUn7z 7z extractor (a native LZMA library): hands on to commons-compress SevenZFile.
package com.norbera.common;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AndUn7z {
    // Extracts every entry of the 7z file src into outDir (created when missing); true on success.
    public static boolean extract7z(String src, String outDir) {
        try (SevenZFile archive = SevenZFile.builder().setFile(src).get()) {
            byte[] buf = new byte[8192];
            SevenZArchiveEntry entry;
            while ((entry = archive.getNextEntry()) != null) {
                File out = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = archive.read(buf)) > 0)
                        os.write(buf, 0, n);
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
