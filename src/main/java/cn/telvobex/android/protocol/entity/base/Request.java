package cn.telvobex.android.protocol.entity.base;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of one protocol request, serialised by Gson inside {"iq": ...}:
 * {"namespace":"LogoutRequest","query":{...content fields...}}. The four device fields are set
 * only for a login and, being null otherwise, are left out of the JSON.
 */
public class Request<K extends RequestContent> {
    /**
     * Copied from the content's getNameSpace() in setReqContent.
     */
    private String namespace;
    @SerializedName("query")
    private K reqContent;
    private String model;
    private String mobileVersion;
    /**
     * Screen size as "width,height", e.g. "1080,1920".
     */
    private String resolution;
    private String version;

    public String getNamespace() {
        return namespace;
    }

    public K getReqContent() {
        return reqContent;
    }

    /**
     * Also takes over the content's namespace; a null content clears it.
     */
    public void setReqContent(K reqContent) {
        this.reqContent = reqContent;
        this.namespace = reqContent == null ? null : reqContent.getNameSpace();
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
