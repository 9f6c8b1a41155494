/*
 * Declares an interface with no members, so implementing it requires nothing.
 */
package com.albevo.wave_iptv.utils;

public interface KeywordDao {
}
