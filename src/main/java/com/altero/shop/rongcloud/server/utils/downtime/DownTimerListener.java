/*
 * Receives the milliseconds left on each tick of a countdown, and a call when it ends.
 */
package com.altero.shop.rongcloud.server.utils.downtime;

public interface DownTimerListener {
	void onTick(long millisUntilFinished);

	void onFinish();
}
