/*
 * Turns a cron-style expression of five or six whitespace-separated fields (minute, hour, day of
 * month, month, day of week, optional year) into one sorted set of allowed integers per field, and
 * then searches for the first matching minute at or after a given time. The constructor calls the
 * static parse once and keeps the resulting array; every query method reads that array afterwards.
 * getNextCronTime walks nested loops over the sorted sets from year down to minute, uses
 * getDayOfWeek to reject impossible dates and wrong weekdays, and turns each candidate into
 * milliseconds with getTime. A failed parse leaves the instance unparsed, so searches return -1.
 */
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * CronExpressionParser class parses cron expressions and computes the next matching time.
 *
 */
public class CronExpressionParser {

    /**
     * Positions of the fields in the expression, and indexes into both the array returned by parse
     * and the rows of RANGES, so the order must stay aligned with both.
     */
    public static final int MINUTES = 0;
    public static final int HOURS = 1;
    public static final int DAYS_OF_MONTH = 2;
    public static final int MONTHS = 3;
    public static final int DAYS_OF_WEEK = 4;
    public static final int YEARS = 5;
    public static final int NUM_FIELDS = 6;

    private static final int MIN_MINUTES = 0;
    private static final int MAX_MINUTES = 59;
    private static final int MIN_HOURS = 0;
    private static final int MAX_HOURS = 23;
    private static final int MIN_DAYS_OF_MONTH = 1;
    private static final int MAX_DAYS_OF_MONTH = 31;
    private static final int MIN_MONTHS = 1;
    private static final int MAX_MONTHS = 12;
    private static final int MIN_DAYS_OF_WEEK = 0;
    private static final int MAX_DAYS_OF_WEEK = 6;
    private static final int MIN_YEARS = 1970;
    private static final int MAX_YEARS = 2099;
    /**
     * Read once when the class loads, so a long-running process keeps the year it started in for
     * every range below.
     */
    private static final int THIS_YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /**
     * Inclusive bounds used when a field is "*" or "?". The year row starts at the load year Y and
     * ends at Y+30, or at 2099 if Y+30 would pass it.
     */
    private static final int[][] RANGES = new int[][] {
        {MIN_MINUTES, MAX_MINUTES},
        {MIN_HOURS, MAX_HOURS},
        {MIN_DAYS_OF_MONTH, MAX_DAYS_OF_MONTH},
        {MIN_MONTHS, MAX_MONTHS},
        {MIN_DAYS_OF_WEEK, MAX_DAYS_OF_WEEK},
        {THIS_YEAR, THIS_YEAR + 30 < MAX_YEARS ? THIS_YEAR + 30 : MAX_YEARS},
    };


    /**
     * Keys are upper case; the parser upper-cases the token before lookup, so "jan" and "Jan" both
     * map to 1. Names are tried only after numeric parsing fails, and only in the month field.
     */
    private static final Map sMapMonths = new HashMap();
    private static final Map sMapDaysOfWeek;
    static {
        sMapMonths.put("JAN", new Integer(1));
        sMapMonths.put("FEB", new Integer(2));
        sMapMonths.put("MAR", new Integer(3));
        sMapMonths.put("APR", new Integer(4));
        sMapMonths.put("MAY", new Integer(5));
        sMapMonths.put("JUN", new Integer(6));
        sMapMonths.put("JUL", new Integer(7));
        sMapMonths.put("AUG", new Integer(8));
        sMapMonths.put("SEP", new Integer(9));
        sMapMonths.put("OCT", new Integer(10));
        sMapMonths.put("NOV", new Integer(11));
        sMapMonths.put("DEC", new Integer(12));

        // Sunday is 0, which matches the numbering getDayOfWeek returns, so parsed weekday names
        // and computed weekdays can be compared directly.
        sMapDaysOfWeek = new HashMap();
        sMapDaysOfWeek.put("SUN", new Integer(0));
        sMapDaysOfWeek.put("MON", new Integer(1));
        sMapDaysOfWeek.put("TUE", new Integer(2));
        sMapDaysOfWeek.put("WED", new Integer(3));
        sMapDaysOfWeek.put("THU", new Integer(4));
        sMapDaysOfWeek.put("FRI", new Integer(5));
        sMapDaysOfWeek.put("SAT", new Integer(6));
    }


    private final String expression;

    /**
     * Set to true only after parse returns; when parse throws, parsed stays false and cronFields
     * stays null.
     */
    private boolean parsed = false;
    private SortedSet [] cronFields = null;
    
