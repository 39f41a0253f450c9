/*
 * Stand-in for the kinggrid iAppOffice SDK (com.kinggrid.iappoffice.IAppOffice): the SDK opens a
 * document in WPS Office with its third-party open API. No office host is part of this build:
 * the stand-in checks whether WPS is installed and hands the file to it with WPS's documented
 * intent extras; without WPS, isWPSInstalled() is false and the app opens files its own way.
 */
package com.kinggrid.iappoffice;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Opens one document in WPS: set the type, user and file, then appOpen.
 */
public class IAppOffice {

    /** Broadcast WPS sends (through the SDK) after the document was saved. */
    public static final String ACTION_SAVE = "com.kinggrid.iappoffice.save";

    private static final String TAG = "IAppOffice";
    private static final String[] WPS_PACKAGES = {
            "cn.wps.moffice_eng", "cn.wps.moffice", "com.kingsoft.moffice_pro"};

    private final Context context;
    private String fileType;
    private String userName;
    private String fileName;

    public IAppOffice(Context context) {
        this.context = context;
    }

    /** True when one of the WPS Office packages is installed. */
    public boolean isWPSInstalled() {
        return wpsPackage() != null;
    }

    /** The document's type (its extension, e.g. "doc"). */
    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    /** The user name WPS records as the author of revisions. */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Full path of the document. */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Opens the document in WPS, read-only or for editing. Returns false when WPS or the file is
     * missing.
     */
    public boolean appOpen(boolean readOnly) {
        String wps = wpsPackage();
        if (wps == null || fileName == null || !new File(fileName).exists()) {
            Log.w(TAG, "cannot open " + fileName + (wps == null ? ": WPS is not installed" : ""));
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(wps);
        intent.setDataAndType(Uri.fromFile(new File(fileName)), mimeType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("OpenMode", readOnly ? "ReadOnly" : "Normal");
        intent.putExtra("SendSaveBroad", true);
        intent.putExtra("SendCloseBroad", true);
        intent.putExtra("ThirdPackage", context.getPackageName());
        if (userName != null) {
            intent.putExtra("UserName", userName);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "WPS did not accept " + fileName, e);
            return false;
        }
    }

    private String wpsPackage() {
        PackageManager pm = context.getPackageManager();
        for (String pkg : WPS_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException e) {
                // not this edition
            }
        }
        return null;
    }

    private String mimeType() {
        String type = fileType == null ? "" : fileType.toLowerCase();
        if (type.startsWith(".")) {
            type = type.substring(1);
        }
        if (type.startsWith("doc") || type.equals("wps") || type.equals("rtf")) {
            return "application/msword";
        } else if (type.startsWith("xls") || type.equals("et")) {
            return "application/vnd.ms-excel";
        } else if (type.startsWith("ppt") || type.equals("dps")) {
            return "application/vnd.ms-powerpoint";
        } else if (type.equals("pdf")) {
            return "application/pdf";
        } else if (type.equals("txt")) {
            return "text/plain";
        }
        return "*/*";
    }
}
