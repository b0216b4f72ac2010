/*
 * Callbacks a deal list uses to report taps on a deal's merchant, signage or accessibility icon.
 */
package com.application.viprewards;

import com.application.viprewards.data.Deal;

public interface ListItemClickListener {
	public void merchantClicked(Deal item);
	public void signClicked(Deal item);
	public void accessClicked(Deal item);
}
