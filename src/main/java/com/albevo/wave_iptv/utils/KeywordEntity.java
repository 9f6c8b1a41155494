/*
 * Declares a public class with no fields or methods beyond its default constructor.
 */
package com.albevo.wave_iptv.utils;

public class KeywordEntity {
}
