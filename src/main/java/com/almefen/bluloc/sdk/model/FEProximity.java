/*
 * Maps proximity classes to the ints 1 to 4, nearest first, so that histories can store them and
 * take a numeric minimum. getProximity turns any unmatched int into UNKNOWN.
 */
package com.almefen.bluloc.sdk.model;

import java.io.Serializable;

public class FEProximity implements Serializable {

	public static enum ProximityEnum {
		IMMEDIATE(1), NEAR(2), FAR(3), UNKNOWN(4);

		private int val = 0;

		private ProximityEnum(int val) {
			this.val = val;
		}

		public int getVal() {
			return val;
		}

		public static ProximityEnum getProximity(int val) {
			for (ProximityEnum pe : ProximityEnum.values()) {
				if (pe.getVal() == val) return pe;
			}
			return UNKNOWN;
		}
	}
}
