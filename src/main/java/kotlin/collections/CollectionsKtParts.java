package kotlin.collections;

/**
 * Joins the project's kotlin.collections.CollectionsKt to the stdlib's facade parts. The project's class takes the
 * facade's JVM name, so it must extend the facade's last part (CollectionsKt___CollectionsKt, package-private,
 * which Kotlin cannot name): the stdlib's own static functions, compiled as calls on
 * kotlin/collections/CollectionsKt, then still resolve through this chain.
 */
public abstract class CollectionsKtParts extends CollectionsKt___CollectionsKt {
    protected CollectionsKtParts() {
    }
}
