/*
 * A plain holder of four independent strings, each read and written only through its own getter
 * and setter; no field is parsed or checked, and each stays null until its setter runs.
 */
package com.application.viprewards.data;

/**
 * The member's Rx insurance card from Get_Insurnace_Card.asp (Utils.mapRx).
 */
public class RxModel {
	private String bin;
	private String pcn;
	private String group;
	private String memberId;

	public String getBin() {
		return bin;
	}

	public void setBin(String bin) {
		this.bin = bin;
	}

	public String getPcn() {
		return pcn;
	}

	public void setPcn(String pcn) {
		this.pcn = pcn;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
}
