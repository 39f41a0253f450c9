package cn.telvobex.android.library.utility.crypto;

import it.sauronsoftware.base64.Base64;

/**
 * 转码
 *
 */
public class Base64Util {

    /**
     * 对字节数组字符串进行Base64解码
     *
     * @param data 字节数组字符串
     * @return 字节数组
     */
    public static byte[] decode(String data) {
        return Base64.decode(data.getBytes());
    }
    
    /**
     * 对字节数组进行Base64编码
     *
     * @param data 字节数组
     * @return 对应的字符串
     */
    public static String encode(byte[] data) {
        return new String(Base64.encode(data));
    }

}
