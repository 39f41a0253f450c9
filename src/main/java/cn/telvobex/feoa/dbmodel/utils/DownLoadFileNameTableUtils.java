/*
 * Keeps a LitePal table that links a download task id to the name shown to the user and the name
 * the file is saved under. setFileName inserts or updates a row, storing an MD5-based save name.
 * getSaveName and getShowName read that row and fall back to the caller's default. Lookups go
 * through findRow, which keys by AppInfo.getTaskId(id).
 */
package cn.telvobex.feoa.dbmodel.utils;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.feoa.collaboration.utility.AppInfo;
import cn.telvobex.feoa.dbmodel.table.DownloadFileNameTable;

import java.security.MessageDigest;

import org.litepal.crud.DataSupport;

public class DownLoadFileNameTableUtils {



    /**
     * Inserts a new row when findRow finds none. Otherwise it updates every row whose taskId
     * equals the given id.
     */
    public static void setFileName( String taskID,String name) {
        DownloadFileNameTable downloadFileNameTable = new DownloadFileNameTable();
        downloadFileNameTable.setTaskId(taskID);
        downloadFileNameTable.setShowName(name);
        downloadFileNameTable.setSaveName(getMD5(name));
        DownloadFileNameTable row=findRow(taskID);
        if(row==null){
            downloadFileNameTable.save();
        }else {
            downloadFileNameTable.updateAll("taskId=?",taskID);
        }

    }

    public static String getSaveName(String taskID,String defaultname) {
        String name = defaultname;
        DownloadFileNameTable downloadFileNameTable = findRow(taskID);
        if (downloadFileNameTable!=null){
            name = downloadFileNameTable.getSaveName();
        }
        return name;
    }

    /**
     * Query exceptions are printed and give null, so the getters return their defaults.
     */
    private static DownloadFileNameTable findRow(String id) {
        String taskID= AppInfo.getTaskId(id);
        DownloadFileNameTable downloadFileNameTable=null;
        try {
        downloadFileNameTable = DataSupport.where("taskId=?", taskID).findFirst(DownloadFileNameTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadFileNameTable;
    }



    public static String getShowName(String taskID,String defaultname) {
        String name = defaultname;
        DownloadFileNameTable downloadFileNameTable = findRow(taskID);
        if (downloadFileNameTable!=null){
            name = downloadFileNameTable.getShowName();
        }
        return name;

    }


    /**
     * Hashes the part before the last dot and keeps the extension. "report.pdf" becomes 32
     * upper-case hex characters plus ".pdf", and "a.b.txt" hashes "a.b". A name without a dot is
     * returned unchanged, and a null or empty name gives "".
     */
    private static String getMD5(String name) {
        String value="";
        if (name==null||"".equals(name)){
            return value;
        }
        if (name.lastIndexOf(".")!=-1){
            String pre = name.substring(name.lastIndexOf("."), name.length());
            String nameid = name.substring(0, name.lastIndexOf("."));
            FELog.infoTag("attach", "----name>>>" + nameid + "----pre->" + pre);
            char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            try {
                // getBytes uses the platform's default charset, so hashes of non-ASCII names
                // depend on it.
                byte[] strTemp = nameid.getBytes();
                java.security.MessageDigest mdTemp = MessageDigest
                        .getInstance("MD5");
                mdTemp.update(strTemp);

                // MD5
                byte[] md = mdTemp.digest();
                // MD5 gives 16 bytes, so the result has 32 hex characters.
                int j = md.length;
                char str[] = new char[j * 2];
                int k = 0;
                for (int i = 0; i < j; i++) {
                    byte digestByte = md[i]; // 取第 i 个字节
                    // 取字节中高 4 位的数字转换，>>> 为逻辑右移，将符号位一起右移
                    str[k++] = hexDigits[digestByte >>> 4 & 0xf];
                    str[k++] = hexDigits[digestByte & 0xf]; // 取字节中低 4 位的数字转换
                }
                value = new String(str).concat(pre); // 换后的结果转换为字符串
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            value = name;
        }


        return value;

    }

    /**
     * Removes every task-to-name row.
     */
    public static void deleteAll(){
        DataSupport.deleteAll(DownloadFileNameTable.class);
    }
}
