// Stand-in for the controller's runtime, not part of Tasker (see README, "Stand-ins").
package com.dallelor.system;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Stand-in for the controller's runtime: all device state lives as plain text files in the folder
 * named by the system property janos.dir (default "device"), read again on every call.
 */
public class JANOS {

    private static final int INPUT_COUNT = 8;
    private static final int OUTPUT_COUNT = 8;
    private static final Object LOCK = new Object();

    static File file(String name) {
        return new File(System.getProperty("janos.dir", "device"), name);
    }

    static String readText(String name) {
        File file = file(name);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static void writeText(String name, String text, boolean append) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (append) {
            appendBytes(name, bytes);
            return;
        }
        File file = file(name);
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static void appendBytes(String name, byte[] bytes) {
        File file = file(name);
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), bytes, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    static long length(String name) {
        return file(name).length();
    }

    /**
     * The bytes of the whole lines written to the file from position on; an unfinished last line
     * is left for a later call.
     */
    static byte[] readLinesFrom(String name, long position) {
        File file = file(name);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) Math.max(0, in.length() - position)];
            in.seek(position);
            in.readFully(bytes);
            int end = bytes.length;
            while (0 < end && '\n' != bytes[end - 1]) {
                end--;
            }
            return Arrays.copyOf(bytes, end);
        } catch (FileNotFoundException ex) {
            return new byte[0];
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static List<String> registryLines() {
        List<String> lines = new ArrayList<>();
        for (String line : readText("registry").split("\r?\n")) {
            if (0 <= line.indexOf('=')) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static String keyOf(String line) {
        return line.substring(0, line.indexOf('=')).trim();
    }

    public static String getRegistryString(String key, String defaultValue) {
        synchronized (LOCK) {
            for (String line : registryLines()) {
                if (keyOf(line).equalsIgnoreCase(key)) {
                    return line.substring(line.indexOf('=') + 1);
                }
            }
            return defaultValue;
        }
    }

    public static double getRegistryDouble(String key, double defaultValue) {
        String value = getRegistryString(key, null);
        try {
            return null == value ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /**
     * The names of the keys directly under key: "Externals/DeviceOrder" with the key
     * "Externals/DeviceOrder/Type28_1" gives "Type28_1".
     */
    public static String[] getRegistryList(String key) {
        String prefix = key.toLowerCase() + "/";
        LinkedHashSet<String> names = new LinkedHashSet<>();
        synchronized (LOCK) {
            for (String line : registryLines()) {
                String lineKey = keyOf(line);
                if (lineKey.toLowerCase().startsWith(prefix)) {
                    names.add(lineKey.substring(prefix.length()).split("/")[0]);
                }
            }
        }
        return names.toArray(new String[0]);
    }

    public static void setRegistryString(String key, String value) {
        synchronized (LOCK) {
            List<String> lines = registryLines();
            boolean found = false;
            for (int i = 0; i < lines.size(); i++) {
                if (keyOf(lines.get(i)).equalsIgnoreCase(key)) {
                    lines.set(i, keyOf(lines.get(i)) + "=" + value);
                    found = true;
                }
            }
            if (!found) {
                lines.add(key + "=" + value);
            }
            writeText("registry", String.join("\n", lines) + "\n", false);
        }
    }

    private static String externalsName(long address) {
        return String.format("externals/%016X", address);
    }

    public static byte[] readDeviceBlock(long address) throws IOException {
        File file = file(externalsName(address));
        if (!file.exists()) {
            throw new IOException("No external module at " + file.getName());
        }
        String hex = new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).replaceAll("\\s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static void writeDeviceBlock(long address, byte[] block) throws IOException {
        StringBuilder hex = new StringBuilder();
        for (byte b : block) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        File file = file(externalsName(address) + ".out");
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.write(file.toPath(), (hex + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    private static long[] readNumbers(String name, int count) {
        long[] numbers = new long[count];
        String text = readText(name).trim();
        if (!text.isEmpty()) {
            String[] words = text.split("\\s+");
            for (int i = 0; i < words.length && i < count; i++) {
                numbers[i] = Long.parseLong(words[i]);
            }
        }
        return numbers;
    }

    public static int getInputCount() {
        return INPUT_COUNT;
    }

    public static int getOutputCount() {
        return OUTPUT_COUNT;
    }

    public static int getInputStates() {
        return (int) readNumbers("inputs", 1)[0];
    }

    public static int getOutputStates() {
        return (int) readNumbers("outputs", 1)[0];
    }

    public static void setOutputRelay(int index, boolean closed) {
        synchronized (LOCK) {
            int states = getOutputStates();
            states = closed ? states | (1 << index) : states & ~(1 << index);
            writeText("outputs", states + "\n", false);
        }
    }

    public static long getInputCounter(int index) {
        return readNumbers("counters", INPUT_COUNT)[index];
    }

    public static long getUsageMeter(int index) {
        return readNumbers("usagemeters", INPUT_COUNT + OUTPUT_COUNT)[index];
    }

    public static void resetUsageMeter(int index) {
        synchronized (LOCK) {
            long[] meters = readNumbers("usagemeters", INPUT_COUNT + OUTPUT_COUNT);
            meters[index] = 0;
            StringBuilder text = new StringBuilder();
            for (long meter : meters) {
                text.append(0 == text.length() ? "" : " ").append(meter);
            }
            writeText("usagemeters", text + "\n", false);
        }
    }

    public static void syslog(String message) {
        writeText("syslog", message + "\n", true);
    }
}
