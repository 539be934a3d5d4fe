/*
 * Stand-in for a cloud storage provider's account, which can't be had here: an in-memory
 * CloudStorage with a user login and name, holding folders and files by path, with the argument
 * checks and exceptions that the contract suite asks for.
 */
package com.prilaren.si.stubs;

import com.prilaren.si.exceptions.HttpException;
import com.prilaren.si.exceptions.NotFoundException;
import com.prilaren.si.interfaces.CloudStorage;
import com.prilaren.si.types.CloudMetaData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps every folder and file in one in-memory map sorted by path. Its content is gone once this
 * object is, unlike a real provider's account, which stores files remotely and keeps them between
 * sessions. The user login and name are just what the constructor was given, not read from an
 * account.
 */
public class CloudStorageAccount implements CloudStorage {

    private static final String ROOT = "/";

    private final String userLogin;
    private final String userName;
    /**
     * Every file and folder but the root, by path; a folder holds null, a file its bytes. Sorted,
     * so listings come in a stable order.
     */
    private final TreeMap<String, byte[]> entries = new TreeMap<>();

    public CloudStorageAccount(String userLogin, String userName) {
        this.userLogin = userLogin;
        this.userName = userName;
    }

    @Override
    public synchronized List<CloudMetaData> getChildren(String folderPath) {
        checkPath(folderPath, true);
        if (!isFolder(folderPath)) {
            throw new NotFoundException("No folder " + folderPath);
        }
        List<CloudMetaData> children = new ArrayList<>();
        for (String path : entries.keySet()) {
            if (parentOf(path).equals(folderPath)) {
                children.add(metadataOf(path));
            }
        }
        return children;
    }

    @Override
    public synchronized CloudMetaData getMetadata(String path) {
        checkPath(path, false);
        requireExisting(path);
        return metadataOf(path);
    }

    @Override
    public synchronized void createFolder(String folderPath) {
        checkPath(folderPath, false);
        requireNew(folderPath);
        entries.put(folderPath, null);
    }

    @Override
    public synchronized void delete(String path) {
        checkPath(path, false);
        requireExisting(path);
        entries.remove(path);
        entries.subMap(path + "/", path + "0").clear();
    }

    @Override
    public synchronized void copy(String sourcePath, String destinationPath) {
        checkPath(sourcePath, false);
        checkPath(destinationPath, false);
        requireExisting(sourcePath);
        requireNew(destinationPath);
        entries.put(destinationPath, entries.get(sourcePath));
        for (Map.Entry<String, byte[]> entry : new TreeMap<>(entries.subMap(sourcePath + "/", sourcePath + "0")).entrySet()) {
            entries.put(destinationPath + entry.getKey().substring(sourcePath.length()), entry.getValue());
        }
    }

    @Override
    public synchronized void move(String sourcePath, String destinationPath) {
        copy(sourcePath, destinationPath);
        delete(sourcePath);
    }

    /**
     * Stores size bytes read from the stream.
     */
    @Override
    public synchronized void upload(String filePath, InputStream stream, long size, boolean overwrite) {
        checkPath(filePath, false);
        if (stream == null) {
            throw new IllegalArgumentException("No stream to upload");
        }
        requireFolder(parentOf(filePath));
        if (isFolder(filePath) || (entries.containsKey(filePath) && !overwrite)) {
            throw new HttpException("Conflict: " + filePath + " exists");
        }
        try {
            byte[] bytes = stream.readNBytes(Math.toIntExact(size));
            if (bytes.length != size || stream.read() != -1) {
                throw new HttpException("Bad request: the stream does not hold " + size + " bytes");
            }
            entries.put(filePath, bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public synchronized InputStream download(String filePath) {
        checkPath(filePath, false);
        byte[] bytes = entries.get(filePath);
        if (bytes == null) {
            throw new NotFoundException("No file " + filePath);
        }
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getUserLogin() {
        return userLogin;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    /**
     * A path starts with a slash and doesn't end with one; the root "/" only where it is allowed.
     */
    private static void checkPath(String path, boolean rootAllowed) {
        if (path == null || !path.startsWith(ROOT) || (path.endsWith("/") && !(rootAllowed && path.equals(ROOT)))) {
            throw new IllegalArgumentException("Invalid path: " + path);
        }
    }

    private static String parentOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash == 0 ? ROOT : path.substring(0, slash);
    }

    private boolean isFolder(String path) {
        return path.equals(ROOT) || (entries.containsKey(path) && entries.get(path) == null);
    }

    private void requireFolder(String path) {
        if (!isFolder(path)) {
            throw new NotFoundException("No folder " + path);
        }
    }

    private void requireExisting(String path) {
        if (!entries.containsKey(path)) {
            throw new NotFoundException("Nothing at " + path);
        }
    }

    /**
     * What is to be created needs its parent folder and nothing at its own path.
     */
    private void requireNew(String path) {
        requireFolder(parentOf(path));
        if (entries.containsKey(path)) {
            throw new HttpException("Conflict: " + path + " exists");
        }
    }

    private CloudMetaData metadataOf(String path) {
        byte[] bytes = entries.get(path);
        CloudMetaData metaData = new CloudMetaData();
        metaData.setPath(path);
        metaData.setName(path.substring(path.lastIndexOf('/') + 1));
        metaData.setSize(bytes == null ? 0 : bytes.length);
        metaData.setFolder(bytes == null);
        return metaData;
    }
}
