/*
 * Declares an interface with a single method that takes a MyApplication instance to inject.
 */
package com.albevo.wave_iptv;

public interface MyApplication_GeneratedInjector {
  void injectMyApplication(MyApplication myApplication);
}
