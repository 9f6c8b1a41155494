package kotlin.collections;

/**
 * Joins the project's kotlin.collections.ArraysKt to the stdlib's facade parts. The project's class takes the
 * facade's JVM name, so it must extend the facade's last part (ArraysKt___ArraysKt, package-private,
 * which Kotlin cannot name): the stdlib's own static functions, compiled as calls on
 * kotlin/collections/ArraysKt, then still resolve through this chain.
 */
public abstract class ArraysKtParts extends ArraysKt___ArraysKt {
    protected ArraysKtParts() {
    }
}
