/*
 * Runs a stored Consumer by passing it Boolean.FALSE; every mode value, unknown ones included,
 * takes the same path, so mode does not change what the consumer receives.
 */
package app.epg;

import java.util.function.Consumer;

public final class ConsumerRunnable implements Runnable {
	// Injected dependencies
	public final Consumer consumer;
	public final int mode;

	public ConsumerRunnable(Consumer consumer, int mode) {
		this.mode = mode;
		this.consumer = consumer;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0 -> {
				consumer.accept(Boolean.FALSE);
			}
			case 1 -> {
				consumer.accept(Boolean.FALSE);
			}
			case 2 -> {
				consumer.accept(Boolean.FALSE);
			}
			default -> {
				consumer.accept(Boolean.FALSE);
			}
		}
	}
}