    /**
     * Parse errors are caught and printed rather than thrown, so callers must check isParsed
     * before relying on the fields.
     */
    public CronExpressionParser(String expression) {
        this.expression = expression;
        
        try {
            cronFields = parse(expression);
            parsed = true;

        } catch (Exception e) {
            System.out.println (" Failed to parse the cron expression: " + expression);
        }
    }
    
    /**
     * In the sample, the minute field expands to 12, 13, 23 through 28 and 40, 42, ..., 50, and
     * every other field is "*". The computed time is loaded into a Calendar with seconds set to
     * zero.
     */
    public static void main(String[] args) {

        try {
            CronExpressionParser cep1 = new CronExpressionParser("12,13,23-28,40-50/2 * * * *");
            long nextMatchDate = cep1.getNextCronTime(Calendar.getInstance());
            Date nextMatch = new Date(nextMatchDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(nextMatch);
            calendar.set(Calendar.SECOND, 0);

        } catch (Exception e) {
            System.out.println("some wrong expression");
        }


    }
    
    public String getExpression() {
        return expression;
    }

    public boolean isParsed() {
        return parsed;
    }

    /**
     * Hands out the internal array itself, so changing a set here changes what later
     * getNextCronTime calls match.
     */
    public SortedSet[] getCronFields() {
        return cronFields;
    }
    
    /**
     * Parses the cron specification.
     * @param cronExpression
     * @return
     * @throws Exception
     */
    public static SortedSet [] parse(String cronExpression) throws Exception {
        // Rejected here, before the shortcut checks below, because they would otherwise run on
        // empty text.
        if (cronExpression == null || cronExpression.length() == 0) {
            throw new Exception("Null/Empty cron expression.");
        }

        StringTokenizer st = new StringTokenizer(cronExpression);
        // A single token can only be one of the @ shortcuts; each is found by substring search and
        // replaced with its five-field equivalent.
        if (st.countTokens() == 1) {
            // @reboot - not defined
            if (cronExpression.indexOf("@reboot") != -1) {
                // A lone space gives zero tokens, so the field-count check below throws with a
                // count of 0.
                cronExpression = " ";
            }
            // @yearly (non-standard)
            else if (cronExpression.indexOf("@yearly") != -1 || cronExpression.indexOf("@annually") != -1) {
                cronExpression = "0 0 1 1 *";
            }
            // @monthly (non-standard)
            else if (cronExpression.indexOf("@monthly") != -1) {
                cronExpression = "0 0 1 * *";
            }
            // @weekly (non-standard)
            else if (cronExpression.indexOf("@weekly") != -1) {
                cronExpression = "0 0 * * 0";
            }
            // @daily or @midnight (non-standard)
            else if (cronExpression.indexOf("@daily") != -1 || cronExpression.indexOf("@midnight") != -1) {
                cronExpression = "0 0 * * *";
            }
            // @hourly (non-standard)
            else if (cronExpression.indexOf("@hourly") != -1) {
                cronExpression = "0 * * * *";
            } else {
                throw new Exception("Invalid cron expression.");
            }
        }

        // check for unsupported operators (one-time-mark-letters)
        if (cronExpression.indexOf("L") > -1 || cronExpression.indexOf("l") > -1 ||
                cronExpression.indexOf("W") > -1 || cronExpression.indexOf("w") > -1) {
            // Only a printed warning: parsing continues, and the letters then fail numeric parsing
            // further down.
            System.out.println ("Invalid cron expression.");
        }

        SortedSet[] fields = new SortedSet[NUM_FIELDS];
        // Tokenized again because cronExpression may have been replaced by a shortcut above.
        st = new StringTokenizer(cronExpression);
        List expList = new ArrayList();
        while (st.hasMoreElements()) {
            expList.add(st.nextElement());
        }

        int expListLength = expList.size();
        // Five fields are accepted without a year, fewer throw, and beyond six only the first six
        // are read.
        if (expListLength < NUM_FIELDS - 1) {
            throw new Exception("Incorrect field count: " + expListLength);
        }
        else if (expListLength < NUM_FIELDS) {
            System.out.println (" (Optional) Year field is missing.");
        }
        else if (expListLength > NUM_FIELDS) {
            System.out.println (" Incorrect field count: " + expListLength + ". Trailing fields will be ignored.");
        }

        for (int i=0; i<Math.min(expListLength, NUM_FIELDS); i++) {
            fields[i] = new TreeSet();

            List subExprList = new ArrayList();
            String expr = (String)expList.get(i);
            // Comma-separated items in one field are parsed independently, and their values are
            // merged into the same set.
            StringTokenizer st2 = new StringTokenizer(expr, ",");
            while (st2.hasMoreElements()) {
                subExprList.add(st2.nextElement());
            }

            for (int j=0; j<subExprList.size(); j++) {
                String subExpr = (String)subExprList.get(j);

                String atom = subExpr;
                int division = 1;

                // Division of cron field
                if (subExpr.indexOf("/") > 0) {
                    StringTokenizer st3 = new StringTokenizer(subExpr, "/");
                    atom = st3.nextToken();

                    try {
                        division = Integer.valueOf(st3.nextToken()).intValue();
                    } catch (Exception e) {
                        System.out.println ("Incorrect division format: atom = " + subExpr);
                    }
                    // A zero step would never advance k in the fill loops below, so it is rejected
                    // outright.
                    if (division == 0) {
                        throw new Exception("Incorrect division format: atom = " + subExpr);
                    }
                }

                int rangeStart = 0;
                int rangeEnd = 0;

                // Asterisk (means all)
                if ("*".equals(atom)) {
                    rangeStart = RANGES[i][0];
                    rangeEnd = RANGES[i][1];
                }
                // Question mark (means all), used only for day_of_month or day_of_week
                else if ("?".equals(atom) && (i == DAYS_OF_MONTH || i == DAYS_OF_WEEK)) {
                    rangeStart = RANGES[i][0];
                    rangeEnd = RANGES[i][1];
                }
                // Range
                else if (atom.indexOf("-") > 0) {
                    StringTokenizer st3 = new StringTokenizer(atom, "-");

                    String from = st3.nextToken();
                    String to = st3.nextToken();

                    try {
                        rangeStart = Integer.valueOf(from).intValue();
                        rangeEnd = Integer.valueOf(to).intValue();
                    }
                    catch (Exception e) {
                        // check for months
                        if (i == MONTHS && sMapMonths.containsKey(from.toUpperCase()) &&
                                sMapMonths.containsKey(to.toUpperCase())) {
                            rangeStart = ((Integer)sMapMonths.get(from.toUpperCase())).intValue();
                            rangeEnd = ((Integer)sMapMonths.get(to.toUpperCase())).intValue();
                        }
                        // check for week-days
                        else if (i == DAYS_OF_WEEK && sMapDaysOfWeek.containsKey(from.toUpperCase()) &&
                                sMapDaysOfWeek.containsKey(to.toUpperCase())) {
                            rangeStart = ((Integer)sMapDaysOfWeek.get(from.toUpperCase())).intValue();
                            rangeEnd = ((Integer)sMapDaysOfWeek.get(to.toUpperCase())).intValue();
                        }
                        else {
                            // After a failure the bounds keep whatever was parsed before the
                            // exception, with 0 as the default, so an entirely unreadable range
                            // adds only the value 0.
                            System.out.println ("Incorrect range format: numerator = " + atom);
                        }
                    }
                }
                // Only one number
                else {
                    // An unreadable single value is left at 0 and is still added to the set.
                    int currentNum = 0;
                    try {
                        currentNum = Integer.valueOf(atom).intValue();
                    }
                    catch (Exception e) {
                        // check for months
                        if (i == MONTHS && sMapMonths.containsKey(atom.toUpperCase())) {
                            currentNum = ((Integer)sMapMonths.get(atom.toUpperCase())).intValue();
                        }
                        // check for week-days
                        else if (i == DAYS_OF_WEEK && sMapDaysOfWeek.containsKey(atom.toUpperCase())) {
                            currentNum = ((Integer)sMapDaysOfWeek.get(atom.toUpperCase())).intValue();
                        }
                        else {
                            System.out.println ("Incorrect range format: numerator = " + atom);
                        }
                    }

                    rangeStart = currentNum;
                    rangeEnd = currentNum;
                }

                // getting the values
                // special mapping for days of week  [0,7] --> [0,6]  (0: sunday, ..., 6: saturday)
                if (i == DAYS_OF_WEEK) {
                    for (int k=rangeStart; k<=rangeEnd; k+=division)
                        fields[DAYS_OF_WEEK].add(new Integer(k % 7));
                }
                else {
                    for (int k=rangeStart; k<=rangeEnd; k+=division)
                        fields[i].add(new Integer(k));
                }
            }
        }

        // Fill in the default year range when no year field is given
        if (fields[YEARS] == null) {
            fields[YEARS] = new TreeSet();

            int from = RANGES[YEARS][0];
            int to = RANGES[YEARS][1];
            for (int k=from, y=from; k<to; k++, y++) {
                fields[YEARS].add(new Integer(y));
            }
        }

        return fields;
    }

    /**
     * Each getter indexes cronFields directly, so it throws NullPointerException when the parse
     * failed and the array is null.
     */
    public SortedSet getMinutes() {
        return cronFields[MINUTES];
    }
    
    public SortedSet getHours() {
        return cronFields[HOURS];
    }
    
    public SortedSet getDays() {
        return cronFields[DAYS_OF_MONTH];
    }
    
    public SortedSet getMonths() {
        return cronFields [MONTHS];
    }
    
    public SortedSet getDaysOfWeek() {
        return cronFields [DAYS_OF_WEEK];
    }
    
    public SortedSet getYears() {
        return cronFields[YEARS];
    }

    /**
     * Gets the next cron time, by examining every minute (and the year's boundaries - next-year).
     * @param calendar - calendar with date month, day, year
     * @return The next matching time or -1.
     */
    public long getNextCronTime(Calendar calendar) {
        // Converts the calendar to epoch milliseconds and delegates to the search below.
        return getNextCronTime(calendar.getTime().getTime());
    }

    /**
     * Gets the next cron time, by examining every minute (and the year's boundaries - next-year).
     * @param timeInMillis - the Date in Millis
     * @return The next matching time or -1.
     */
    public long getNextCronTime(long timeInMillis) {
        // check if parsed
        if (!isParsed()) {
            System.out.println("Parser not initialized!");
            return -1;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(timeInMillis));
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, while the month values from parse run from 1 to 12.
        int currentMonth = calendar.get(Calendar.MONTH);    // 0-base
        int currentDay = calendar.get(Calendar.DATE);     // 1-base
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);

        long m = -1;
        int deadLoopProtection = 0;


        // add years from NOW onwards to sorted-year-set
        SortedSet yearsSet = new TreeSet();
        for (Iterator it = cronFields[YEARS].iterator(); it.hasNext();) {
            Integer y = (Integer) it.next();
            if (y.intValue() >= currentYear)
                yearsSet.add(y);
        }

        // add years until the minimum year, starting from NOW - the minimum year.
        if (yearsSet != null && yearsSet.size() > 0) {
            int minYear = ((Integer)yearsSet.first()).intValue();
            // Each year from the current year up to minYear-1 is added only if it is a
            // configured year.
            if (currentYear < minYear) {
                for (int y=currentYear; y<minYear; y++)
                    if (cronFields[YEARS].contains(new Integer(y)))
                        yearsSet.add(new Integer(y));
            }
        }

        // Every level iterates a sorted set in ascending order, so candidates are visited from
        // earliest to latest in year, month, day, hour and minute order. The first candidate not
        // before the start time is returned.
        for (Iterator it1 = yearsSet.iterator(); it1.hasNext();) {
            int year = ((Integer)it1.next()).intValue();

            SortedSet monthSet = new TreeSet();
            // The narrowing at each level only prunes the search; the time >= timeInMillis test at
            // the bottom still rejects any candidate earlier than the start.
            if (year == currentYear) {
                for (Iterator it = cronFields[MONTHS].iterator(); it.hasNext();) {
                    Integer m0 = (Integer) it.next();
                    if (m0.intValue() >= currentMonth)
                        monthSet.add(m0);
                }
            }
            else {
                // Uses the parsed set directly; it is only iterated here, never modified.
                monthSet = cronFields[MONTHS];
            }

            for (Iterator it2 = monthSet.iterator(); it2.hasNext();) {
                int month = ((Integer) it2.next()).intValue();

                SortedSet daySet = new TreeSet();
                if (year == currentYear && month == currentMonth) {
                    for (Iterator it = cronFields[DAYS_OF_MONTH].iterator(); it.hasNext();) {
                        Integer d = (Integer) it.next();
                        if (d.intValue() >= currentDay)
                            daySet.add(d);
                    }
                }
                else {
                    daySet = cronFields[DAYS_OF_MONTH];
                }

                for (Iterator it3 = daySet.iterator(); it3.hasNext();) {
                    int day = ((Integer)it3.next()).intValue();

                    // getDayOfWeek returns -1 for a date that does not exist, such as February 30,
                    // so that date is skipped. A day must match both the day-of-month set and the
                    // weekday set.
                    int weekDay = getDayOfWeek(year, month, day);
                    if (weekDay < 0 || !cronFields[DAYS_OF_WEEK].contains(new Integer(weekDay)))
                        continue;

                    SortedSet hourSet = new TreeSet();
                    if (year == currentYear && month == currentMonth && day == currentDay) {
                        for (Iterator it = cronFields[HOURS].iterator(); it.hasNext();) {
                            Integer h = (Integer) it.next();
                            if (h.intValue() >= currentHour)
                                hourSet.add(h);
                        }
                    }
                    else {
                        hourSet = cronFields[HOURS];
                    }

                    for (Iterator it4 = hourSet.iterator(); it4.hasNext();) {
                        int hour = ((Integer)it4.next()).intValue();

                        SortedSet minuteSet = new TreeSet();
                        if (year == currentYear && month == currentMonth && day == currentDay && hour == currentHour) {
                            for (Iterator it = cronFields[MINUTES].iterator(); it.hasNext();) {
                                Integer min = (Integer) it.next();
                                if (min.intValue() >= currentMinute)
                                    minuteSet.add(min);
                            }
                            // Leaves the hour loop for this day, so the search continues with the
                            // next day in daySet.
                            break;
                        }

                        for (Iterator it5 = cronFields[MINUTES].iterator(); it5.hasNext();) {
                            int min = ((Integer)it5.next()).intValue();

                            // Only the given minute itself is skipped; month is 1-based here and
                            // currentMonth 0-based.
                            if (min == currentMinute && year == currentYear && month == currentMonth + 1 && day == currentDay && hour == currentHour)
                                continue;

                            // a potential match
                            long time = getTime(year, month, day, hour, min);

                            // Uses >=, so a candidate equal to the start time is returned as the
                            // match.
                            if (time >= timeInMillis)
                                return time;

                            deadLoopProtection++;
                        }
                    }
                }
            }
        }

        // Still -1 when no candidate in the year set reaches the start time.
        return m;
    }

