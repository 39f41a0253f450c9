/*
 * Collects string keys, status and result codes, operation codes and a fixed byte array for the
 * signing operations; the class holds only constants.
 */
package com.midadex.ukeyesurfing.aidl;

public class KeyConstants {
    /**
     * String keys for operation type, result, data to sign, hash algorithm, title, user id and
     * signed output; the value of KEY_SIGNED_RET differs from its constant name.
     */
    public static final String KEY_OPR_TYPE = "OPR_TYPE";

    public static final int KEY_SIGN_OP_TYPE = 1;
    public static final String KEY_OPR_RESULT = "OPR_RESULT";
    public static final String KEY_TO_BE_SIGNED_DATA = "TO_BE_SIGNED_DATA";
    public static final String KEY_HASH_ALGORITHM = "HASH_ALGORITHM";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_SP_USERID = "SP_USERID";
    public static final String KEY_SIGNED_RET = "SIGNED_DATA";
    public static final String VALUE_TITLE = "Northwind数据签名";
    public static final String VALUE_SP_USERID = "SP_USERID_PLACEHOLDER";
    public static final int VALUE_OPR_TYPE = 3;
    /* 默认签名结果，异常情况使用 */
    public static final int DEFAULT_ERR_RET = 100;
    /* 重复调用,上一次调用未返回结果 */
    public static final int INVOKE_RET_ALREADY_SUC = 4;
    /* 成功签名标志 */
    public static final int INVOKE_RET_SUC = 0;
    /* 待签名数据,签名服务已经被调用,待返回签名结果 */
    public static final int STATUS_INVOKE = 1;
    /* 当前状态无特殊情况 */
    public static final int STATUS_NONE = 0;

    /**
     * Two distinct integer codes, named for the sign and invoke steps.
     */
    public static final int START_OP_CODE_SIGN = 0x1235;
    public static final int START_OP_CODE_INVOKE = 0x1234;

    public static final byte[] PLAIN_DATA = new byte[] { 0x12, 0x22, 0x33, 0x44, 0x55 };
}
