/*
 * Response to the TCPass login call, carrying one string field that the getRandomNUms and
 * setRandomNUms accessors read and write.
 */
package cn.telvobex.feoa.auth.login.model;

import cn.telvobex.android.protocol.entity.base.ResponseContent;

/**
 * TCPass登陆返回对象
 **/

public class TCPassResponse extends ResponseContent {

    private String random;

    public String getRandomNUms() {
        return random;
    }

    public void setRandomNUms(String random) {
        this.random = random;
    }

}
