package com.dallelor.janoslib.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {

    /**
     * Copies the source file from srcOffset to its end into the destination file, starting at
     * dstOffset. The destination is created when absent.
     */
    public static void copyfile(File srcFile, long srcOffset, File dstFile, long dstOffset) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(srcFile, "r");
             RandomAccessFile out = new RandomAccessFile(dstFile, "rw")) {
            in.seek(srcOffset);
            out.seek(dstOffset);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while (-1 != (bytesRead = in.read(buffer))) {
                out.write(buffer, 0, bytesRead);
            }
        }
    }

    public static byte[] readAllBytes(String fileName) throws IOException {
        return Files.readAllBytes(Paths.get(fileName));
    }

    /**
     * Reads the file as text in the platform charset, the charset String.getBytes() writes.
     */
    public static String readAllText(String fileName) throws IOException {
        return new String(readAllBytes(fileName));
    }

    /**
     * Replaces the file's contents with the bytes, creating the file when absent.
     */
    public static void writeAllBytes(String fileName, byte[] bytes) throws IOException {
        Files.write(Paths.get(fileName), bytes);
    }
}