    @Override
	public String toString() {
        // Returns the raw expression when there are no parsed fields to show.
        if ((!isParsed()) || cronFields == null) {
            return expression;
        }
        else {
            return toDebugString(cronFields);
        }
    }

    /**
     * Formats each field set as bracketed comma-separated values inside braces, for example
     * "{[0,15],[3],...}". A null set prints as "[]".
     */
    private static String toDebugString(SortedSet[] set) {
        if (set == null)
            return null;
        
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (int j=0; j<set.length; j++) {
        
            sb.append("[");
            SortedSet s = set[j];
            if (s != null) {
                Iterator itr = s.iterator ();
    
                for (int i=0; itr.hasNext (); i++) {
                    sb.append(((Integer)itr.next()).intValue());
                    if (itr.hasNext())
                        sb.append(",");
                }
            }
            sb.append("]");
            if (j < set.length-1)
                sb.append(",");
        }
        sb.append("}");

        return sb.toString();
    }

    /**
     * Check if the given date is a legal Date, <code>year</code>, <code>month</code> and <code>day</code>.
     * Setting <code>Calendar.setLenient(false)</code> will make the check by the system.
     * @param year
     * @param month (1 - 12)
     * @param day
     * @return True if the date is valid, or False otherwise.
     */
    public static boolean isValidDate(int year, int month, int day) {
        // Relies on a non-lenient Calendar, which throws IllegalArgumentException when the fields
        // are resolved. For example, February 29 in a non-leap year gives false.
        boolean isValid;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setLenient(false);
            // Converts the 1-12 month to Calendar's 0-based month.
            cal.set(year, month-1, day);
            cal.getTime();          // this will throw exception if the date is not valid.

            isValid = true;
        }
        catch (IllegalArgumentException e) {
            isValid = false;
        }

