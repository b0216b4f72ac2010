package com.application.viprewards;

/**
 * The deal behind one map marker. category_id holds the deal's index in the list the map was built from.
 */
public class MyItem {
	private double latitude;
	private double longitude;
	private String brand_name;
	private String brand_image;
	private String summary;
	private String category_id;

	public MyItem(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setBrand_image(String brand_image) {
		this.brand_image = brand_image;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
}
