/* Stand-in for the Netroid HTTP library (not served by Maven Central): disk cache of answer bytes under a folder, capped in size (Netroid's DiskCache). */
package com.duowan.mobile.netroid.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private final File rootDirectory;
    private final int maxBytes;

    public DiskCache(File rootDirectory, int maxBytes) {
        this.rootDirectory = rootDirectory;
        this.maxBytes = maxBytes;
    }

    /** Creates the folder if it is missing (the queue calls this on start). */
    public synchronized void initialize() {
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
    }

    /** The bytes stored under key, or null. */
    public synchronized byte[] get(String key) {
        File file = fileFor(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) file.length());
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                file.setLastModified(System.currentTimeMillis());
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores data under key, then drops the least recently used entries while the folder is over maxBytes. */
    public synchronized void put(String key, byte[] data) {
        initialize();
        File file = fileFor(key);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            return;
        }
        trim();
    }

    public synchronized void remove(String key) {
        fileFor(key).delete();
    }

    private void trim() {
        File[] entries = rootDirectory.listFiles();
        if (entries == null) {
            return;
        }
        long total = 0;
        for (File entry : entries) {
            total += entry.length();
        }
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(left.lastModified(), right.lastModified());
            }
        });
        for (int i = 0; i < entries.length && total > maxBytes; i++) {
            total -= entries[i].length();
            entries[i].delete();
        }
    }

    private File fileFor(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return new File(rootDirectory, String.format("%032x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            return new File(rootDirectory, Integer.toHexString(key.hashCode()));
        }
    }
}
