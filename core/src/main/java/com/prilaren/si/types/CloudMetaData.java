/*
 * A plain holder that setters fill and that compares by value. Path has only a setter, yet it
 * counts in equals and hashCode. So two entries with the same name, size and kind in different
 * folders are not equal.
 */
package com.prilaren.si.types;

import java.util.Objects;

/**
 * What a cloud storage tells of one file or folder. Two are equal when path, name, size and
 * folder flag all are.
 */
public class CloudMetaData {

    private String path;
    private String name;
    /**
     * Byte count held as an int, so sizes above Integer.MAX_VALUE do not fit.
     */
    private int size;
    private boolean folder;

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public boolean getFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) gives false.
        if (!(o instanceof CloudMetaData)) {
            return false;
        }
        CloudMetaData other = (CloudMetaData) o;
        return size == other.size && folder == other.folder
                && Objects.equals(path, other.path) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects hash alike in sets and maps.
        return Objects.hash(path, name, size, folder);
    }
}
