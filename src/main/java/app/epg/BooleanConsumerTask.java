/*
 * Runnable that, when run, boxes a stored boolean and passes it to a consumer. Every variant
 * value, including values outside 0 to 5, takes the same path.
 */
package app.epg;

import java.util.function.Consumer;

public final class BooleanConsumerTask implements Runnable {
    /**
     * Only selects a switch branch, and every branch does the same thing, so the variant has no
     * effect on the result.
     */
    public final int variant;
    /**
     * A raw Consumer: a consumer typed for anything other than Boolean or a supertype fails with a
     * ClassCastException when run.
     */
    public final Consumer consumer;
    public final boolean value;

    public BooleanConsumerTask(Consumer consumer, boolean value, int variant) {
        this.variant = variant;
        this.consumer = consumer;
        this.value = value;
    }

    @Override
    public void run() {
        switch (variant) {
            case 0: {
                Boolean bool = this.value;
                this.consumer.accept(bool);
                return;
            }
            case 1: {
                Boolean bool2 = this.value;
                this.consumer.accept(bool2);
                return;
            }
            case 2: {
                Boolean bool3 = this.value;
                this.consumer.accept(bool3);
                return;
            }
            case 3: {
                Boolean bool4 = this.value;
                this.consumer.accept(bool4);
                return;
            }
            case 4: {
                Boolean bool5 = this.value;
                this.consumer.accept(bool5);
                return;
            }
            case 5: {
                Boolean bool6 = this.value;
                this.consumer.accept(bool6);
                return;
            }
            default: {
                Boolean bool7 = this.value;
                this.consumer.accept(bool7);
            }
        }
    }
}
