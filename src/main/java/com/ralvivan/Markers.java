package com.ralvivan;

/**
 * Marker types that classes implement to tag themselves.
 */
public final class Markers {
    private Markers() {
    }

    /** Tags a class whose name and members are to be kept as written. */
    public interface Keep {
    }
}
