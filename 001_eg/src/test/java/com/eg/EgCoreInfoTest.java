package com.eg;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

/** The agent's core info classes (com.eg.Eg*Info): the day start synced to the manager (EgDateInfo). */
public class EgCoreInfoTest {

    /**
     * Reference midnight computed independently with Calendar in the given zone.
     */
    private static long dayStart(long time, TimeZone zone) {
        Calendar c = Calendar.getInstance(zone);
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** EgTest schedules from trimTimeToDay after EgAgentTimer synced the manager's time zone. */
    @Test
    public void dayStartIsMidnightInTheManagersZone() {
        // 20:00:00.123 UTC, already the next day in India
        long time = 1710100800123L;
        // 19800000 ms is +5:30. On such a host New York is used instead, so the manager's zone
        // always differs from the local one and a local-zone day start would not match.
        TimeZone manager = TimeZone.getTimeZone(
                TimeZone.getDefault().getOffset(time) == 19800000 ? "America/New_York" : "Asia/Kolkata");
        try {
            assertTrue(new EgDateInfo().syncAgentToManager(System.currentTimeMillis(), manager));
            new EgDateInfo(Locale.US);
            assertEquals(dayStart(time, manager), new EgDateInfo().trimTimeToDay(time));
            long before = System.currentTimeMillis();
            // The call may cross midnight, so the day start of either side is accepted, with 1000
            // ms of margin.
            long now = new EgDateInfo().trimTimeToDay(true);
            assertTrue("" + now, Arrays.asList(dayStart(before, manager),
                    dayStart(System.currentTimeMillis() + 1000, manager)).contains(now));
        } finally {
            // The zone and time difference are static, so they are reset for later tests.
            EgDateInfo.setTimeZone(TimeZone.getDefault());
            EgDateInfo.setTimeDiff(0);
        }
    }
}
