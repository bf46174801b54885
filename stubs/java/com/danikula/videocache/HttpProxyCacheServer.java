/*
 * Stand-in for the AndroidVideoCache library (com.danikula:videocache), which no registry serves:
 * a small real cache of audio URLs in the app's cache folder. Only the members that the app calls.
 */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {

    private final File cacheDir;
    private final Set<String> fetching = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getCacheDir(), "audio-cache");
        cacheDir.mkdirs();
    }

    /**
     * The cached file's path when the URL is cached. Otherwise the URL is fetched into the cache in
     * the background and the URL itself is returned.
     */
    public String getProxyUrl(final String url) {
        final File file = new File(cacheDir, fileName(url));
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        if (fetching.add(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    fetch(url, file);
                }
            }).start();
        }
        return url;
    }

    private void fetch(String url, File file) {
        File part = new File(file.getPath() + ".part");
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            part.delete();
        }
        if (part.exists()) {
            part.renameTo(file);
        }
        fetching.remove(url);
    }

    private static String fileName(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
