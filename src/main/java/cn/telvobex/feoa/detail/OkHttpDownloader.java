/*
 * Serves Picasso's network loads through an OkHttp client with fixed timeouts and a disk cache.
 * The cache directory is picasso-cache under the app's cache directory, and its size limit comes
 * from the filesystem size unless one is given. load maps Picasso's network policy onto HTTP cache
 * control, runs the request synchronously and hands back the body stream. shutdown closes the
 * cache.
 */
package cn.telvobex.feoa.detail;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpDownloader implements Downloader {
    private static final String PICASSO_CACHE = "picasso-cache";
    private static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    private static final int MIN_DISK_CACHE_SIZE = 5 * 1024 * 1024;

    private static OkHttpClient createClient(File cacheDir, long maxSize) {
        // The connect timeout is 15 s, and the read and write timeouts are 20 s each.
        return new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS)
            .readTimeout(20000, TimeUnit.MILLISECONDS)
            .writeTimeout(20000, TimeUnit.MILLISECONDS)
            .cache(new Cache(cacheDir, maxSize))
            .build();
    }

    private final OkHttpClient client;

    public OkHttpDownloader(Context context) {
        this(createCacheDir(context));
    }

    public OkHttpDownloader(File cacheDir) {
        this(cacheDir, calculateCacheSize(cacheDir));
    }

    public OkHttpDownloader(File cacheDir, long maxSize) {
        client = createClient(cacheDir, maxSize);
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        CacheControl cacheControl = null;
        // Policy 0 sends no cache control and leaves OkHttp's normal cache rules in place.
        // Offline-only forces a cached answer; otherwise reading from and writing to the cache are
        // switched off separately.
        if (networkPolicy != 0) {
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                cacheControl = CacheControl.FORCE_CACHE;
            } else {
                CacheControl.Builder builder = new CacheControl.Builder();
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    builder.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    builder.noStore();
                }
                cacheControl = builder.build();
            }
        }

        Request.Builder builder = new Request.Builder().url(uri.toString());
        if (cacheControl != null) {
            builder.cacheControl(cacheControl);
        }

        okhttp3.Response response = client.newCall(builder.build()).execute();
        int responseCode = response.code();
        // Any status of 300 or more closes the body and throws ResponseException carrying the
        // code, so only codes below 300 reach the caller.
        if (responseCode >= 300) {
            response.body().close();
            throw new Downloader.ResponseException(
                responseCode + " " + response.message(), networkPolicy, responseCode);
        }

        // A non-null cache response means OkHttp answered at least partly from disk. The body
        // stays open for Picasso to read, and its length is -1 when unknown.
        boolean fromCache = response.cacheResponse() != null;

        ResponseBody responseBody = response.body();
        return new Downloader.Response(responseBody.byteStream(), fromCache,
                responseBody.contentLength());
    }

    /**
     * Closes the HTTP disk cache when Picasso shuts down; an error while closing is ignored.
     */
    @Override
    public void shutdown() {
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static File createCacheDir(Context context) {
        File cache = new File(context.getApplicationContext().getCacheDir(), PICASSO_CACHE);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        return cache;
    }

    /**
     * Uses one fiftieth of the filesystem's total size, clamped to between 5 and 50 MiB. For
     * example, 16 GiB gives about 328 MiB, which is capped at 50 MiB, while 128 MiB gives about
     * 2.6 MiB, which is raised to 5 MiB. If StatFs rejects the path, the 5 MiB minimum is used.
     */
    private static long calculateCacheSize(File dir) {
        long size = MIN_DISK_CACHE_SIZE;
        try {
            StatFs statFs = new StatFs(dir.getAbsolutePath());
            long available = ((long) statFs.getBlockCount() * statFs.getBlockSize());
            size = available / 50;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return Math.max(Math.min(size, MAX_DISK_CACHE_SIZE), MIN_DISK_CACHE_SIZE);
    }
}
