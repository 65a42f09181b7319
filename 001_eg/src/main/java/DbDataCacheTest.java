/*
 * Samples the database's data cache once per computeMeasures call and passes seven doubles to the
 * base class: the cache hit ratio, then the usable, used and percent-used sizes and the OMS,
 * history and SQL data sizes. Each query's first result row is read as a Hashtable of String
 * values looked up by upper-case column names, and each value is parsed to a double. -5 marks any
 * value that is missing, unparseable or undefined. The two access counters become deltas since the
 * previous call because the last reading is kept in instance fields, so the hit ratio depends on
 * the sequence of calls on one object.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbDataCacheTest extends DbBaseTest {
   
   /**
    * Keys into the first row of the datacache query; the sizes they return are divided by 1024
    * when positive.
    */
   private static String cacheTotalMem = "USABLESIZE";
   private static String cacheUsedMem = "USEDSIZE";
   private static String cacheOmsMem = "OMSDATASIZE";
   private static String cacheHistMem = "HISTORYDATASIZE";
   private static String cacheSqlMem = "SQLDATASIZE";
   private static String cacheAccess = "ACCESSCOUNT";
   private static String successAccess = "SUCCESSFULACCESSCOUNT";

   /**
    * Last raw access counters seen; -5 means there is no baseline yet, so the next reading is
    * returned whole instead of as a delta.
    */
   double prevAccess = -5.0;
   double prevSuccessAccess = -5.0;

   public DbDataCacheTest(String[] args) {
      super(args);
      // Seven is one hit ratio plus six memory values; computeMeasures pads with -5 to keep this
      // count when a query yields nothing.
      setMeasureCount(7);
   }

   public static void main(String[] args) {
      
      DbDataCacheTest dct = new DbDataCacheTest(args);
      Hashtable params = new Hashtable();
      dct.computeMeasures(params);
   }
   
   public void computeMeasures(Hashtable params) {

      //get access stats from statistics
      ArrayList alout = getOutput("select accesscount, successfulaccesscount from cachestatistics where name=\'DATA\'");
      ArrayList althit = parseHitOutput(alout);
      ArrayList al = new ArrayList();

      // Only the first element of the hit result is used; -5 keeps the slot filled when the
      // statistics query or its parse fails.
      if (althit != null && althit.size() != 0 ) {
         al.add((Double)althit.get(0)); 
      } else {
         al.add(new Double(-5));
      }

      //get mem stats from datacache
      alout = getOutput("select usablesize, usedsize, omsdatasize, historydatasize, sqldatasize from datacache");
      ArrayList almem = parseMemOutput(alout);

      if (almem != null && almem.size() != 0) {
         for (int i = 0; i < almem.size(); i++)
            al.add((Double)almem.get(i));
      } else {
         // Six -5 placeholders keep the list at seven entries so every position still lines up
         // with the memory measures.
         for (int i = 0; i < 6; i++)
            al.add(new Double(-5));
      }
      
      System.out.println("almem:" + almem);
      System.out.println("alhit:" + althit);

      addNewMeasure(al);
   }

   
   /**
    * Returns a one-element list with the hit ratio in percent over the interval since the last
    * call, or null when there is no usable row. Example: counters of 1000 and 900 last time and
    * 1500 and 1350 now give deltas of 500 and 450, so 450 / 500 * 100 = 90.
    */
   private ArrayList parseHitOutput(ArrayList alout) {
      ArrayList alres = null;
      double measureValue = -5;
      double hitAccessValue = -5;
      double hitSuccessAccessValue = -5;

      if (alout == null || alout.size() <= 0)
         return null;

      Hashtable ht = null;

      //process answer
      alres = new ArrayList();

      ht = (Hashtable)alout.get(0);

      if (ht == null || ht.size() <= 0)
         return null;

      hitAccessValue = getMeasurePrevValue(ht, cacheAccess);
      hitSuccessAccessValue = getMeasurePrevValue(ht, successAccess);

      // A zero access delta (no traffic) or a -5 from either counter leaves the ratio at -5
      // instead of dividing by zero.
      if (hitAccessValue > 0 && hitSuccessAccessValue >= 0) 
         measureValue = hitSuccessAccessValue / hitAccessValue * 100;

      alres.add(new Double(measureValue));

      return alres;
   }

   /**
    * Returns six values in a fixed order: total, used, used percent, OMS, history and SQL. Sizes
    * are divided by 1024 only when positive, so -5 passes through unchanged.
    */
   private ArrayList parseMemOutput(ArrayList alout) {
      ArrayList alres = null;
      double measureValue = -5;
      double measureTotalValue = -5;
      double measureUsedValue = -5;

      if (alout == null || alout.size() <= 0)
         return null;

      Hashtable ht = null;

      //process answer
      alres = new ArrayList();

      ht = (Hashtable)alout.get(0);

      if (ht == null || ht.size() <= 0)
         return null;

      measureValue = getMeasureValue(ht, cacheTotalMem);
      if (measureValue > 0)
         measureValue /= 1024;

      measureTotalValue = measureValue;
      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, cacheUsedMem);
      if (measureValue > 0)
         measureValue /= 1024;

      measureUsedValue = measureValue;
      alres.add(new Double(measureValue));

      measureValue = -5;
      // The ratio uses the values already divided by 1024, which cancels out: a total of 2048 and
      // used of 1024 become 2 and 1, giving 50.
      if (measureTotalValue > 0) 
         measureValue = (measureUsedValue / measureTotalValue) * 100;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, cacheOmsMem);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, cacheHistMem);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, cacheSqlMem);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      return alres;
   }

   /**
    * Returns the growth of a cumulative counter since the previous call and records the current
    * reading as the new baseline in prevAccess or prevSuccessAccess. With no baseline (-5), the
    * raw reading is returned.
    */
   private double getMeasurePrevValue(Hashtable ht, String measure) {
      String sValue = null;
      double tempValue = -5;
      double previousValue = -5;
      double returnValue = -5;

      if (ht.containsKey(measure)) {
         sValue = (String)ht.get(measure);
         tempValue = getValue(sValue);
         previousValue = -5;

         if (tempValue >= 0) {
            if (measure.equalsIgnoreCase(cacheAccess)) 
               previousValue = prevAccess;
            else if (measure.equalsIgnoreCase(successAccess)) 
               previousValue = prevSuccessAccess;

            //get rate
            if (previousValue >= 0)
               returnValue = tempValue - previousValue;
            else 
               returnValue = tempValue;

            // If the counter went down, as after a restart, the last branch sets both the result
            // and the baseline to -5, so this call reports -5 and the next call reports the raw
            // value again.
            if (returnValue >= 0) 
               previousValue = tempValue;
            else if (previousValue < 0 || returnValue >= 0)
               previousValue = tempValue;
            else
               returnValue = previousValue = -5;
         }

         // A missing key leaves the baseline untouched, but an unparseable reading stores -5 and
         // so resets it.
         if (measure.equalsIgnoreCase(cacheAccess)) {
            prevAccess = previousValue;
         } else if (measure.equalsIgnoreCase(successAccess)) {
            prevSuccessAccess = previousValue;
         }
      }

      return returnValue;
   }

   private double getMeasureValue(Hashtable ht, String measure) {
      String sValue = null;
      double returnValue = -5;

      if (ht.containsKey(measure)) {
         sValue = (String)ht.get(measure);
         returnValue = getValue(sValue);
      }

      return returnValue;
   }

   /**
    * Parses a numeric string; null or non-numeric text yields -5, the same sentinel every caller
    * checks for.
    */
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
