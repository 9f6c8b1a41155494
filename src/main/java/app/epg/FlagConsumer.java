/*
 * Consumer that stores an asynchronous Boolean result in flags[0] and runs a callback, but only if
 * the adapter's generation still equals the id captured when the consumer was created. All three
 * kinds run the same code. A result that arrives after the generation has changed is dropped, so a
 * stale answer neither overwrites the shared array nor triggers the callback.
 */
package app.epg;

import java.util.function.Consumer;

public final class FlagConsumer implements Consumer<Boolean>
{

    public final int kind;
    public final FilmsAdapter state;
    public final long expectedId;
    public final boolean[] flags;
    public final Runnable callback;

    public FlagConsumer(FilmsAdapter state, long expectedId, boolean[] flags, Runnable callback, int kind)
    {
        this.kind = kind;
        this.state = state;
        this.expectedId = expectedId;
        this.flags = flags;
        this.callback = callback;
    }

    @Override
    public final void accept(Boolean value)
    {
        final Boolean bool = value;
        final long expectedId = this.expectedId;
        final boolean[] flags = this.flags;
        final Runnable callback = this.callback;
        final FilmsAdapter state = this.state;
        switch (kind)
        {
            case 0:
            {
                // Suppose the consumer was created with 4 and the generation has moved to 5 before
                // the result arrives: the value is discarded.
                long currentGen = state.generation;
                if (expectedId == currentGen)
                {
                    // Unboxing means a null value throws NullPointerException here. The flags
                    // array must have at least one element.
                    flags[0] = bool;
                    callback.run();
                }
                break;
            }
            case 1:
            {
                long currentGen = state.generation;
                if (expectedId == currentGen)
                {
                    flags[0] = bool;
                    callback.run();
                }
                break;
            }
            default:
            {
                long currentGen = state.generation;
                if (expectedId == currentGen)
                {
                    flags[0] = bool;
                    callback.run();
                }
                break;
            }
        }
    }
}