        return isValid;
    }

    /**
     *
     * @param year
     * @param month (1 - 12)
     * @param day
     * @return 0: Sunday, 1: Monday, ..., 6: Saturday
     */
    public static int getDayOfWeek(int year, int month, int day) {
        // Stays -1 when the date is invalid, which getNextCronTime uses to skip that day.
        int dayOfWeek = -1;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setLenient(false);
            cal.set(year, month-1, day);
            // Calendar.SUNDAY is 1, so subtracting one gives 0 for Sunday through 6 for Saturday,
            // matching sMapDaysOfWeek.
            dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1; // 1-base
        }
        catch (IllegalArgumentException e) { }

        return dayOfWeek;
    }

    /**
     * Get the Time (in millis) for the specified date (year, month, day) and time (hour, minute).
     * @param year
     * @param month (1 - 12)
     * @param day
     * @param hour
     * @param min
     * @return The Time in Millis.
     */
    public static long getTime(int year, int month, int day, int hour, int min) {
        // The calendar stays lenient, so out-of-range values roll over; for example, minute 60
        // becomes minute 0 of the next hour. Seconds and milliseconds are not reset and come from
        // the current time.
        Calendar cal = Calendar.getInstance();
        cal.set(year, month-1, day, hour, min);

        return cal.getTime().getTime();
    }
}
