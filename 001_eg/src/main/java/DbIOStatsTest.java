/*
 * Collects per-thread I/O statistics: each result row is identified by its PATH value and turned
 * into seven doubles, which are passed to the base class under that path. Cumulative counters
 * (reads, pages, times and their measurement counts) become deltas against the previous call.
 * Eight instance Hashtables map each path to its last raw reading, so results depend on calling
 * computeMeasures repeatedly on one instance. Count deltas are divided by the inherited
 * timeSinceLastTest, times are divided by 1000 and averaged over the delta in measurement counts,
 * and pending I/O is the current value.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class DbIOStatsTest extends DbBaseTest {
   
   /**
    * Upper-case keys used to look up columns in each result row.
    */
   String readCount = "READCOUNT";
   String readPageCount = "READPAGECOUNT";
   String readTime = "READTIME";
   String readTimeMeasure = "READTIMEMEASUREMENTCOUNT";
   String writeCount = "WRITECOUNT";
   String writePageCount = "WRITEPAGECOUNT";
   String writeTime = "WRITETIME";
   String writeTimeMeasure = "WRITETIMEMEASUREMENTCOUNT";
   String pendingIOCount = "PENDINGIOCOUNT";
   String path = "PATH";

   /**
    * Per-path baselines hold the last raw counter value for each PATH, or -5 after a reset; a path
    * absent from a table has no baseline yet.
    */
   Hashtable htreads = new Hashtable();
   Hashtable htreadPages = new Hashtable();
   Hashtable htreadTime = new Hashtable();
   Hashtable htreadTimeMeasure = new Hashtable();
   Hashtable htwrites = new Hashtable();
   Hashtable htwritePages = new Hashtable();
   Hashtable htwriteTime = new Hashtable();
   Hashtable htwriteTimeMeasure = new Hashtable();

   public DbIOStatsTest(String[] args) {
      super(args);
      // Seven values per path: read rate, read page rate, average read time, write rate, write
      // page rate, average write time and pending I/O count.
      setMeasureCount(7);
   }

   public void computeMeasures(Hashtable params) {
      //get stats from iothreadstatistics
      ArrayList alout = getOutput("select readcount, readpagecount, readtime, readtimemeasurementcount, writecount, writepagecount, writetime, writetimemeasurementcount, pendingiocount, path from iothreadstatistics");
      Hashtable htres = parseOutput(alout);
      Enumeration keys = null;
      ArrayList al = null;

      // A null result from parseOutput skips this sample entirely; otherwise each path gets its
      // own addNewMeasure call, in the Hashtable's unspecified key order.
      if (htres != null) {
         keys = htres.keys();
         String key = null;
         al = new ArrayList();

         while (keys.hasMoreElements()) {
            key = (String)keys.nextElement();
            if (key == null)
               continue;
            al = (ArrayList)htres.get(key);
            System.out.println("al:" + al);
            addNewMeasure(key, al);
         }
      }
   }

   public static void main(String[] args) {
      
      DbIOStatsTest ist = new DbIOStatsTest(args);
      Hashtable params = new Hashtable();
      ist.computeMeasures(params);
   }

   /**
    * Returns a map from PATH to its seven-value list, or null when there are no rows or any row is
    * null or empty, which also discards rows already parsed. Rows without a PATH are skipped and
    * update no baselines.
    */
   private Hashtable parseOutput(ArrayList alout) {
      ArrayList alres = null;
      Hashtable htres = new Hashtable();
      double measureValue = -5;
      double measureTotalValue = -5;

      Hashtable ht = new Hashtable();

      if (alout == null || alout.size() <= 0)
         return null;

      ht = null;

      //process answer

      for (int i = 0; i < alout.size(); i++) {
         alres = new ArrayList();

         ht = (Hashtable)alout.get(i);

         if (ht == null || ht.size() <= 0)
            return null;

         double measureValue2 = -5;
         String keyValue = getPath(ht, path);

         if (keyValue == null) 
            continue;

         // getMeasurePrevValue both returns the delta and stores the new baseline, so a second
         // call for the same counter in one cycle would give 0. Example: a read count delta of 600
         // with timeSinceLastTest of 60 gives 10.
         measureValue = getMeasurePrevValue(ht, readCount, keyValue);
         if (measureValue > 0)
            measureValue /= timeSinceLastTest;

         alres.add(new Double(measureValue));

         measureValue = getMeasurePrevValue(ht, readPageCount, keyValue);
         if (measureValue > 0)
            measureValue /= timeSinceLastTest;

         alres.add(new Double(measureValue));

         // The read time delta is divided by 1000 and then by the delta in timed reads: 50000 over
         // 25 measurements gives 50 / 25 = 2.
         measureValue = getMeasurePrevValue(ht, readTime, keyValue);
         if (measureValue > 0)
            measureValue /= 1000;

         measureTotalValue = measureValue;
         measureValue2 = getMeasurePrevValue(ht, readTimeMeasure, keyValue);

         // averageVal stays 0, not -5, when there were no new timed reads or their delta is
         // unavailable.
         double averageVal = 0, measureAvg = measureValue2;
         if (measureAvg > 0)
            averageVal = measureTotalValue / measureAvg;

         alres.add(new Double(averageVal));

         measureValue = getMeasurePrevValue(ht, writeCount, keyValue);
         if (measureValue > 0)
            measureValue /= timeSinceLastTest;

         alres.add(new Double(measureValue));

         measureValue = getMeasurePrevValue(ht, writePageCount, keyValue);
         if (measureValue > 0)
            measureValue /= timeSinceLastTest;

         alres.add(new Double(measureValue));

         measureValue = getMeasurePrevValue(ht, writeTime, keyValue);
         if (measureValue > 0)
            measureValue /= 1000;

         measureTotalValue = measureValue;
         measureValue2 = getMeasurePrevValue(ht, writeTimeMeasure, keyValue);

         averageVal = 0;
         measureAvg = measureValue2;
         if (measureAvg > 0)
            averageVal = measureTotalValue / measureAvg;

         alres.add(new Double(averageVal));

         // Pending I/O is read as a current value, with no delta and no scaling.
         measureValue = getMeasureValue(ht, pendingIOCount);
         alres.add(new Double(measureValue));

         htres.put(keyValue, alres);

      }

      return htres;
   }

   /**
    * Returns the counter's growth for this path since the last call and stores the raw reading as
    * the new baseline in the table that matches the measure. The first reading for a path returns
    * -5 and only seeds the baseline, so deltas appear from the second call on.
    */
   private double getMeasurePrevValue(Hashtable ht, String measure, String keyString) {
      String sValue = null;
      double tempValue = -5;
      double previousValue = -5;
      double returnValue = -5;
      Hashtable htDoubleValues = null;
      Double dValue = null;

      if (ht.containsKey(measure)) {
         sValue = (String)ht.get(measure);
         tempValue = getValue(sValue);
         previousValue = -5;

         if (tempValue >= 0) {
            if (measure.equalsIgnoreCase(readCount)) 
               htDoubleValues = (Hashtable)htreads.clone();
            else if (measure.equalsIgnoreCase(readPageCount)) 
               htDoubleValues = (Hashtable)htreadPages.clone();
            else if (measure.equalsIgnoreCase(readTime)) 
               htDoubleValues = (Hashtable)htreadTime.clone();
            else if (measure.equalsIgnoreCase(readTimeMeasure)) 
               htDoubleValues = (Hashtable)htreadTimeMeasure.clone();
            else if (measure.equalsIgnoreCase(writeCount)) 
               htDoubleValues = (Hashtable)htwrites.clone();
            else if (measure.equalsIgnoreCase(writePageCount)) 
               htDoubleValues = (Hashtable)htwritePages.clone();
            else if (measure.equalsIgnoreCase(writeTime)) 
               htDoubleValues = (Hashtable)htwriteTime.clone();
            else if (measure.equalsIgnoreCase(writeTimeMeasure)) 
               htDoubleValues = (Hashtable)htwriteTimeMeasure.clone();

            // The -1 default marks a path never seen; it takes the negative-previous branch below,
            // which gives -5 now and stores the current reading.
            if (htDoubleValues != null && htDoubleValues.size() > 0 && htDoubleValues.containsKey(keyString))
               dValue = (Double)htDoubleValues.get(keyString);
            else
               dValue = new Double(-1);

            if (dValue != null) {
               previousValue = dValue.doubleValue();
               //get rate
               if (previousValue >= 0)
                  returnValue = tempValue - previousValue;
               else 
                  returnValue = -5;

               // A drop in the counter sets both the result and the baseline to -5; the next call
               // then also returns -5 while it re-seeds, so deltas resume on the third call.
               if (returnValue >= 0)
                  previousValue = tempValue;
               else if (previousValue < 0 || returnValue >= 0)
                  previousValue = tempValue;
               else
                  returnValue = previousValue = -5;
            }
         }

         // Runs whenever the column is present, so a non-numeric reading stores -5 and clears the
         // path's baseline.
         if (measure.equalsIgnoreCase(readCount)) 
            htreads.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(readPageCount)) 
            htreadPages.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(readTime)) 
            htreadTime.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(readTimeMeasure)) 
            htreadTimeMeasure.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(writeCount)) 
            htwrites.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(writePageCount)) 
            htwritePages.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(writeTime)) 
            htwriteTime.put(keyString, new Double(previousValue));
         else if (measure.equalsIgnoreCase(writeTimeMeasure)) 
            htwriteTimeMeasure.put(keyString, new Double(previousValue));
      }

      return returnValue;
   }

   /**
    * Returns the PATH text used as the key for all per-path state, or null when the column is
    * absent.
    */
   private String getPath(Hashtable ht, String measure) {
      String sValue = null;

      if (ht.containsKey(measure)) 
         sValue = (String)ht.get(measure);

      return sValue;
   }

   /**
    * Reads a column as a plain value without touching any baseline; returns -5 when it is absent
    * or unparseable.
    */
   private double getMeasureValue(Hashtable ht, String measure) {
      String sValue = null;
      double returnValue = -5;

      if (ht.containsKey(measure)) {
         sValue = (String)ht.get(measure);
         returnValue = getValue(sValue);
      }

      return returnValue;
   }

   private double getValue(String sValue) {
      double returnValue = -5;

      if (sValue == null)
         return returnValue;

      try {
         returnValue = Double.parseDouble(sValue);
      } catch (NumberFormatException nfe) {
         returnValue = -5;
      }

      return returnValue;
   }
}
