/*
 * Holds one serializable pair of strings, a key in kye and a value, each with a getter and setter.
 */
package cn.telvobex.feoa.commonality.bean;

import java.io.Serializable;

public class CommonWordItem implements Serializable {

	private String kye;// 键
	private String value;// 值

	public String getKye() {
		return kye;
	}

	public void setKye(String kye) {
		this.kye = kye;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
