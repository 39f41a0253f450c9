/*
 * Request body for exporting a form by id. The request type is stored as its numeric string and
 * mapped back to the enum on read.
 */
package cn.telvobex.android.protocol.entity;

import cn.telvobex.android.protocol.entity.base.RequestContent;
import cn.telvobex.android.shared.utility.FEEnum;

public class FormExportRequest extends RequestContent {
    public final static String NAMESPACE = "FormExportRequest";

    private String id;
    private String requestType;

    @Override
    public String getNameSpace() {
        return NAMESPACE;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public FEEnum.FormExitRequestType getRequestType() {
        FEEnum.FormExitRequestType type = null;
        try {
            // Any exception is swallowed and null is returned, for example when requestType is
            // null or not numeric and Integer.valueOf throws.
            type = FEEnum.findFormExitRequestType(Integer.valueOf(this.requestType));
        } catch (Exception ignored) {
        }
        return type;
    }

    public void setRequestType(FEEnum.FormExitRequestType formExitRequestType) {
        // A null type is stored as null, so a later getRequestType also yields null.
        this.requestType = formExitRequestType == null ? null : "" + formExitRequestType.getValue();
    }
}
