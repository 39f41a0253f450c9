/*
 * Request body with no fields of its own; only its namespace string sets it apart from other
 * requests.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class FunctionModuleRequest extends RequestContent {
    public final static String NAMESPACE = "FunctionModuleRequest";

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }
}
