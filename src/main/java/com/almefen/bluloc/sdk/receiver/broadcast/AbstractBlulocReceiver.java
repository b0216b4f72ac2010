package com.almefen.bluloc.sdk.receiver.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of IBlulocBroadcastReceiver that can be used as a base for creating your own receiver.
 * It declares a protected method getLastReceivedContext which gives access to the context of the last onReceive call.
 *
 */
@Deprecated
public abstract class AbstractBlulocReceiver extends BroadcastReceiver implements IBlulocBroadcastReceiver{

	/**
	 * Holds the Context of the most recent broadcast. It stays null until the first onReceive.
	 */
	private Context lastReceivedContext;

	protected Context getLastReceivedContext() {
		return lastReceivedContext;
	}

	/**
	 * Final, so subclasses cannot replace this method. Its only effect is to store the context;
	 * the intent is not read here.
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		lastReceivedContext = context;
	}
}
