/*
 * Turns the per-key FTP table from getData("FTP") into four per-second-style rates and hands each
 * key's list to addNewMeasure. The constructor sets the measure count to four, which matches the
 * four Doubles read and written for each key. main calls computeMeasures over and over, and each
 * call starts with setData before it reads the table.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class IIBFTPStatTest extends IIBResourceStatisticsBase{
    
    private static final int FTP_STAT_MEASURE_COUNT=  4;
    
    public IIBFTPStatTest(String[] args) {
        super(args);
        setMeasureCount(FTP_STAT_MEASURE_COUNT);

    }
    
    
    /**
     * The params table is not read. When the FTP table is null or empty, no measure is added for
     * the pass.
     */
    public void computeMeasures(Hashtable params) {
        
        setData();
        Hashtable data  = new Hashtable();
        data = getData("FTP");
        if((data == null)||(data.size()==0)||(data.isEmpty()))
            return ;

       Enumeration enu = data.keys();
       double ftpGets=0;
       double bytesReceived=0;
       double ftpPuts=0;
       double bytesSent=0;
       double ftpGetsRate=0;
       double bytesReceivedRate=0;
       double ftpPutsRate=0;
       double bytesSentRate=0;
       
        while(enu.hasMoreElements()) {
           String key = (String)enu.nextElement();
           
           printOut("IIB Node name  :"+key);
           ArrayList  tempArrayList =(ArrayList)data.get(key);
           printOut("IIB tempArrayList  :"+tempArrayList);
           // Indexes 0 to 3 must each hold a Double. A shorter list or another type throws, which
           // ends this call and skips any keys not yet visited.
           ftpGets     = ((Double)tempArrayList.get(0)).doubleValue();
           bytesReceived     = ((Double)tempArrayList.get(1)).doubleValue();
           ftpPuts     = ((Double)tempArrayList.get(2)).doubleValue();
           bytesSent     = ((Double)tempArrayList.get(3)).doubleValue();
    
           
           ArrayList measureArrayList = new ArrayList();
               
           
           //Computing the Rate
           if (timeSinceLastTest >0) {
                    // Each raw value is divided as it stands, not differenced. For example, 120
                    // gets with a timeSinceLastTest of 60 give 2.0.
                    ftpGetsRate = ftpGets/timeSinceLastTest;
                    bytesReceivedRate = bytesReceived/timeSinceLastTest;
                    ftpPutsRate = ftpPuts/timeSinceLastTest;
                    bytesSentRate = bytesSent/timeSinceLastTest;
           }
           else
           {
               printOut("WARNING : timeSinceLastTest  value less than zero");

                    // This branch also runs when the interval is exactly zero, so every rate
                    // becomes -5 and no division takes place.
                    ftpGetsRate = -5;
                    bytesReceivedRate = -5;
                    ftpPutsRate = -5;
                    bytesSentRate = -5;
               
           }
           //Adding measures to measure ArrayList
           measureArrayList.add(new Double(ftpGetsRate));
           measureArrayList.add(new Double(bytesReceivedRate));
           measureArrayList.add(new Double(ftpPutsRate));
           measureArrayList.add(new Double(bytesSentRate));
           printOut("Key   :"+ key + "    Measure ArrayList  :"+measureArrayList);
           addNewMeasure(key,measureArrayList);
       }
    }//End of Measure Computation
    
    public static void main(String[] args) {
        IIBFTPStatTest obj = new IIBFTPStatTest(args);
        while(true)
        {
            obj.computeMeasures(new Hashtable());
            // Waits 120000 ms, two minutes, between passes. An interrupt is printed and the loop
            // carries on.
            try{Thread.sleep(120000);}catch(InterruptedException e){e.printStackTrace();}
        }
    

    }
}
