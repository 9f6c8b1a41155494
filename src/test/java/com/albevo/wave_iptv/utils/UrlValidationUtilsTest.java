/*
 * Checks UrlValidationUtils.validateAndCleanUrl on playlist URLs. Valid inputs come back trimmed,
 * with a scheme added when none is given, and tagged as a direct M3U link or an Xtream Codes link.
 * Bad inputs come back invalid with an error message. init runs before each test and gives the
 * utility the application context.
 */
package com.albevo.wave_iptv.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The playlist URL a user types is checked and cleaned before a playlist is added. */
@RunWith(RobolectricTestRunner.class)
public class UrlValidationUtilsTest {
    @Before
    public void setUp() {
        // Runs before each test, since the checks use the state set up by init.
        UrlValidationUtils.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void acceptsPlaylistUrlsAddingTheSchemeAndTellingXtreamFromM3u() {
        UrlValidationUtils.ValidationResult m3u =
                UrlValidationUtils.validateAndCleanUrl("  provider.example.com/lists/tv.m3u8 ");
        assertTrue(m3u.isValid);
        assertEquals("http://provider.example.com/lists/tv.m3u8", m3u.cleanedUrl);
        assertEquals(UrlValidationUtils.UrlType.M3U_DIRECT, m3u.urlType);

        // A get.php path with both username and password is classed as XTREAM_CODES.
        UrlValidationUtils.ValidationResult xtream = UrlValidationUtils.validateAndCleanUrl(
                "http://provider.example.com:8080/get.php?username=u1&password=p1&type=m3u_plus");
        assertTrue(xtream.isValid);
        assertEquals(UrlValidationUtils.UrlType.XTREAM_CODES, xtream.urlType);
    }

    @Test
    public void rejectsTextStoreLinksBadPortsAndXtreamWithoutPassword() {
        // Blank input, bare words, a Play Store link, a port above 65535 (70000) and a get.php
        // link without a password each give their own message.
        assertError("Please enter a URL", "   ");
        assertError("This is plain text, not a URL", "my playlist");
        assertError("This service is not supported", "https://play.google.com/store/apps");
        assertError("Invalid port", "http://provider.example.com:70000/tv.m3u");
        assertError("Xtream URL needs a username and a password",
                "http://provider.example.com/get.php?username=u1&type=m3u_plus");
    }

    /**
     * Passes the URL as the assertion message, so a failure names the input that broke it.
     */
    private static void assertError(String message, String url) {
        UrlValidationUtils.ValidationResult result = UrlValidationUtils.validateAndCleanUrl(url);
        assertFalse(url, result.isValid);
        assertEquals(url, message, result.errorMessage);
    }
}
