/*
 * Deprecated FEFingerprint subclass that gives the same windowed-minimum proximity through
 * BlProximity enums. It reads and writes the inherited proximityHistory, MAX_HISTORY_SIZE and
 * WINDOW_SIZE, so that list holds raw getVal ints from whichever enum added them.
 */
package com.almefen.bluloc.sdk.model;

@Deprecated
public class SingleBlulocFingerprint extends FEFingerprint {
	
	/**
	 * @deprecated
	 * use {@link FEFingerprint#getProximity} instead
	 */
	@Deprecated
	public BlProximity.ProximityEnum getCurrentProximity() {
		return getProximitryInWindow(0);
	}
	
	/**
	 * @deprecated
	 * use {@link FEFingerprint#getLastProximity} instead
	 */
	@Deprecated
	public BlProximity.ProximityEnum getPreviousProximity() {
		return getProximitryInWindow(1);
	}
	
	/**
	 * Repeats the parent's window scan, which is private and not callable here. With an empty
	 * history, or a delta past the start, the loop never runs and UNKNOWN's value goes to
	 * getProximity.
	 */
	@Deprecated
	private BlProximity.ProximityEnum getProximitryInWindow(int delta) {
		int min = BlProximity.ProximityEnum.UNKNOWN.getVal();
		
		int startIndex = proximityHistory.size() - 1 - delta;
		int endIndex = startIndex - WINDOW_SIZE + 1;
		if (endIndex < 0)
			endIndex = 0;
		
		for (int i=startIndex; i>=endIndex; i--) {
			if ((i >= 0) && (proximityHistory.get(i) < min))
				min = proximityHistory.get(i);
		}
		return BlProximity.ProximityEnum.getProximity(min);
	}
	
	/**
	 * Overloads rather than overrides the parent's method, since the parameter type differs. It
	 * trims the shared history the same way.
	 */
	public void addProximityValue(BlProximity.ProximityEnum proximity) {
		proximityHistory.add(proximity.getVal());
		if (proximityHistory.size() > MAX_HISTORY_SIZE)
			proximityHistory.remove(0);
	}
}
