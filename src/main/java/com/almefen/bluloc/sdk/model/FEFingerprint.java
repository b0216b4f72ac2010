/*
 * Smooths proximity readings: addProximityValue keeps the latest MAX_HISTORY_SIZE readings as
 * ints. getProximity reports the nearest (lowest-valued) reading among the last WINDOW_SIZE
 * entries, and getLastProximity does the same one entry further back. Lombok @Data generates the
 * other accessors.
 */
package com.almefen.bluloc.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class FEFingerprint implements Serializable {

	protected static int MAX_HISTORY_SIZE = 4;
	protected static int WINDOW_SIZE = 3;

	
	private String uuid = "";
	private int major = 0;
	private int minor = 0;
	private int chargeState = -1;
	protected List<Integer> proximityHistory = new ArrayList<Integer>();
	private int windowedRssi = 0;
	private int lastRssi = 0;
	private Date timestamp = null;
	private String address = "";
	private boolean usedForPositioning;
	
	public FEProximity.ProximityEnum getProximity() {
		return getProximitryInWindow(0);
	}
	
	public FEProximity.ProximityEnum getLastProximity() {
		return getProximitryInWindow(1);
	}
	
	/**
	 * Scans backwards from index size-1-delta over at most WINDOW_SIZE entries and keeps the
	 * minimum, starting from UNKNOWN (4), so an empty window gives UNKNOWN. Example: with history
	 * [3,4,2,3] and delta 0, indices 3 to 1 are scanned and the result is NEAR (2).
	 */
	private FEProximity.ProximityEnum getProximitryInWindow(int delta) {
		int min = FEProximity.ProximityEnum.UNKNOWN.getVal();
		
		int startIndex = proximityHistory.size() - 1 - delta;
		int endIndex = startIndex - WINDOW_SIZE + 1;
		if (endIndex < 0)
			endIndex = 0;
		
		for (int i=startIndex; i>=endIndex; i--) {
			if ((i >= 0) && (proximityHistory.get(i) < min))
				min = proximityHistory.get(i);
		}
		return FEProximity.ProximityEnum.getProximity(min);
	}
	
	/**
	 * Drops the oldest entry once the history grows past MAX_HISTORY_SIZE.
	 */
	public void addProximityValue(FEProximity.ProximityEnum proximity) {
		proximityHistory.add(proximity.getVal());
		if (proximityHistory.size() > MAX_HISTORY_SIZE)
			proximityHistory.remove(0);
	}
	
	public List<Integer> getProximityHistory() {
		return proximityHistory;
	}
}
