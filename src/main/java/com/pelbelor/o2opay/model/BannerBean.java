/*
 * Holds a banner's image address and title, both set once in the constructor; only the image
 * address has a getter.
 */
package com.pelbelor.o2opay.model;

/**
 * 首页广告条目: 图片地址和标题
 */
public class BannerBean {

	private String imgUrl;
	private String title;

	public BannerBean(String imgUrl, String title) {
		this.imgUrl = imgUrl;
		this.title = title;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
