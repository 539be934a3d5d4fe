/*
 * Lists, inspects, creates, copies, moves, deletes, uploads and downloads the files and folders of
 * one account by path, and names its user.
 */
package com.prilaren.si.interfaces;

import com.prilaren.si.types.CloudMetaData;

import java.io.InputStream;
import java.util.List;

/**
 * A cloud storage account. Paths start with a slash and, but for the root "/", end without one.
 */
public interface CloudStorage {

    List<CloudMetaData> getChildren(String folderPath);

    CloudMetaData getMetadata(String path);

    void createFolder(String folderPath);

    void delete(String path);

    void copy(String sourcePath, String destinationPath);

    void move(String sourcePath, String destinationPath);

    /**
     * size is the number of bytes to take from stream; overwrite says whether an existing file may
     * be replaced.
     */
    void upload(String filePath, InputStream stream, long size, boolean overwrite);

    InputStream download(String filePath);

    String getUserLogin();

    String getUserName();
}
