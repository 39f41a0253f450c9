/*
 * Holds a client device's terminal type, mobile version and resolution as plain fields.
 * description() turns the terminal type into a bracketed label that starts with the deal_from
 * string resource.
 */
package cn.telvobex.android.shared.model.global;

import cn.telvobex.android.library.utility.LocaleUtils;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;

public class AndroidBaseInfo  {
	private FEEnum.TerminalType model;
	private String mobileVersion;
	private String resolution;

	/**
	 * @return AndroidModel
	 */
	public FEEnum.TerminalType getModel() {
		return model;
	}

	public void setModel(FEEnum.TerminalType model) {
		this.model = model;
	}

	/**
	 * @return MobileVersion
	 */
	public String getMobileVersion() {
		return mobileVersion;
	}

	public void setMobileVersion(String mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	/**
	 * @return Resolution
	 */
	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	/**
	 * Requires model to be set first, since getString is called on it. With the English language
	 * type, two spaces go between the resource text and the name, giving "(" + text + "  iPad)"
	 * for TerminalTypeiPad. In every other language the name follows directly, as "(" + text +
	 * "iPad)".
	 */
	public String description(){
		return (LocaleUtils.getLanguageType() == LocaleUtils.LANGUAGE_EN_TYPE)? "("+ FEApplication.getAppContext().getString(R.string.deal_from)+"  "+model.getString()+")":"("+ FEApplication.getAppContext().getString(R.string.deal_from)+model.getString()+")";
	}
}
