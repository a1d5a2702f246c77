package com.lanlarex.janoslib;

/**
 * A major.minor version, compared by its numbers, so 5.10 is newer than 5.2.
 */
public class Version implements Comparable<Version> {

    private final int _major;
    private final int _minor;

    public Version(int major, int minor) {
        _major = major;
        _minor = minor;
    }

    /**
     * Parses "major" or "major.minor"; anything after a second dot is ignored.
     */
    public static Version parse(String versionString) {
        String[] parts = versionString.trim().split("\\.");
        int major = Integer.parseInt(parts[0]);
        int minor = (1 < parts.length) ? Integer.parseInt(parts[1]) : 0;
        return new Version(major, minor);
    }

    @Override
    public int compareTo(Version other) {
        if (_major != other._major) {
            return Integer.compare(_major, other._major);
        }
        return Integer.compare(_minor, other._minor);
    }

    @Override
    public String toString() {
        return String.format("%d.%d", _major, _minor);
    }
}
