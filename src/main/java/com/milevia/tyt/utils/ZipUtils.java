/*
 * Extracts a zip archive into a directory by streaming one entry after another; exceptions reach
 * the caller, and files already written stay in place.
 */
package com.milevia.tyt.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 功能:解压h5包
 */
public class ZipUtils {

    /**
     * 解压zip到目录，目录路径结尾可带或不带分隔符
     *
     * @param zipFileString zip文件路径
     * @param outPathString 解压目录
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        byte[] buffer = new byte[8192];
        try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString))) {
            ZipEntry zipEntry;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                // File(parent, child) joins with exactly one separator, so "/h5" and "/h5/" both
                // give /h5/page/a.js.
                File file = new File(outPathString, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                //有的zip不含目录条目，先建父目录
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    int len;
                    // read returns -1 at the end of the current entry, not of the archive, so this
                    // loop copies exactly one entry and overwrites any existing file of that name.
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
