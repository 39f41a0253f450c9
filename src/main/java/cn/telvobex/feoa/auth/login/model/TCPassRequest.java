/*
 * Request body for the TCPass login call, identified to the protocol layer by the "TCPassRequest"
 * namespace.
 */
package cn.telvobex.feoa.auth.login.model;

import cn.telvobex.android.protocol.entity.base.RequestContent;

/**
 * TCPass登陆请求对象
 */
public class TCPassRequest extends RequestContent {
    public static final String NAMESPACE = "TCPassRequest";
    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }
}
