/*
 * Byte multipliers for size units in powers of 1024; MB is 1,048,576.
 */
package com.example.project.filemanager;

public enum StorageUnit {
    B(1L), KB(1024L), MB(1024L * 1024L), GB(1024L * 1024L * 1024L);

    private final long bytes;

    StorageUnit(long bytes) {
        this.bytes = bytes;
    }

    public long getBytes() {
        return bytes;
    }
}
