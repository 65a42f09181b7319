import static org.junit.Assert.*;

import java.util.Calendar;
import org.junit.Test;

/** The schedule rule that CronLogTest rests on to know when a cron job should next run. */
public class CronExpressionParserTest {

    /**
     * clear() drops the fields and milliseconds of the current time, so calendars built alike give
     * the same instant.
     */
    private static Calendar at(int year, int month, int day, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, min, 0);
        return c;
    }

    @Test
    public void nextTimeFollowsListsRangesAndSteps() {
        // The minute field matches 12, 40, 45 and 50, only in hour 3. So the next match after
        // 03:13 is 03:40.
        CronExpressionParser p = new CronExpressionParser("12,40-50/5 3 * * *");
        assertTrue(p.isParsed());
        // Dividing by 60000 compares whole minutes, so seconds and milliseconds of the result do
        // not count.
        assertEquals(at(2026, Calendar.MARCH, 4, 3, 40).getTimeInMillis() / 60000,
                p.getNextCronTime(at(2026, Calendar.MARCH, 4, 3, 13)) / 60000);
        // past the last minute of hour 3, the next match is 03:12 the day after
        assertEquals(at(2026, Calendar.MARCH, 5, 3, 12).getTimeInMillis() / 60000,
                p.getNextCronTime(at(2026, Calendar.MARCH, 4, 3, 51)) / 60000);
    }

    @Test
    public void badExpressionIsNotParsedAndHasNoNextTime() {
        // Three fields where five are expected, so the expression is not parsed.
        CronExpressionParser p = new CronExpressionParser("5 * *");
        assertFalse(p.isParsed());
        assertEquals(-1, p.getNextCronTime(Calendar.getInstance()));
    }

    @Test
    public void nextTimeAfterAFireTimeIsTheFollowingOne() {
        // CronLogTest walks the fire times by asking for the next one after the last it found
        CronExpressionParser p = new CronExpressionParser("0 * * * *");
        // A fire time is not its own next time: after 10:00 comes 11:00.
        assertEquals(at(2026, Calendar.MARCH, 4, 11, 0).getTimeInMillis() / 60000,
                p.getNextCronTime(at(2026, Calendar.MARCH, 4, 10, 0)) / 60000);
    }
}
