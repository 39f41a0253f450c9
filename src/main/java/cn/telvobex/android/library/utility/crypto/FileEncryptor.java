/*
 * Obscures files by adding one to every byte and appending a fixed marker string, and restores
 * them by subtracting one and dropping the marker. encryptFile and decryptFile each start a thread
 * that writes a copy, under the source's file name, into the encrypt or download directory, and
 * readMarker checks a file's tail to tell whether it is encrypted. Worker threads only post
 * message codes; the handler then reads the shared progress and decryptedFile fields and calls the
 * listener, so set the listener before starting work.
 */
package cn.telvobex.android.library.utility.crypto;

import android.os.Handler;
import android.os.Message;

import cn.telvobex.feoa.collaboration.utility.AppInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileEncryptor
{
    /**
     * Compared with a file's last marker.length() bytes; its presence is the only sign that a file
     * is encrypted.
     */
    private static String marker = "FE<>*^dk%73h43@7643cww123";
    private CryptListener listener;
    private int ENCRYPT_ERROR = 0X01;
    private int ENCRYPT_SUCCESS = 0X02;
    private int DECRYPT_PROGRESS = 0X03;
    private int DECRYPT_ERROR = 0X04;
    private int DECRYPT_SUCCESS = 0X05;
    /**
     * Written by the decrypt thread and read later by the handler, so a listener may receive a
     * higher value than the one current when the message was posted.
     */
    private int progress = 0;
    private File decryptedFile = null;

    /**
     * 加密文件
     *
     * @param oldFile 待加密文件路径
     */
    public void encryptFile(String oldFile)
    {
        // Returns at once; the result arrives only through the listener, and some early exits send
        // nothing.
        EncryptTask task = new EncryptTask(oldFile);
        task.start();
    }

    /**
     * 解密文件
     *
     * @param encryptedFileName 已加密文件路径
     */
    public void decryptFile(String encryptedFileName)
    {
        DecryptTask task = new DecryptTask(encryptedFileName);
        task.start();
    }

    class EncryptTask extends Thread
    {
        String path;
        public EncryptTask(String path)
        {
            this.path = path;
        }
        @Override
        public void run()
        {
            doEncrypt(path);
        }
    }

    class DecryptTask extends Thread
    {
        String path;
        public DecryptTask(String path)
        {
            this.path = path;
        }
        @Override
        public void run()
        {
            doDecrypt(path);
        }
    }

    /**
     * 判断一个文件是否被加密过
     */
    public static boolean isEncrypted(String fileName)
    {
        String str = readMarker(fileName);
        return marker.equals(str);
    }

    public void setListener(CryptListener listener)
    {
        this.listener = listener;
    }

    private void doEncrypt(String old) {
        // The substring keeps the leading slash, e.g. /sdcard/a.txt gives /a.txt appended to the
        // encrypt directory.
        File newFile = new File(AppInfo.getEncryptDir() + old.substring(old.lastIndexOf("/"), old.length()));
        // A missing source, or one that already ends with the marker, returns without any
        // callback.
        if (!(new File(old)).exists() || marker.equals(readMarker(old))) {
            return;
        }

        File outFile = new File(newFile.getPath());
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        // An existing output that already ends with the marker is reported as success without
        // being rewritten.
        if (outFile.exists() && marker.equals(readMarker(outFile.getPath()))) {
            handler.sendEmptyMessage(ENCRYPT_SUCCESS);
            return;
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            outFile.createNewFile();
            in = new FileInputStream(old);
            out = new FileOutputStream(outFile.getPath());
            byte[] readCache = new byte[1024];
            byte[] writeCache = new byte[1024];
            int nread = 0;
            // 每个字节加 1 后写出，末尾追加标记
            while ((nread = in.read(readCache)) > 0) {
                for (int i = 0; i < nread; i++) {
                    int b = readCache[i];
                    if (b == 255) {
                        b = 0;
                    } else {
                        b = b + 1;
                    }
                    // The cast wraps the sum: 0x7F read as 127 becomes 128 and is written as 0x80,
                    // and 0xFF read as -1 becomes 0, so each byte gains one modulo 256.
                    writeCache[i] = (byte) b;
                }
                out.write(writeCache, 0, nread);
                out.flush();
            }
            // readMarker reads each byte back as one char, so matching relies on every marker
            // character taking one byte.
            out.write(marker.getBytes());
            out.flush();
            in.close();
            out.close();
        } catch (Exception ex) {
            // A partial output may remain; it lacks the marker, so a later call rewrites it.
            ex.printStackTrace();
            handler.sendEmptyMessage(ENCRYPT_ERROR);
            return;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
        handler.sendEmptyMessage(ENCRYPT_SUCCESS);
    }

    /**
     * 解密文件
     *
     * @param old 已加密文件路径
     */
    private void doDecrypt(String old)
    {
        File oldFile = new File(old);
        File newFile = new File(AppInfo.getDownloadDir() + old.substring(old.lastIndexOf("/"), old.length()));
        // Files not ending with the marker are left alone, with no callback.
        if (!oldFile.exists() || !marker.equals(readMarker(old)))
        {
            return;
        }

        File outFile = new File(newFile.getPath());
        File parentFile = outFile.getParentFile();
        if (!parentFile.exists())
        {
            parentFile.mkdirs();
        }

        progress = 0;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(old);
            out = new FileOutputStream(newFile.getPath());
            byte[] readCache = new byte[1024];
            byte[] writeCache = new byte[1024];
            int nread = 0;

            // Counts only data bytes. For 2500 of them sizeMod is 452 and totalLen is 3, so the
            // third block is cut to 452 bytes; this assumes every earlier read fills all 1024
            // bytes.
            long size = oldFile.length() - marker.length();
            long nowSize = 0;

            int sizeMod = (int) (size % 1024);
            int totalLen = (int) (size >> 10);
            if (sizeMod != 0)
            {
                totalLen = totalLen + 1;
            }
            int nowLen = 1;
            // Testing the block count first stops the loop before it reads the marker; with no
            // data bytes the loop never runs and an empty file results.
            while ((nowLen <= totalLen) && (nread = in.read(readCache)) > 0)
            {
                // 最后一块只取数据部分，不含末尾标记
                if ((sizeMod != 0) && (nowLen == totalLen))
                {
                    nread = sizeMod;
                }
                for (int i = 0; i < nread; i++)
                {
                    int b = readCache[i];
                    if (b == 0)
                    {
                        b = 255;
                    }
                    else
                    {
                        b = b - 1;
                    }
                    writeCache[i] = (byte) b;
                }
                out.write(writeCache, 0, nread);
                nowLen = nowLen + 1;
                nowSize = nowSize + nread;
                // After the first 1024 of 2500 bytes this gives 40; a message is posted only when
                // the percentage rises.
                int tempProgress = (int) ((100 * nowSize) / size);
                if (tempProgress > progress)
                {
                    progress = tempProgress;
                    handler.sendEmptyMessage(DECRYPT_PROGRESS);
                }
            }
            out.close();
            in.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            handler.sendEmptyMessage(DECRYPT_ERROR);
            return;
        }
        finally
        {
            closeQuietly(in);
            closeQuietly(out);
        }
        decryptedFile = outFile;
        handler.sendEmptyMessage(DECRYPT_SUCCESS);
    }

    /**
     * 读取文件标记
     */
    private static String readMarker(String fileName)
    {
        if (!(new File(fileName)).exists())
        {
            return "";
        }
        StringBuffer str = new StringBuffer();
        RandomAccessFile raf = null;
        try
        {
            raf = new RandomAccessFile(fileName, "r");
            long fileLen = raf.length();
            for (int i = marker.length(); i >= 1; i--)
            {
                // Walks the last marker.length() positions in order; for a file shorter than the
                // marker the seek goes negative, throws IOException and yields an empty string.
                raf.seek(fileLen - i);
                str.append((char) raf.read());
            }
            raf.close();
            return str.toString();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return "";
        }
        finally
        {
            closeQuietly(raf);
        }
    }

    private static void closeQuietly(Closeable c)
    {
        if (c != null)
        {
            try
            {
                c.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so that
     * thread needs a Looper and listener calls run on it.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ENCRYPT_ERROR) {
                if (listener != null) {
                    listener.onEncrypError();
                }
            } else if (msg.what == ENCRYPT_SUCCESS) {
                if (listener != null) {
                    listener.onEncrypSuccess();
                }
            } else if (msg.what == DECRYPT_PROGRESS) {
                if (listener != null) {
                    listener.onDecryptProgress(progress);
                }
            } else if (msg.what == DECRYPT_ERROR) {
                if (listener != null) {
                    listener.onDecryptError();
                }
            } else if (msg.what == DECRYPT_SUCCESS) {
                if (listener != null) {
                    listener.onDecryptSuccess(decryptedFile);
                }
            }
        }
    };
}
