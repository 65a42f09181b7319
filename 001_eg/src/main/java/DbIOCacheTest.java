/*
 * Reads the first row of the I/O buffer cache statistics and passes ten doubles to the base class:
 * total size, data cache size and its share of the total, converter size and its share, then the
 * I/O management, file directory, restart record, block allocator and unused sizes. Sizes are
 * divided by 1024 when positive, and -5 stands for any value that is missing or unparseable. These
 * are current values rather than counters, so no state is kept between calls.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class DbIOCacheTest extends DbBaseTest {
   
   private static String totalSize = "TOTALSIZE";
   private static String dataCacheSize = "DATACACHEUSEDSIZE";
   private static String converterSize = "CONVERTERUSEDSIZE";
   private static String ioMgmtSize = "IOMANAGEMENTUSEDSIZE";
   private static String fileDirSize = "FILEDIRECTORYUSEDSIZE";
   private static String restartRecordSize = "RESTARTRECORDUSEDSIZE";
   private static String blockAllocatorSize = "BLOCKALLOCATORUSEDSIZE";
   private static String unusedSize = "UNUSEDSIZE";

   public DbIOCacheTest(String[] args) {
      super(args);
      // Ten matches both the list parseOutput builds and the padding loop in computeMeasures.
      setMeasureCount(10);
   }

   public void computeMeasures(Hashtable params) {
      
      //get stats from iobuffercaches view
      ArrayList alout = getOutput("select totalsize, datacacheusedsize, converterusedsize, iomanagementusedsize, filedirectoryusedsize, restartrecordusedsize, blockallocatorusedsize, unusedsize from iobuffercaches");
      ArrayList al = parseOutput(alout);
      // Null means the query returned no rows or an empty first row; ten -5 entries keep every
      // position filled.
      if (al == null) {
         al = new ArrayList();
         for (int i = 0; i < 10; i++)
            al.add(new Double(-5));
      }

      System.out.println("al:" + al);
      addNewMeasure(al);
   }

   public static void main(String[] args) {
      
      DbIOCacheTest ict = new DbIOCacheTest(args);
      Hashtable params = new Hashtable();
      ict.computeMeasures(params);
   }

   /**
    * Builds the ten values from the first result row only; any further rows are ignored.
    */
   private ArrayList parseOutput(ArrayList alout) {
      ArrayList alres = null;
      double measureTotalValue = -5;
      double measureDataCacheVal = -5;
      double measureConverterVal = -5;

      Hashtable ht = new Hashtable();

      if (alout == null || alout.size() <= 0)
         return null;

      ht = null;

      //process answer
      alres = new ArrayList();

      ht = (Hashtable)alout.get(0);

      if (ht == null || ht.size() <= 0)
         return null;

      double measureValue = -5;

      measureValue = getMeasureValue(ht, totalSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));
      measureTotalValue = measureValue;

      measureValue = getMeasureValue(ht, dataCacheSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));
      measureDataCacheVal = measureValue;

      // Shares are a percent of the total after both values were divided by 1024. For example, a
      // total of 4096 and a data cache of 1024 become 4 and 1, giving 25. A non-positive total or
      // a -5 part gives -5.
      if (measureTotalValue > 0 && measureDataCacheVal >= 0)
         alres.add(new Double((measureDataCacheVal/measureTotalValue) * 100));
      else 
         alres.add(new Double(-5));

      measureValue = getMeasureValue(ht, converterSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));
      measureConverterVal = measureValue;

      if (measureTotalValue > 0 && measureConverterVal >= 0)
         alres.add(new Double((measureConverterVal/measureTotalValue) * 100));
      else 
         alres.add(new Double(-5));

      measureValue = getMeasureValue(ht, ioMgmtSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, fileDirSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, restartRecordSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, blockAllocatorSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      measureValue = getMeasureValue(ht, unusedSize);
      if (measureValue > 0)
         measureValue /= 1024;

      alres.add(new Double(measureValue));

      return alres;
   }

   /**
    * Looks up a column by its upper-case key; an absent key yields -5.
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

   /**
    * Returns -5 for null or non-numeric text so that callers can test for a negative sentinel.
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
