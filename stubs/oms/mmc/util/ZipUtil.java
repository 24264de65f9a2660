// Stand-in for the maker's utility library (oms.mmc.util): packs files into one zip archive.
package oms.mmc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /** Writes the files, each by its own name, into the zip at zipPath; comment may be null. */
    public static void zipFiles(String zipPath, String comment, File... files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            byte[] buf = new byte[8192];
            for (File file : files) {
                if (file == null || !file.isFile()) {
                    continue;
                }
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new FileInputStream(file);
                try {
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            if (comment != null) {
                out.setComment(comment);
            }
        } finally {
            out.close();
        }
    }

    public static void zip(String zipPath, String comment, File... files) throws IOException {
        zipFiles(zipPath, comment, files);
    }

    public static void compress(String zipPath, String comment, File[] files) throws IOException {
        zipFiles(zipPath, comment, files);
    }
}
