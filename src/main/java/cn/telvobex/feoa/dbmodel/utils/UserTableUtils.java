/*
 * Keeps one saved login record in a LitePal table. insert replaces any existing row and stores the
 * password AES-encrypted and Base64-encoded with a timestamp. find reads the last row back and
 * decrypts the password. switchUser compares a new user id with the stored one and, when they
 * differ, clears the download records and the download file-name table.
 */
package cn.telvobex.feoa.dbmodel.utils;

import cn.telvobex.android.library.utility.crypto.AesCrypto;
import cn.telvobex.android.library.utility.crypto.Base64Util;
import cn.telvobex.android.library.utility.download.store.DownloadDataKeeper;
import cn.telvobex.android.shared.bean.UserBean;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.dbmodel.table.UserInfoTable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class UserTableUtils {
    public static int delete() {
        return DataSupport.deleteAll(UserInfoTable.class);
    }

    /**
     * Always returns -1. The stored password is "" when none is given or when encryption fails.
     */
    public static int insert(UserBean bean) {
        if (getCount() > 0) {
            delete();
        }
        UserInfoTable infoTable = new UserInfoTable();
        infoTable.setUserID(bean.getUserID());
        infoTable.setLoginname(bean.getLoginName());
        infoTable.setUsername(bean.getUserName());
        String password = "";
        if (StringUtils.isNotEmpty(bean.getPassword())) {
            try {
                byte[] bytes = AesCrypto.encrypt(bean.getPassword().getBytes());
                password = Base64Util.encode(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        infoTable.setPassword(password);
        infoTable.setIsSavePassword(bean.isSavePassword());
        infoTable.setIsAutoLogin(bean.isAutoLogin());
        infoTable.setIsHttps(bean.isHttps());
        infoTable.setServerAddress(bean.getServerAddress());
        infoTable.setServerPort(bean.getServerPort());

        infoTable.setVpn(bean.isVpn());
        infoTable.setVpnAddress(bean.getVpnAddress());
        infoTable.setVpnPort(bean.getVpnPort());
        infoTable.setVpnLogin(bean.getVpnLogin());
        infoTable.setVpnPassword(bean.getVpnPassword());

        Date nowTime = new Date();
        // "HH" is a 24-hour clock, so 1 am and 1 pm give different text.
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = format.format(nowTime);
        infoTable.setTime(date);
        infoTable.save();
        return -1;
    }

    /**
     * Never returns null. With no row, or on any exception, an empty bean comes back. If
     * decryption fails, only the password is left as "".
     */
    public static UserBean find() {
        UserBean bean = new UserBean();
        try {
            UserInfoTable infoTable = DataSupport.findLast(UserInfoTable.class);
            if (infoTable != null) {

                bean.setUserID(infoTable.getUserID());
                bean.setLoginName(infoTable.getLoginname());
                bean.setUserName(infoTable.getUsername());
                String password = "";
                try {
                    byte[] bytes = AesCrypto.decrypt(Base64Util.decode(infoTable.getPassword()));
                    password = new String(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setPassword(password);
                bean.setSavePassword(infoTable.getIsSavePassword());
                bean.setAutoLogin(infoTable.getIsAutoLogin());
                bean.setHttps(infoTable.getIsHttps());
                bean.setServerAddress(infoTable.getServerAddress());
                bean.setServerPort(infoTable.getServerPort());
                bean.setTime(infoTable.getTime());

                bean.setVpn(infoTable.isVpn());
                bean.setVpnAddress(infoTable.getVpnAddress());
                bean.setVpnPort(infoTable.getVpnPort());
                bean.setVpnLogin(infoTable.getVpnLogin());
                bean.setVpnPassword(infoTable.getVpnPassword());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bean;
    }

    /**
     * A count error gives 0, so insert then skips the delete.
     */
    public static long getCount() {
        long result = 0;
        try {
            result = DataSupport.count(UserInfoTable.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Must run before insert stores the new user, because afterwards the stored id equals userId
     * and nothing is cleared. It clears only when both ids are non-blank and differ, and it does
     * not change the stored user.
     */
    public static void switchUser(String userId) {
        UserBean bean = UserTableUtils.find();
        if (bean == null || StringUtils.isBlank(userId) || StringUtils.isBlank(bean.getUserID())
                || userId.equals(bean.getUserID())) {
            return;
        }
        try {
            DownloadDataKeeper.clearAll();

            DownLoadFileNameTableUtils.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
