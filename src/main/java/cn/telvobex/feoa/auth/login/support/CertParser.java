package cn.telvobex.feoa.auth.login.support;

import cn.telvobex.android.library.utility.crypto.Base64Util;

/**
 * Turns the certificate service's CMS/P7 signature into the text sent with the login.
 */
public class CertParser {

    /**
     * Base64 text of the signed data. Null or empty data has no signature and throws.
     */
    public static String parse(byte[] p7CmsSignedData) throws Exception {
        if (p7CmsSignedData == null || p7CmsSignedData.length == 0) {
            throw new IllegalArgumentException("no signed data");
        }
        return Base64Util.encode(p7CmsSignedData);
    }
}
