/*
 * Mutable bean for one payment channel: a name, four display texts and a selected flag, each with
 * a getter and setter. After the no-argument constructor every text is null and selected is false.
 */
package com.pelbelor.o2opay.model;

/**
 * 支付渠道
 */
public class PayPlugin {

	private String pluginName;
	private String feeTxt;
	private String cashFeeTxt;
	private String singleTimeTxt;
	private String singleDayTxt;
	/**
	 * Defaults to false until setSelected(true) is called.
	 */
	private boolean selected;

	public PayPlugin() {
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getFeeTxt() {
		return feeTxt;
	}

	public void setFeeTxt(String feeTxt) {
		this.feeTxt = feeTxt;
	}

	public String getCashFeeTxt() {
		return cashFeeTxt;
	}

	public void setCashFeeTxt(String cashFeeTxt) {
		this.cashFeeTxt = cashFeeTxt;
	}

	public String getSingleTimeTxt() {
		return singleTimeTxt;
	}

	public void setSingleTimeTxt(String singleTimeTxt) {
		this.singleTimeTxt = singleTimeTxt;
	}

	public String getSingleDayTxt() {
		return singleDayTxt;
	}

	public void setSingleDayTxt(String singleDayTxt) {
		this.singleDayTxt = singleDayTxt;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
