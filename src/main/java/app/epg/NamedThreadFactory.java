/*
 * Builds named threads for executors, numbering them from an atomic counter so concurrent calls
 * get distinct names.
 */
package app.epg;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final int mode;
private final AtomicInteger threadCounter;
    /**
     * Mode 0 and unknown modes count from 1 and mode 1 counts from 0, so the first mode-1 thread
     * is arch_disk_io_0.
     */
    public NamedThreadFactory(int mode) { this.mode = mode; switch (mode) { case 0: threadCounter = new AtomicInteger(1); break; case 1: threadCounter = new AtomicInteger(0); break; default: threadCounter = new AtomicInteger(1); break; } }
    /**
     * Mode 0 threads run at NORM_PRIORITY - 1, which is 4.
     */
    @Override public Thread newThread(Runnable r) { switch (mode) { case 0: { Thread thread=new Thread(r, "NavigatorWorker-"+threadCounter.getAndIncrement()); thread.setPriority(Thread.NORM_PRIORITY-1); return thread; } case 1: { Thread thread=new Thread(r); thread.setName("arch_disk_io_"+threadCounter.getAndIncrement()); return thread; } default: { Thread thread=new Thread(r); thread.setName("arch_disk_io_"+threadCounter.getAndIncrement()); return thread; } } } }
