/*
 * Small file helpers: createFile builds on createFolder so the parent folders exist first, and
 * copyFile streams one file into another.
 */
package com.velnenex.sdk.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folder / file creation and copy.
 */
public class FileUtils {

    /** Makes the folder (and parents) when missing. */
    public static File createFolder(String dir) {
        File folder = new File(dir);
        if (!folder.exists()) {
            // The mkdirs result is not checked; the File is returned whether or not the folder now
            // exists.
            folder.mkdirs();
        }
        return folder;
    }

    /** Makes the file (and its folder) when missing; null when it cannot be made. */
    public static File createFile(String dir, String name) {
        File file = new File(createFolder(dir), name);
        try {
            if (!file.exists()) {
                // An existing file is returned as it is, without truncation.
                file.createNewFile();
            }
            return file;
        } catch (IOException e) {
            // Only an IOException from createNewFile leads to null.
            return null;
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                // Copies in 8 KB chunks; read returns -1 at the end, and the last chunk may be
                // shorter than the buffer.
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // Nested finally blocks close the output before the input, and close the input
                // even when opening the output fails; an existing target is overwritten.
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
