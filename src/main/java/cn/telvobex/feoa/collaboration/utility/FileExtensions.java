/*
 * Groups lowercase file extensions, each with its leading dot, by kind of file. Some lists
 * overlap.
 */
package cn.telvobex.feoa.collaboration.utility;

public class FileExtensions {
    public static String[] commonExtensions = new String[]{".txt", ".doc", ".mp3", ".amr", ".jpg", ".png", ".wav"};
    public static String[] audioExtensions = new String[]{".mp3", ".amr", ".wav"};
    public static String[] imageExtensions = new String[]{".jpg", ".png", ".jpeg", ".gif", ".bmp"};
    /**
     * Holds ".doc", ".xls" and ".ppt" families plus ".wps", ".et" and ".dps", but not ".pdf".
     */
    public static String[] documentExtensions = new String[]{".txt", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".dps", ".et", ".wps"};
    public static String[] pdfExtensions = new String[]{".pdf"};
    public static String[] apkExtensions = new String[]{".apk"};
    public static String[] rarExtensions = new String[]{".rar"};
    public static String[] zipExtensions = new String[]{".zip"};
    /**
     * Unlike documentExtensions, this list includes ".pdf" and template forms such as ".dotx",
     * ".potx" and ".xltx".
     */
    public static String[] officeExtensions = new String[]{".doc", ".docx", ".xlsx", ".pptx", ".xls",
            ".ppt", ".pdf", ".dot", ".dotx", ".wps", ".wpt", ".pot",
            ".potx", ".pps", ".dps", ".dpt", ".xlt", ".xltx", ".et", ".ett"};
}
