package cn.telvobex.android.library.utility.crypto;

import java.io.File;

public abstract interface CryptListener
{

    /**
     * 加密失败
     */
    void onEncrypError();

    /**
     * 加密成功
     */
    void onEncrypSuccess();

    /**
     * 解密进度
     *
     * @param progress
     *            进度
     */
    void onDecryptProgress(int progress);

    /**
     * 解密失败
     */
    void onDecryptError();

    /**
     * 解密成功
     *
     * @param decryptedFile
     *            解密后文件对象
     */
    void onDecryptSuccess(File decryptedFile);
   
}
