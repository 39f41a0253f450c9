package cn.telvobex.feoa.auth.login.support;

/**
 * 证书服务监听
 *
 */
public interface CertStatusListener {

    /**
     * 连接服务
     */
    public void onConnecting();

    /**
     * 获取到证书
     */
    public void onCertificate(String certificate);

    /**
     * 连接证书服务过程出错
     * @param errorCode 错误码;1:无法连接服务;2:连接服务报错;3:签名结果为空;4:签名失败;5~9:读取证书出错;10~11:签名出错
     */
    public void onError(int errorCode);

    /**
     * 证书读取成功
     */
    public void onCertificateVerified();
}
