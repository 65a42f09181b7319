/*
 * Runs netstat -s and derives three per-second UDP rates (incoming datagrams, outgoing datagrams
 * and input overflows) for the host named after "-host", or for the local host. executeTest reads
 * the output line by line and uses getValue to extract counters. It divides the change since the
 * counters stored by the previous call by timeSinceLastTest and posts the results to result-set
 * slots 0, 1 and 2. The prev fields carry state between calls, so each rate depends on the
 * previous run.
 */
import java.io.BufferedReader;
import java.util.StringTokenizer;

/**
 * Class to test for node's UDP characteristics.
 */

public class UdpTest extends EgTest {
  private long inDatagrams;
  private long outDatagrams;
  private long overflows;

  private long prevInDatagrams;
  private long prevOutDatagrams;
  private long prevOverflows;

  /**
   * The three slot indexes match numOutputFields = 3, which the constructor sets.
   */
  private int inDatagramsRateIndex = 0;
  private int outDatagramsRateIndex = 1;
  private int overflowRateIndex = 2;

  private String index;

  public static void main(String args[]) {
    UdpTest ut = new UdpTest(args);
    ut.executeTest();
  }

  public UdpTest(String args[]) {
    super(args);

    if ((args.length >= 2) && args[0].equalsIgnoreCase("-host")) {
      targetHost = new String(args[1]);
    } else {
      targetHost = getHostName();
    }

    index = new String(siteName + siteAndInfoSeparator + infoFieldSeparator);
    numOutputFields = 3;
  }

  public boolean executeTest() {
    initTest();

    String command = new String("netstat -s");

    // -1 means the counter was not found in this output.
    inDatagrams = -1;
    outDatagrams = -1;
    overflows = -1;

    BufferedReader readers[] = null;
    // When the launch fails, whatever readers were opened are closed, and the result sets are
    // still updated with errorMsg set before returning false.
    if (((readers = executeProgram(command)) == null) || (readers[1] == null)) {
      // No result because an error occurred.
      if (readers != null) {
        closeReader(readers[1]);
        closeReader(readers[2]);
      }
      if (process != null)
        destroy(process);

      errorMsg = new String("netstat exception ");

      updateAllResultSets();

      return false;
    }

    try {
      String line;
      double divisor;
      double rate;

      while ((line = readers[1].readLine()) != null) {
        long r = -1;

        // Check for udpInDatagrams
        if ((r = getValue(line, "udpInDatagrams")) != -1) {
          inDatagrams = r;

          // A rate is -1 when no time has elapsed or the counter went down. For example, 1500 now
          // against 900 before over 60 s gives 10 per second.
          if (timeSinceLastTest <= 0) {
            rate = -1.0;
          } else {
            divisor = timeSinceLastTest;

            rate = (inDatagrams - prevInDatagrams) / divisor;

            if (rate < 0.0)
              rate = -1.0;
          }

          // A negative baseline, as set by the catch block, skips reporting for this pass while
          // the new counter is stored as the baseline.
          if (prevInDatagrams >= 0)
            addValueToResultSet(index, inDatagramsRateIndex, rate);

          prevInDatagrams = inDatagrams;
        }

        // Check for udpOutDatagrams
        if ((r = getValue(line, "udpOutDatagrams")) != -1) {
          outDatagrams = r;
          if (timeSinceLastTest <= 0) {
            rate = -1.0;
          } else {
            divisor = timeSinceLastTest;

            rate = (outDatagrams - prevOutDatagrams) / divisor;

            if (rate < 0.0)
              rate = -1.0;
          }

          if (prevOutDatagrams >= 0)
            addValueToResultSet(index, outDatagramsRateIndex, rate);

          prevOutDatagrams = outDatagrams;
        }

        // Check for udpInOverflows
        if ((r = getValue(line, "udpInOverflows")) != -1) {
          // Overflow counts from every matching line are summed, so lines with 3 and 4 give 7.
          if (overflows < 0) {
            overflows = r;
          } else {
            overflows += r;
          }
        }
      }

      // The overflow rate is computed once, after all lines have been read.
      if (timeSinceLastTest <= 0) {
        rate = -1.0;
      } else {
        divisor = timeSinceLastTest;

        rate = (overflows - prevOverflows) / divisor;

        if (rate < 0.0)
          rate = -1.0;
      }

      if (prevOverflows >= 0)
        addValueToResultSet(index, overflowRateIndex, rate);

      prevOverflows = overflows;
    } catch (Exception exc) {
      // A read or parse failure resets all baselines, so the next pass reports nothing and only
      // stores fresh counters.
      prevInDatagrams = -1;
      prevOutDatagrams = -1;
      prevOverflows = -1;
    }
    closeReader(readers[1]);
    closeReader(readers[2]);
    if (process != null)
      destroy(process);

    updateAllResultSets();

    return true;
  }

  /**
   * Matches the name case-insensitively and accepts "name = 123" or "name =123". Returns -1 when
   * the name is absent or followed by another token. A missing token or a non-number throws, and
   * executeTest's catch block handles it.
   */
  private long getValue(String line, String searchString) {
    if (line.indexOf(searchString) != -1) {
      StringTokenizer st = new StringTokenizer(line);

      while (st.countTokens() != 0) {
        String token = st.nextToken();

        if (token.equalsIgnoreCase(searchString)) {
          token = st.nextToken();
          if (token.equals("=")) {
            String ltoken = st.nextToken().trim();

            return Long.parseLong(ltoken);
          }  
          if (token.startsWith("=")) {
            String ltoken = (new String(token.substring(1))).trim();

            return Long.parseLong(ltoken);
          }  
        }
      }
    }

    return -1;
  }
}
