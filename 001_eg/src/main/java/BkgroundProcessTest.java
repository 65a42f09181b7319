import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class BkgroundProcessTest extends EgSapGenericTest {

  /**
   * -5 marks a value that is not available.
   */
  public static final Double NaDbl = new Double (-5);
  /**
   * Shared static list reported when no background data exists; its size must equal the measure
   * count.
   */
  public static final ArrayList dummyMeasList = new ArrayList ();

  static {
     dummyMeasList.add (NaDbl);
     dummyMeasList.add (NaDbl);
     dummyMeasList.add (NaDbl);
  }

  // Constructor
  public BkgroundProcessTest (String[] args) {
    super(args) ;

    // add number of meaures, which is same as number of measure lists.
    setMeasureCount(measureCount);
  }


    /**
     * This method is the starting point for the measures.
     */
    public void computeMeasures ( Hashtable params) {
        debugComputeMeasures (params, true) ;
    }

    /**
     * When addP is false the values are only printed; main uses this to check the output without
     * storing it.
     */
    public void debugComputeMeasures (Hashtable params, boolean addP) {
        // fetch the data
        setData();

        Hashtable hash = getOutput("Background");
        ArrayList al = new ArrayList();

        if (hash == null || hash.size() == 0) {
             printOut("Adding dummy measure : ");
             if (addP) {
                  addNewMeasure(dummyMeasList);
             }
             return;
       }


       // Any key absent from the data is reported as -5, so the list always holds three entries in
       // this order.
       Double uti=getValue("Utilisation",hash);
       Double btc=getValue("NumberOfWpBTC",hash);
       Double sql=getValue("ServerSpecificQueueLength",hash);

       al.add(uti);
       al.add(btc);
       al.add(sql);

       printOut("Adding measure : " + al);
       if (addP) {
            addNewMeasure (al);
      }

       return ;
	}

    private Double getValue (String key, Hashtable h) {
       Double val = (Double) h.get (key);
       if ( val == null) {
           return new Double ( -5) ;
       }
       return val ;
    }

  /**
    * This method queries the data arraylist.
    * It returns a hashtable mapping each key of the given type to its
    * numeric value (the first value seen for a key is kept).
    * @param type type of entry.
    * @return  Hashtable, or null if there is no data
    */
   private Hashtable getOutput (String type) {
       // Lines are read as "type|key|value"; lines with other token counts or another type are
       // ignored.
       ArrayList allList = getData (("Background Processing")) ;
       Hashtable hash = new Hashtable () ;

       if (allList == null) {
           System.out.println("ArrayList is null");
           return null;
       }

       for (int cntr = 0; cntr < allList.size() ; cntr++ ) {
           String s = (String) allList.get(cntr);

           if (s != null) {

               StringTokenizer st = new StringTokenizer (s,"|") ;
               if (st.countTokens() != 3) continue ;

               String typ = st.nextToken() ;
               if (typ == null) continue;
               if (typ.equalsIgnoreCase(type) == false) continue ;

               // now make a new entry...
               String   k = st.nextToken();
               String   vStr = st.nextToken() ;

               if (k == null) continue ;
               boolean found = false ;

               // Only the first value for a key is kept; later duplicates are dropped even if they
               // would parse.
               if (hash.containsKey(k)) {
                   found = true ;
               }

               Double vd = null ;
               if (!(found)) {
                   try {
                       vd = new Double (Double.parseDouble(vStr));
                   } catch (Exception ex) {
                       // A value that does not parse is stored as -5, the same as an absent one.
                       vd = new Double(-5);
                   }
                   hash.put(k , vd) ;
               }
           }
       }

       return hash ;
   }

   public static void main (String []argv) {
            for (int  i = 0; i < argv.length ; i++) {
                if (argv[i].equalsIgnoreCase("-password")!=false){
                  // Throws ArrayIndexOutOfBoundsException if -password is the last argument.
                  String pass= argv[i+1];
                  String passwordOrig=com.eg.EgCrypt.decrypt(pass);
                  argv[i+1] =passwordOrig;
                  break;
                } 
           }
          
	   BkgroundProcessTest t0 = new BkgroundProcessTest (argv);

	   t0.debugComputeMeasures (new Hashtable(),false) ;
   }
}
