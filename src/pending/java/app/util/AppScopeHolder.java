package app.util;

import kotlin.coroutines.CoroutineContext;

import md.a2_2;

/**
 * Holder for an application-wide coroutine scope.
 */
public abstract class AppScopeHolder {
    /** Shared application-level scope. */
    public static final rd.c_2 appScope = md.f0_2.a(CoroutineContext.Element.DefaultImpls.plus(new a2_2(), md.s0_2.a));

    static {
        // Each of the 72 slots is freshly created, and values() is called on every pass and again
        // after the loop.
        ScopeSlot[] slots = new ScopeSlot[72];
        for (int i = 0; i < 72; i++) {
            ScopeSlot slot = new ScopeSlot();
            ScopeSlotKind.values();
            slots[i] = slot;
        }
        ScopeSlotKind.values();
    }
}
