/*
 * Runs on the Timer's thread at each tick and decides whether WIFIService keeps or stops locating.
 * The actual startLocating and stopLocating calls are posted to the service's handler so they run
 * on that handler's thread. A stop also cancels the service timer and tells the service through
 * onTimerCancelled.
 */
package com.mellerex.freewifi.service;

import com.mellerex.freewifi.util.StatReporter;

import java.util.TimerTask;

/**
 * 服务计时器任务
 */
final class ServiceStateTimerTask extends TimerTask {
	final WIFIService service;

	ServiceStateTimerTask(WIFIService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (service.shouldKeepLocating()) {
			// The active flag limits the PV statistic to the first keep-locating tick after the
			// service was inactive.
			if (!service.active) {
				StatReporter.onEventPV("0100000001");
				service.active = true;
			}
			service.handler.post(new Runnable() {
				public final void run() {
					service.startLocating();
				}
			});
		} else if (service.shouldStopLocating()) {
			service.active = false;
			service.handler.post(new Runnable() {
				public final void run() {
					service.stopLocating();
					if (service.timer != null) {
						service.timer.cancel();
						service.onTimerCancelled();
					}
				}
			});
		} else if (!service.shouldKeepLocating()) {
			// Reached only when both checks above are false; this branch performs the same stop as
			// the one above.
			service.active = false;
			service.handler.post(new Runnable() {
				public final void run() {
					service.stopLocating();
					if (service.timer != null) {
						service.timer.cancel();
						service.onTimerCancelled();
					}
				}
			});
		}
	}
}
