package com.application.viprewards.data;

/**
 * One slide of the home slider: image URL, caption and link (Utils.getSliders).
 */
public class Slider {
	private String imgUrl;
	private String alt;
	private String link;

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
