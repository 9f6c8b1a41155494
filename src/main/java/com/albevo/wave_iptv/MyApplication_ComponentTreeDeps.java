/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.albevo.wave_iptv;

public final class MyApplication_ComponentTreeDeps {
}
