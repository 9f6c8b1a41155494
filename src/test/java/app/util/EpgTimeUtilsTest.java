/*
 * Checks that EpgTimeUtils.normalize rewrites an XMLTV stamp with a zone offset into UTC with a
 * "+0000" suffix. A stamp without a zone, or in another shape, is only trimmed.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** XMLTV programme times are normalised to UTC before the guide stores and compares them. */
@RunWith(RobolectricTestRunner.class)
public class EpgTimeUtilsTest {
    @Test
    public void normalizesZonedStampsToUtcAcrossMidnight() {
        // 23:45 at -05:00 plus five hours is 04:45 UTC on the next day.
        assertEquals("20250113044500 +0000", EpgTimeUtils.normalize("20250112234500 -0500"));
        // An offset with a colon is accepted too. Midnight at +03:00 is 21:00 UTC on the day
        // before.
        assertEquals("20250112210000 +0000", EpgTimeUtils.normalize("20250113000000 +03:00"));
    }

    @Test
    public void leavesStampsWithoutZoneOrOfWrongShapeAlone() {
        // Surrounding spaces are removed, but a stamp without an offset is not converted.
        assertEquals("20250112234500", EpgTimeUtils.normalize(" 20250112234500 "));
        assertEquals("2025-01-12", EpgTimeUtils.normalize("2025-01-12"));
    }
}
