package cn.telvobex.feoa.collaboration.utility;

import android.os.Environment;

import cn.telvobex.feoa.dbmodel.utils.DownLoadFileNameTableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 应用存储路径和文件工具。<br>
 * Storage paths of the application, all under "feoa" on the external storage (the same folder
 * LogWriter and FELog use), and small file helpers. A downloaded attachment is stored as
 * "&lt;download dir&gt;/(&lt;tag&gt;)&lt;save name&gt;"; the tag is made from the attachment id by
 * {@link #getFileTag(String)}, and every name for it (file key, task id, temp prefix, encoded name)
 * gives the same tag, so a file written under one is found under the others.
 */
public class AppInfo {

    private static final String ROOT_FOLDER = "feoa";

    /**
     * 根目录 &lt;external storage&gt;/feoa
     */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath() + "/" + ROOT_FOLDER;
    }

    /**
     * Where the server keystore is kept.
     */
    public static String getStoragePath() {
        return getRootPath();
    }

    /**
     * Base of the handwritten-opinion images ("/handwrittenFiles" below it).
     */
    public static String getBasePath() {
        return getRootPath();
    }

    /**
     * 附件下载目录
     */
    public static String getDownloadDir() {
        return getRootPath() + "/attachment";
    }

    public static String getDownloadPath() {
        return getDownloadDir();
    }

    /**
     * The downloaded attachments, listed by the "已下载" screens and emptied by the cache cleaner.
     */
    public static String getAttachmentPath() {
        return getDownloadDir();
    }

    /**
     * Where the files of a sent reply are moved, so that they open as downloaded attachments.
     */
    public static String getAttachmentDirectory() {
        return getDownloadDir();
    }

    public static String getDefaultDirectory() {
        return getDownloadDir();
    }

    /**
     * The common folder, shared with other applications.
     */
    public static String getCommonPath() {
        return getRootPath() + "/common";
    }

    /**
     * The download folder used when the application is set to use the alternate (common) one.
     */
    public static String getAlternateDirectory() {
        return getCommonPath();
    }

    /**
     * Decrypted copies of encrypted attachments: FileEncryptor writes them beside the downloads.
     */
    public static String getCacheDir() {
        return getDownloadDir();
    }

    /**
     * Partial downloads, renamed to their target when complete.
     */
    public static String getDownloadTempDir() {
        return getRootPath() + "/temp";
    }

    /**
     * 加密附件目录
     */
    public static String getEncryptDir() {
        return getRootPath() + "/encrypt";
    }

    public static String getEncryptAttachmentPath() {
        return getEncryptDir();
    }

    /**
     * 录音目录
     */
    public static String getRecordPath() {
        return getRootPath() + "/record";
    }

    public static String getRecordDirPath() {
        return getRecordPath();
    }

    /**
     * Downloaded images (avatars).
     */
    public static String getImageCachePath() {
        return getRootPath() + "/image";
    }

    /**
     * Cached contact data of the address book.
     */
    public static String getContactsCachePath() {
        return getRootPath() + "/contacts";
    }

    /**
     * Creates the attachment, common, encrypt, temp and record folders.
     */
    public static void initDirectories() {
        String[] paths = {getDownloadDir(), getCommonPath(), getEncryptDir(), getDownloadTempDir(), getRecordPath()};
        for (String path : paths) {
            new File(path).mkdirs();
        }
    }

    public static void initAttachmentDirs() {
        initDirectories();
    }

    /**
     * The file-name tag of an id: every character other than a letter, digit, '-', '_' or '.' is
     * replaced by '_', so the tag is safe in a file name and contains no parenthesis. The tag of a
     * tag is the tag itself. Null gives "".
     */
    public static String getFileTag(String id) {
        if (id == null) {
            return "";
        }
        StringBuilder tag = new StringBuilder(id.length());
        for (int i = 0; i < id.length(); i++) {
            char c = id.charAt(i);
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || c == '-' || c == '_' || c == '.') {
                tag.append(c);
            } else {
                tag.append('_');
            }
        }
        return tag.toString();
    }

    public static String getFileKey(String id) {
        return getFileTag(id);
    }

    public static String encodeName(String id) {
        return getFileTag(id);
    }

    public static String getTaskId(String id) {
        return getFileTag(id);
    }

    public static String getTempFilePrefix(String id) {
        return getFileTag(id);
    }

    /**
     * The stored file of an attachment: "(tag)saveName" in the download folder, else in the
     * encrypt folder; null when neither exists.
     */
    public static File findLocalFile(String id, String saveName) {
        String name = "/(" + getFileTag(id) + ")" + saveName;
        File file = new File(getDownloadDir() + name);
        if (file.exists()) {
            return file;
        }
        file = new File(getEncryptDir() + name);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * The name to show for a stored file: "(tag)saveName" gives the name recorded for the tag
     * when the file was downloaded, else saveName; other names are returned as they are.
     */
    public static String getDisplayName(String storedName) {
        if (storedName == null) {
            return null;
        }
        int end = storedName.indexOf(")");
        if (storedName.startsWith("(") && end > 0) {
            String tag = storedName.substring(1, end);
            String name = storedName.substring(end + 1);
            return DownLoadFileNameTableUtils.getShowName(tag, name);
        }
        return storedName;
    }

    public static String formatFileName(String storedName) {
        return getDisplayName(storedName);
    }

    /**
     * The extension of a file name in lower case, without the dot: "a.DOC" gives "doc". A name
     * without an extension gives "".
     */
    public static String getFileType(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf(".");
        if (dot < 0 || dot == fileName.length() - 1 || fileName.indexOf("/", dot) >= 0) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }

    /**
     * A byte count as text: "512B", "1.5KB", "2.25MB", "1.02GB".
     */
    public static String formatFileSize(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The total size in megabytes of the files at these paths; missing files count 0.
     */
    public static double totalSizeMb(List<String> paths) {
        long total = 0;
        if (paths != null) {
            for (String path : paths) {
                if (path != null) {
                    File file = new File(path);
                    if (file.isFile()) {
                        total += file.length();
                    }
                }
            }
        }
        return total / (1024.0 * 1024);
    }

    public static double getTotalFileSize(List<String> paths) {
        return totalSizeMb(paths);
    }

    public static double getFileSizeMb(List<String> paths) {
        return totalSizeMb(paths);
    }

    /**
     * Moves a file, creating the target's folder; when renaming fails (another volume) the file
     * is copied and the original deleted. False when the source is missing or the move fails.
     */
    public static boolean moveFile(String from, String to) {
        File source = new File(from);
        if (!source.isFile()) {
            return false;
        }
        File target = new File(to);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        if (source.renameTo(target)) {
            return true;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            target.delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return source.delete();
    }
}
