package cn.telvobex.feoa.location.model;

/**
 * When and how often LocationService uploads the location, kept as Gson JSON in the preference
 * AUTOUPLOAD_SETTING. Server times are shifted onto the device clock with requestTime:
 * deviceTime = serverTime - serviceTime + requestTime.
 */
public class AutoUploadSetting {
    /**
     * Milliseconds between two uploads.
     */
    public long duration;
    /**
     * The server clock when the working time was answered, epoch ms.
     */
    public long serviceTime;
    /**
     * Start of the upload window on the server clock, epoch ms.
     */
    public long startTime;
    /**
     * End of the upload window on the server clock, epoch ms.
     */
    public long endTime;
    /**
     * The device clock when the working time was answered, epoch ms.
     */
    public long requestTime;
    /**
     * The user the setting belongs to; another user's setting is discarded.
     */
    public String userId;

    public AutoUploadSetting() {
    }
}
