package kotlin.text;

/**
 * Joins the project's kotlin.text.StringsKt to the stdlib's facade parts. The project's class takes the
 * facade's JVM name, so it must extend the facade's last part (StringsKt___StringsKt, package-private,
 * which Kotlin cannot name): the stdlib's own static functions, compiled as calls on
 * kotlin/text/StringsKt, then still resolve through this chain.
 */
public abstract class StringsKtParts extends StringsKt___StringsKt {
    protected StringsKtParts() {
    }
}
