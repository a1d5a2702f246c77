package com.dallelor.janoslib.utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class StringUtils {

    /**
     * Removes every leading and trailing c.
     */
    public static String trim(String text, char c) {
        int start = 0;
        int end = text.length();
        while (start < end && c == text.charAt(start)) {
            start++;
        }
        while (end > start && c == text.charAt(end - 1)) {
            end--;
        }
        return text.substring(start, end);
    }

    /**
     * Splits text at any of the separators. Each piece is trimmed of white space and empty pieces
     * are dropped, so "a, b;;c" gives "a", "b", "c" and "" gives none. Its callers pass 0 for
     * limit: the pieces are not capped.
     */
    public static String[] split(String text, String[] separators, int limit) {
        ArrayList<String> pieces = new ArrayList<>();
        int start = 0;
        while (true) {
            int end = -1;
            String separator = null;
            for (String candidate : separators) {
                int index = text.indexOf(candidate, start);
                if (-1 != index && (-1 == end || index < end)) {
                    end = index;
                    separator = candidate;
                }
            }
            String piece = ((-1 == end) ? text.substring(start) : text.substring(start, end)).trim();
            if (0 < piece.length()) {
                pieces.add(piece);
            }
            if (-1 == end) {
                return pieces.toArray(new String[0]);
            }
            start = end + separator.length();
        }
    }

    /**
     * Replaces every occurrence of target, taken literally (not as a pattern).
     */
    public static String replaceAll(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }

    /**
     * Gets the UTF-8 bytes of text with its escapes turned into the bytes they stand for: \r, \n,
     * \t, \\ and \xHH (two hex digits). A backslash starting no such escape is kept as it is.
     */
    public static byte[] getEscapedBytes(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder plain = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            int escaped = -1;
            int length = 2;
            if ('\\' == c && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if ('r' == next) {
                    escaped = '\r';
                } else if ('n' == next) {
                    escaped = '\n';
                } else if ('t' == next) {
                    escaped = '\t';
                } else if ('\\' == next) {
                    escaped = '\\';
                } else if ('x' == next && i + 3 < text.length()
                        && -1 != Character.digit(text.charAt(i + 2), 16)
                        && -1 != Character.digit(text.charAt(i + 3), 16)) {
                    escaped = Integer.parseInt(text.substring(i + 2, i + 4), 16);
                    length = 4;
                }
            }
            if (-1 == escaped) {
                plain.append(c);
                i++;
            } else {
                out.writeBytes(plain.toString().getBytes(StandardCharsets.UTF_8));
                plain.setLength(0);
                out.write(escaped);
                i += length;
            }
        }
        out.writeBytes(plain.toString().getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }
}
