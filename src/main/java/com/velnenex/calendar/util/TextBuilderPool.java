package com.velnenex.calendar.util;

/**
 * Reused StringBuilder for building short texts on the main thread.
 */
public class TextBuilderPool {
    private static final TextBuilderPool INSTANCE = new TextBuilderPool();
    private final StringBuilder builder = new StringBuilder();

    public static TextBuilderPool getInstance() {
        return INSTANCE;
    }

    /**
     * Hands out the same builder every time, emptied; text from an earlier caller is lost, so a
     * result must be turned into a String before the next obtainBuilder call.
     */
    public StringBuilder obtainBuilder(int capacity) {
        builder.setLength(0);
        builder.ensureCapacity(capacity);
        return builder;
    }

    public String concat(String... parts) {
        // Uses its own builder, not the shared one; a null part is appended as "null".
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            sb.append(p);
        }
        return sb.toString();
    }
}
