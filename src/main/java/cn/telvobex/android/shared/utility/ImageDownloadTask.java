/*
 * Downloads one image in the background and hands the decoded bitmap to a listener on the main
 * thread. The constructor starts the task at once. doInBackground calls loadImage, which decodes
 * straight from the network when external storage isn't mounted, and otherwise reads from or fills
 * an on-disk cache; onPostExecute passes the result to deliverResult. Cache files are named after
 * the last URL path segment, with the last dot of the path replaced by an underscore. The loading
 * flag is set while work runs and cleared on delivery.
 */
package cn.telvobex.android.shared.utility;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.auth.login.support.HttpCertClient;
import cn.telvobex.feoa.collaboration.utility.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * @ClassName： ImageDownloadTask
 * @Function： 通过异步任务实现图片的异步下载
 */
@SuppressWarnings("rawtypes")
public class ImageDownloadTask extends AsyncTask {
    private int targetWidth;
    private int targetHeight;
    private boolean loading;
    private OnImageLoadedListener listener;

    @Override
    @SuppressWarnings({"rawtypes", "unchecked", "unused"})
    protected Object doInBackground(Object[] params) {

        // The cast holds because the array given to execute is a String[], and that same array
        // arrives here.
        return loadImage((String[]) params);
    }

    @Override
    @SuppressWarnings("unused")
    protected void onPostExecute(Object result) {

        deliverResult((DownloadResult) result);
    }

    public ImageDownloadTask(String urlString) {
        this(urlString, 100, 100);
    }


    /**
     * Starts the download at once. deliverResult calls the listener directly, so setListener must
     * come before delivery; calling it right after construction on the main thread is in time,
     * because onPostExecute runs later on that thread.
     */
    public ImageDownloadTask(String urlString, int width, int height) {

        this.targetWidth = width;
        this.targetHeight = height;
        execute(new String[]{urlString});
    }

    public void setListener(OnImageLoadedListener listener) {
        this.listener = listener;
    }

    protected DownloadResult loadImage(String... args) {
        try {
            loading = true;
            String url = args[0];
            // A null or empty URL yields a null result, which deliverResult ignores.
            if (url == null || url.length() == 0)
                return null;
            DownloadResult downloadResult = new DownloadResult();
            downloadResult.url = url;
            Bitmap bitmap = null;


            // 检测sd卡是否已挂载
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // 没有sd卡时直接解码，不保存文件
                bitmap = BitmapUtils.decodeStream(openStream(url), targetWidth, targetHeight);
            } else {
                int cut = url.lastIndexOf("/");
                String filename = null;
                if (cut != -1) {
                    filename = url.substring(cut + 1, url.length());
                }
                File file = new File(AppInfo.getImageCachePath());
                if (!file.exists()) {
                    file.mkdirs();
                }

                File picFile = new File(file.getPath() + "/" + filename); // 完整图片文件名。
                // The cache is checked under the dot-replaced name, "a_png"; a hit skips the
                // network.
                File cacheFile = replaceExtensionDot(picFile, ".", "_");
                if (cacheFile.exists()) {
                    bitmap = decodeBitmap(cacheFile);
                } else {
                    bitmap = writeAndDecode(openStream(url), picFile);
                }
            }
            downloadResult.bitmap = bitmap;

            return downloadResult;
        } catch (Exception e) {
            // Any network, file or decode error ends in a null result, so no callback is made.
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 打开服务端图片文件
     *
     * @param url  -> 图片文件Url
     * @return 图片输入流；服务器配置为HTTPS时使用{@linkplain HttpsURLConnection}
     */
    private InputStream openStream(String url) throws IOException {
        URL aURL = new URL(url);
        HttpURLConnection connection;
        // The user's HTTPS setting decides the connection type; an http URL in HTTPS mode makes
        // the HttpsURLConnection cast throw, and loadImage then returns null.
        if (((FEApplication) FEApplication.getAppContext()).getUserInfo().isHttps()) {
            connection = (HttpsURLConnection) aURL.openConnection();
            HttpCertClient.applyTrustedSsl(connection);
        } else {
            connection = (HttpURLConnection) aURL.openConnection();


        }

        connection.setConnectTimeout(5000);
        return connection.getInputStream();
    }

    /**
     * Runs on the main thread from onPostExecute. loading is cleared even without a usable result,
     * and the listener is called only when both bitmap and url are present.
     */
    protected void deliverResult(DownloadResult result) {
        super.onPostExecute(result);
        this.loading = false;
        if (result == null || result.equals("") || result.bitmap == null
                || result.url == null)
            return;
        listener.onImageLoaded(result.bitmap, result.url);
    }

    /**
     * Reads the whole response into memory in 1 MB chunks and writes it to the dot-replaced cache
     * file, then decodes from that file so the same size floor applies as on a cache hit.
     */
    private Bitmap writeAndDecode(InputStream stream, File picFile) {
        // 如果文件不存在则创建文件

        FileOutputStream fs = null;
        Bitmap bitmap = null;
        try {
            File cacheFile = replaceExtensionDot(picFile, ".", "_");

            byte[] buffer = new byte[1024 * 1024 * 1];
            int byteread = 0; // 读取的字节数

            ByteArrayOutputStream buffered = new ByteArrayOutputStream();
            while ((byteread = stream.read(buffer)) != -1) {
                buffered.write(buffer, 0, byteread);
            }
            // Made only once the whole stream is read, so a failed download leaves no cache file.
            fs = new FileOutputStream(cacheFile);
            fs.flush();
            fs.write(buffered.toByteArray());

            bitmap = decodeBitmap(cacheFile);

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fs.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    // 图片文件名将.替换为_
    private File replaceExtensionDot(File picFile, String searchString,
                                     String repString) {
        // Replaces the last occurrence anywhere in the path: "/cache/a.png" becomes
        // "/cache/a_png". A path without the search string comes back unchanged.
        String path = picFile.getPath();
        StringBuilder sb = null;
        int cutIndex = path.lastIndexOf(searchString);
        if (cutIndex != -1) {
            sb = new StringBuilder();
            String aheadString = path.substring(0, cutIndex);
            String leftString = path.substring(cutIndex + 1, path.length());
            sb.append(aheadString).append(repString).append(leftString);
            path = sb.toString();
        }
        return new File(path);
    }

    private Bitmap decodeBitmap(File file) {
        // Raises the stored size to a floor of 100, e.g. 50 by 300 becomes 100 by 300; the fields
        // themselves change, so later decodes keep the raised values.
        if (this.targetWidth < 100)
            this.targetWidth = 100;
        if (this.targetHeight < 100)
            this.targetHeight = 100;
        return BitmapUtils.decodeFile(file.getPath(), targetWidth, targetHeight);
    }

    public interface OnImageLoadedListener {
        void onImageLoaded(Bitmap bitmap, String url);
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * Pairs the bitmap with the URL it came from, so the listener can tell which request finished.
     */
    public class DownloadResult {
        public Bitmap bitmap;
        public String url;
    }
}
