/*
 * Request body with no fields of its own; the protocol tells it apart only by its namespace
 * string.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;

public class EmailNumberRequest extends RequestContent {
    public final static String NAMESPACE = "EmailNumberRequest";

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }
}
