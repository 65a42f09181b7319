/*
 * Turns cumulative lock readings into per-interval measures, one set per key, where the key is the
 * text before the first '/' of a metric name. computeMeasures first groups the measureTable
 * entries ending in InitLock or anonSessionLock into [time, count] string pairs per key. It then
 * either stores them as a baseline and returns, or subtracts the stored baseline, derives the
 * average lock time per lock, reports six values per key through addNewMeasure, and keeps the
 * current readings as the next baseline. The four prev* tables carry that state between calls, so
 * a key reports values only from its second run on. -5 marks any value that could not be derived.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class SiebelLocksTest  extends SiebelSWSEBase
{

  /**
   * Six values are reported per key, in this order: init lock time delta, session lock time delta,
   * init lock count delta, session lock count delta, average init lock time, average session lock
   * time.
   */
  private int numMeasures = 6;
  private double initLockTime = 0;
  private double anonSessionLockTime = 0;
  private double initLockCount = 0;
  private double anonSessionLockCount = 0;
  private double CurrInitLockTime = 0;
  private double CurrAnonSessionLockTime = 0;
  private double CurrInitLockCount = 0;
  private double CurrAnonSessionLockCount = 0;

  private double avgInitLockTime = 0;
  private double avgAnonSessionLockTime = 0;
  private double preInitLockTime = 0;
  private double preAnonSessionLockTime = 0;
  private double preInitLockCount = 0;
  private double preAnonSessinLockCount = 0;

  /**
   * Cumulative readings from the previous call, keyed like htInitLock; a stored -5 makes the next
   * delta for that value -5 as well.
   */
  private Hashtable prevInitLockTime = new Hashtable();
  private Hashtable prevSessionLockTime = new Hashtable();
  private Hashtable prevInitLocks = new Hashtable();
  private Hashtable prevAnonSessionLocks = new Hashtable();

  public void computeMeasures(Hashtable conf)
  {
    // measureTable is read only after collectValues reports success; otherwise nothing is reported
    // and the baselines stay unchanged.
    if (!collectValues())
      return;
    String _serverName = "";
    double data[] = new double[4];

    ArrayList lInitLock = null;
    ArrayList lSessionLock = null;
    Hashtable tempvalues = new Hashtable();

    Hashtable htInitLock = new Hashtable();
    Hashtable htSessionLock = new Hashtable();
    String temp = null;

    for (Enumeration e = measureTable.keys(); e.hasMoreElements();) {
      String metricName = (String)e.nextElement();
      lInitLock = new ArrayList();
      lSessionLock = new ArrayList();

      // Each matching entry yields a [time, count] pair: element 0 of its value list is the time,
      // and the count is the first '+'-separated token of element 1. For example, the values
      // ["120", "7+3"] under "srv1/xInitLock" store ["120", "7"] under "srv1".
      if (metricName.endsWith("InitLock")) {
        ArrayList values = (ArrayList)measureTable.get(metricName);
        String iValue = (String)values.get(0);
        if (iValue == null) {
          iValue = "-1";
        }
        lInitLock.add(iValue);
        String mkey = "";
        StringTokenizer st = new StringTokenizer(metricName, "/");
        if (!st.hasMoreTokens()) {
          continue;
        }
        mkey = st.nextToken();

        String tString = (String)values.get(1);
        st = new StringTokenizer(tString, "+");
        // An entry whose element 1 has fewer than two '+'-separated tokens is skipped, so its key
        // gets no pair from it.
        if (st.countTokens() < 2) {
          continue;
        }
        iValue = st.nextToken();
        if (iValue == null) {
          iValue = "-1";
        }
        lInitLock.add(iValue);
        htInitLock.put(mkey, lInitLock);
      } else if (metricName.endsWith("anonSessionLock")) {
        ArrayList values = (ArrayList)measureTable.get(metricName);
        String iValue = (String)values.get(0);
        if (iValue == null) {
          iValue = "-1";
        }
        lSessionLock.add(iValue);
        String mkey = "";
        StringTokenizer st = new StringTokenizer(metricName, "/");
        if (!st.hasMoreTokens()) {
          continue;
        }
        mkey = st.nextToken();

        String tString = (String)values.get(1);
        st = new StringTokenizer(tString, "+");
        if (st.countTokens() < 2) {
          continue;
        }
        iValue = st.nextToken();
        if (iValue == null) {
          iValue = "-1";
        }
        lSessionLock.add(iValue);
        htSessionLock.put(mkey, lSessionLock);
      }

    }
    // First run: only store the baseline values, no measures are reported
    if ((this.timeSinceLastTest <= 0.0D) || (this.prevInitLockTime.size() == 0)) {
      // Taken when timeSinceLastTest is zero or less or no baseline is stored yet: the readings
      // are saved and nothing is reported.
      temp = null;
      lInitLock = null;
      lSessionLock = null;
      for (Enumeration e = htInitLock.keys(); e.hasMoreElements(); ) {
        String mkey = (String)e.nextElement();
        lInitLock = new ArrayList();
        lSessionLock = new ArrayList();

        lInitLock = (ArrayList)htInitLock.get(mkey);
        lSessionLock = (ArrayList)htSessionLock.get(mkey);
        // A missing pair, or one with fewer than two entries, is stored as -5 so that the next
        // delta for it is also -5. A non-numeric string makes Double.parseDouble throw
        // NumberFormatException out of computeMeasures.
        if ((lInitLock != null) && (lInitLock.size() >= 2)) {
          this.initLockTime = Double.parseDouble((String)lInitLock.get(0));
          this.initLockCount = Double.parseDouble((String)lInitLock.get(1));
        } else {
          this.initLockTime = -5.0D;
          this.initLockCount = -5.0D;
        }

        if ((lSessionLock != null) && (lSessionLock.size() >= 2)) {
          this.anonSessionLockTime = Double.parseDouble((String)lSessionLock.get(0));
          this.anonSessionLockCount = Double.parseDouble((String)lSessionLock.get(1));
        } else {
          this.anonSessionLockTime = -5.0D;
          this.anonSessionLockCount = -5.0D;
        }

        this.prevInitLockTime.put(mkey, new Double(this.initLockTime));
        this.prevSessionLockTime.put(mkey, new Double(this.anonSessionLockTime));
        this.prevInitLocks.put(mkey, new Double(this.initLockCount));
        this.prevAnonSessionLocks.put(mkey, new Double(this.anonSessionLockCount));

        break;
      }
      return;
    }

    temp = null;
    lInitLock = null;
    lSessionLock = null;
    // Session readings are looked up with the keys of htInitLock, so a key that appears only under
    // anonSessionLock is never reported.
    for (Enumeration e = htInitLock.keys(); e.hasMoreElements(); ) {
      String mkey = (String)e.nextElement();
      lInitLock = new ArrayList();
      lSessionLock = new ArrayList();

      lInitLock = (ArrayList)htInitLock.get(mkey);
      lSessionLock = (ArrayList)htSessionLock.get(mkey);
      if ((lInitLock != null) && (lInitLock.size() >= 2)) {
        this.CurrInitLockTime = Double.parseDouble((String)lInitLock.get(0));
        this.CurrInitLockCount = Double.parseDouble((String)lInitLock.get(1));
      } else {
        this.CurrInitLockTime = -5.0D;
        this.CurrInitLockCount = -5.0D;
      }
      if ((lSessionLock != null) && (lSessionLock.size() >= 2)) {
        this.CurrAnonSessionLockTime = Double.parseDouble((String)lSessionLock.get(0));
        this.CurrAnonSessionLockCount = Double.parseDouble((String)lSessionLock.get(1));
      } else {
        this.CurrAnonSessionLockTime = -5.0D;
        this.CurrAnonSessionLockCount = -5.0D;
      }


      if (this.prevInitLockTime.containsKey(mkey)) {
        this.preInitLockTime = ((Double)this.prevInitLockTime.get(mkey)).doubleValue();
        // A delta is taken only when both readings are non-negative. A current reading lower than
        // the baseline gives a negative difference, which is also reported as -5. For example, a
        // baseline of 120 and a current reading of 150 give 30, while a current reading of 100
        // gives -5.
        if ((this.CurrInitLockTime < 0.0D) || (this.preInitLockTime < 0.0D))
          this.initLockTime = -5.0D;
        else {
          this.initLockTime = (this.CurrInitLockTime - this.preInitLockTime);
        }
        if (this.initLockTime < 0.0D)
          this.initLockTime = -5.0D;
        lInitLock = new ArrayList();
        lInitLock.add(new Double(this.initLockTime));
      } else {
        lInitLock = new ArrayList();
        lInitLock.add(new Double(-5.0D));
      }

      if (this.prevSessionLockTime.containsKey(mkey)) {
        this.preAnonSessionLockTime = ((Double)this.prevSessionLockTime.get(mkey)).doubleValue();
        if ((this.CurrAnonSessionLockTime < 0.0D) || (this.preAnonSessionLockTime < 0.0D))
          this.anonSessionLockTime = -5.0D;
        else {
          this.anonSessionLockTime = (this.CurrAnonSessionLockTime - this.preAnonSessionLockTime);
        }
        if (this.anonSessionLockTime < 0.0D)
          this.anonSessionLockTime = -5.0D;
        // The session time delta goes into the same list as the init values, which is the single
        // list reported for this key.
        lInitLock.add(new Double(this.anonSessionLockTime));
      } else {
        lInitLock.add(new Double(-5.0D));
      }

      if (this.prevInitLocks.containsKey(mkey)) {
        this.preInitLockCount = ((Double)this.prevInitLocks.get(mkey)).doubleValue();
        if ((this.CurrInitLockCount < 0.0D) || (this.preInitLockCount < 0.0D))
          this.initLockCount = -5.0D;
        else {
          this.initLockCount = (this.CurrInitLockCount - this.preInitLockCount);
        }
        if (this.initLockCount < 0.0D)
          this.initLockCount = -5.0D;
        lInitLock.add(new Double(this.initLockCount));
      } else {
        lInitLock.add(new Double(-5.0D));
      }

      if (this.prevAnonSessionLocks.containsKey(mkey)) {
        this.preAnonSessinLockCount = ((Double)this.prevAnonSessionLocks.get(mkey)).doubleValue();
        if ((this.CurrAnonSessionLockCount < 0.0D) || (this.preAnonSessinLockCount < 0.0D))
          this.anonSessionLockCount = -5.0D;
        else {
          this.anonSessionLockCount = (this.CurrAnonSessionLockCount - this.preAnonSessinLockCount);
        }
        if (this.anonSessionLockCount < 0.0D)
          this.anonSessionLockCount = -5.0D;
        lInitLock.add(new Double(this.anonSessionLockCount));
      } else {
        lInitLock.add(new Double(-5.0D));
      }

      // Each average divides this interval's time delta by its count delta: 30 over a count of 6
      // gives 5. A count of zero or -5 gives 0 instead of dividing. A -5 time with a positive
      // count gives a negative average, which the checks below report as -5.
      if (this.initLockCount > 0.0D)
        this.avgInitLockTime = (this.initLockTime / this.initLockCount);
      else {
        this.avgInitLockTime = 0.0D;
      }
      if (this.anonSessionLockCount > 0.0D)
        this.avgAnonSessionLockTime = (this.anonSessionLockTime / this.anonSessionLockCount);
      else {
        this.avgAnonSessionLockTime = 0.0D;
      }

      if (this.avgInitLockTime < 0.0D)
        lInitLock.add(new Double(-5.0D));
      else {
        lInitLock.add(new Double(this.avgInitLockTime));
      }

      if (this.avgAnonSessionLockTime < 0.0D)
        lInitLock.add(new Double(-5.0D));
      else {
        lInitLock.add(new Double(this.avgAnonSessionLockTime));
      }

      // Reports this key's six values under the key name, in the order listed at numMeasures.
      addNewMeasure(mkey, lInitLock);

      // The raw current readings, not the deltas, become the baseline for the next call, including
      // any -5 placeholders.
      this.prevInitLockTime.put(mkey, new Double(this.CurrInitLockTime));
      this.prevSessionLockTime.put(mkey, new Double(this.CurrAnonSessionLockTime));
      this.prevInitLocks.put(mkey, new Double(this.CurrInitLockCount));
      this.prevAnonSessionLocks.put(mkey, new Double(this.CurrAnonSessionLockCount));
    }
  }

  public SiebelLocksTest(String[] args)
  {
    super(args);
    setMeasureCount(this.numMeasures);
  }

  public static void main(String[] args)
  {
    SiebelLocksTest test = new SiebelLocksTest(args);
    // A single call on a new instance has no stored baseline, so it always takes the baseline path
    // and reports no measures.
    test.computeMeasures(new Hashtable());
  }
}
