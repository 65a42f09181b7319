/*
 * Runs the Postfix qshape command for the hold queue, through sudo if configured, and turns its
 * output lines into measures. computeMeasures reads the line after the column header as the totals
 * row and reports its eleven numbers through addNewMeasure. The rows after it are stored as lists
 * of strings in queue_dd, but only when the totals count is not "0". queue_dd is rebuilt at the
 * start of each computeMeasures call and by freeTest, so it holds rows from the latest run only.
 */
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * reads the postfix hold queue via qshape -s hold
 */
public class HoldQueueTest extends GenericTest {

  /**
   * Each entry is a twelve-string list: the row label, then the eleven column values in output
   * order.
   */
  public ArrayList queue_dd /* queue_size */= new ArrayList();
  
  /** To use sudo to run the command. */
  private boolean isUseSUDO = false;
  /** Commands should be executed. */    
  private String cmdToExec = "";
  
  EgUtilities egutil = null;
  public HoldQueueTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;
    
    // Only "true" or "yes", in any case, turn sudo on; a missing parameter leaves it off.
    String useSUDOStr = getValueForParam( "useSUDO" );
    if (useSUDOStr != null && (useSUDOStr.equalsIgnoreCase("true") || useSUDOStr.equalsIgnoreCase("yes") ))
        isUseSUDO = true;    
    if( isUseSUDO )
      cmdToExec = "sudo qshape  -s hold | head" ;
    else
      cmdToExec = "qshape  -s hold | head" ;
    
    egutil = EgUtilities.createInstance();    
  }

  public void freeTest() {
    queue_dd = new ArrayList();
  }
  
  public void computeMeasures(Hashtable params) {
    ArrayList str = new ArrayList();
    // Clear the existing values
    queue_dd /* queue_size */= new ArrayList();

    try {
      
      ArrayList tmpOP = egutil.getExecOutputLines( cmdToExec );
      String totalMsg = "";
      
      // The result is used as a pair. Element 0 holds the standard output lines, and element 1 is
      // printed as the error output when standard output is empty.
      if( tmpOP == null || tmpOP.size() < 2 ) {
        System.err.println( new StringBuffer().append( "[" ).append( entity ).
                            append( "] cmdToExec-->" ).append( cmdToExec ).
                            append( " aList " ).append( tmpOP ).toString() );
        return;
      }
      
      ArrayList aOut = (ArrayList)tmpOP.get( 0 );
           
      if( aOut == null || aOut.size() == 0 ) { 
        System.err.println( new StringBuffer().append( "[" ).append( entity ).
                            append( "] cmdToExec-->" ).append( cmdToExec ).
                            append( " aOut " ).append( aOut ).
                            append( " aErr" ).append( tmpOP.get( 1 ) ).
                            toString() );
        return;
      }
      int ln_sz = aOut.size();
      // Index 0 is qshape's column header and is skipped. Because the command pipes through head,
      // at most ten lines arrive, so at most nine rows are examined.
      for (int i = 1; i < ln_sz; i++) {
        String tmpStr = (String)aOut.get( i );
        // If there's a blank line, continue to the next
        if (tmpStr == null || tmpStr.length() == 0)
          continue;

        // code for removing extra spaces in string
        tmpStr = tmpStr.trim();
        // StringTokenizer treats each character of the delimiter string as a delimiter, so this
        // splits on single spaces and runs of spaces collapse.
        StringTokenizer t = new StringTokenizer(tmpStr, "  ");
        // Skip lines with too few columns
        if (t.countTokens() < 12)
          continue;

        String header = t.nextToken().trim();

        // Only the line at index 1 is read as the totals row. If it has fewer than twelve tokens
        // it is skipped and totalMsg stays empty.
        if (i == 1) {
          // Totals line; the first token is already read into "header"
          totalMsg = t.nextToken().trim();
          String ageAvg = t.nextToken().trim();
          String ageMin = t.nextToken().trim();
          String resMax = t.nextToken().trim();
          String resAvg = t.nextToken().trim();
          String resMin = t.nextToken().trim();
          String nrcMax = t.nextToken().trim();
          String nrcAvg = t.nextToken().trim();
          String nrcMin = t.nextToken().trim();
          String totalMx = t.nextToken().trim();
          String totalSum = t.nextToken().trim();
          
           
          // A non-numeric token throws NumberFormatException. The outer catch prints it, which
          // ends the whole run before any row is stored.
          Double avgAgeInt = Double.valueOf(totalMsg);
          Double maxAgeInt = Double.valueOf(ageAvg);
          Double minAgeInt = Double.valueOf(ageMin);
          Double avgResInt = Double.valueOf(resMax);
          Double maxResInt = Double.valueOf(resAvg);
          Double minResInt = Double.valueOf(resMin);
          Double avgNrcInt = Double.valueOf(nrcMax);
          Double maxNrcInt = Double.valueOf(nrcAvg);
          Double minNrcInt = Double.valueOf(nrcMin);
          Double avgTotInt = Double.valueOf(totalMx);
          Double maxTotInt = Double.valueOf(totalSum);
          
          ArrayList results1 = new ArrayList();
          results1.add(avgAgeInt);
          results1.add(maxAgeInt);
          results1.add(minAgeInt);
          results1.add(avgResInt);
          results1.add(maxResInt);
          results1.add(minResInt);
          results1.add(avgNrcInt);
          results1.add(maxNrcInt);
          results1.add(minNrcInt);
          results1.add(avgTotInt);
          results1.add(maxTotInt);
          addNewMeasure(results1);

        }else {
          String ageMax = t.nextToken().trim();
          String ageAvg = t.nextToken().trim();
          String ageMin = t.nextToken().trim();
          String resMax = t.nextToken().trim();
          String resAvg = t.nextToken().trim();
          String resMin = t.nextToken().trim();
          String nrcMax = t.nextToken().trim();
          String nrcAvg = t.nextToken().trim();
          String nrcMin = t.nextToken().trim();
          String totalMx = t.nextToken().trim();
          String totalSum = t.nextToken().trim();
          // Per-domain rows are kept only when the queue total is not zero
          if( totalMsg != null && !totalMsg.equals( "0" ) ){
           
          // Example: a totals row "T 0 ..." sets totalMsg to "0", and every later row is dropped.
          // An empty totalMsg, left by a skipped totals row, is not "0", so the rows are kept.
          ArrayList results = new ArrayList();
          results.add(header);        
          results.add( ageMax );
          results.add( ageAvg );
          results.add( ageMin );
          results.add( resMax );
          results.add( resAvg );
          results.add( resMin );
          results.add( nrcMax );
          results.add( nrcAvg );
          results.add( nrcMin );
          results.add( totalMx );
          results.add( totalSum );

          queue_dd.add(results);
         }
       } // if (i==1)

      }//  for loop ends  
    } // Catch On Try Stmt
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
