/*
 * Guesses a file's text encoding with the Mozilla chardet detector. Both public overloads end in
 * detectCharsetWith, which keeps the observer's answer in the detected and charset fields. Because
 * those fields are shared, concurrent calls on one instance overwrite each other's result.
 */
package cn.telvobex.feoa.commonality.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * 编码检测器
 */
public class CharsetDetector {

    private boolean detected = false;
    private String charset = null;

    /**
     * 探测文件编码
     *
     * @param file 文件
     * @return String 文件编码
     * @throws IOException
     */
    public String detectCharset(File file) throws IOException {
        return detectCharsetWith(file, new nsDetector());
    }

    /**
     * 探测文件编码
     *
     * @param fileName 文件名
     * @return String 文件编码
     * @throws IOException
     */
    public String detectCharset(String fileName) throws IOException {
        return detectCharset(new File(fileName));
    }

    private String detectCharsetWith(File file, nsDetector det)
            throws IOException {
        // Reset on every call, since the fields still hold the previous file's outcome.
        detected = false;
        charset = null;
        det.Init(new nsICharsetDetectionObserver() {
            public void Notify(String encoding) {
                detected = true;
                charset = encoding;
            }
        });
        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(
                file));
        boolean isAscii = true;
        try {
        byte[] buf = new byte[1024];
        int len;
        boolean done = false;

        // Reads 1024-byte blocks. Once a block fails the ASCII test, that check stops, and each
        // later block is fed to DoIt until it reports done.
        while ((len = imp.read(buf, 0, buf.length)) != -1) {
            // check if the text is ascii text
            if (isAscii) {
                isAscii = det.isAscii(buf, len);
            }
            // DoIt
            if (!isAscii) {
                if (!done) {
                    done = det.DoIt(buf, len, false);
                }
            }
        }
        det.DataEnd();
        } finally {
            imp.close();
        }
        // A file of ASCII bytes only is reported as "ASCII" whatever the observer said. An empty
        // file also lands here, since the loop never runs and isAscii stays true.
        if (isAscii) {
            charset = "ASCII";
            detected = true;
        }
        // not detected by the observer
        if (!detected) {
            // Probable
            String prob[] = det.getProbableCharsets();
            // Without an observer notification, the first probable charset is used unless it is
            // "nomatch", in which case null is returned.
            if (prob.length > 0 && !"nomatch".equals(prob[0])) {
                // get probable char
                charset = prob[0];
            } else {
                // no char
                return null;
            }
        }
        return charset;
    }
}
