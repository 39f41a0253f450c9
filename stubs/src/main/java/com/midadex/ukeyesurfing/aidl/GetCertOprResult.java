/*
 * Stand-in for the USB-key service app's parcelable (com.midadex.ukeyesurfing.aidl.GetCertOprResult):
 * the result of IUkeyService.getCertificate(pin), sent from the service in another app
 * (com.midadex.ukeyesurfing), which this build does not contain. A result code (0 for success,
 * as KeyConstants.INVOKE_RET_SUC), an error message and the certificate.
 */
package com.midadex.ukeyesurfing.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class GetCertOprResult implements Parcelable {

    public static final Parcelable.Creator<GetCertOprResult> CREATOR = new Parcelable.Creator<GetCertOprResult>() {
        @Override
        public GetCertOprResult createFromParcel(Parcel source) {
            return new GetCertOprResult(source);
        }

        @Override
        public GetCertOprResult[] newArray(int size) {
            return new GetCertOprResult[size];
        }
    };

    private int resultCode;
    private String errMsg;
    /** DER-encoded certificate of the key, or null on failure. */
    private byte[] certificate;

    public GetCertOprResult() {
    }

    protected GetCertOprResult(Parcel in) {
        resultCode = in.readInt();
        errMsg = in.readString();
        certificate = in.createByteArray();
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeString(errMsg);
        dest.writeByteArray(certificate);
    }
}
