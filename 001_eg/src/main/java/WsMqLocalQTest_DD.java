/*
 * Builds detailed-diagnosis lines for one queue's current depth by grouping its messages by host
 * and application, then uploads them. It reads occupiedQueues, localqDD and numDDMsg from the
 * WsMqLocalQTest passed in, so it must run after that test's computeMeasures. Each message entry
 * in localqDD is a list with a Date at index 0, host at 3, application at 5 and size as a Long at
 * 6. For each host and application pair it reports the message count, average age and total size.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class WsMqLocalQTest_DD extends EgTest_DD {

    boolean uploadStatus = false;

    public WsMqLocalQTest_DD(String testName) {
        super(testName);
        
    }


    public void Current_queue_depth_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test)
    {   
        WsMqLocalQTest test1 = (WsMqLocalQTest) test;
        
        // strip a leading field separator from the queue name
        String qname = info;
        // The info value may start with the field separator; removing it makes the name match the
        // entries in occupiedQueues and localqDD.
        if(info.startsWith(EgConfigInfo.infoFieldSeparator))
            qname = info.substring(EgConfigInfo.infoFieldSeparator.length());
        
        // detailed diagnosis only for occupied queues
        if(!test1.occupiedQueues.contains(qname))
        {
            return;
        }
        
        
        if (test1.localqDD == null || test1.localqDD.size() == 0){
            System.out.println("WsMqLocalQTestDD Cannot find messages in the queue ");
            return;
        }
        
        ArrayList lprop = (ArrayList) test1.localqDD.get(qname);
        if( lprop==null || lprop.size()==0 ){
            return;
        }
        
        Hashtable appTable = new Hashtable();
        Hashtable timeTable = new Hashtable();
        Hashtable msgSizeTable = new Hashtable();
        
        // j counts every entry, including ones skipped for having fewer than seven fields, so at
        // most numDDMsg entries are examined.
        for (int j=0; (j< lprop.size()) && (j < test1.numDDMsg); j++)
        {
            ArrayList ip = (ArrayList) lprop.get(j);
            if( ip!=null && ip.size()>=7 )
            {
                String appName = (String) ip.get(5);
                String hostname = (String) ip.get(3);
                Long msgSize = (Long) ip.get(6);
            
                Date d = (Date) ip.get(0);
                // Age of the message in milliseconds, measured against the current time.
                double diffTime = System.currentTimeMillis() - d.getTime();

                // Host and application are joined with '#'; the key is split back at its first '#'
                // when the lines are written.
                String key = hostname+"#"+appName;

                // The three tables share this key and hold the message count, the summed age and
                // the summed size.
                Long num = (Long) appTable.get(key);
                if( num == null ) {
                    // new appName, put in tables
                    appTable.put( key, new Long(1) );
                    timeTable.put( key, new Double(diffTime) );
                    msgSizeTable.put(key, msgSize);
                }
                else {
                    long num0 = num.longValue() + 1;
                    appTable.put(key, new Long(num0));
                    Long msgSize0 = (Long) msgSizeTable.get(key);
                    if(msgSize0 == null)
                         msgSizeTable.put(key, msgSize);
                    else
                        msgSizeTable.put(key, msgSize0+msgSize);
                    Double oldTime = (Double) timeTable.get(key);
                    if( oldTime == null ) {
                        timeTable.put(key, new Double(diffTime));
                    }
                    else
                        timeTable.put(key, new Double(diffTime+oldTime.doubleValue()));

                }
            }
        }
                
        Enumeration en = appTable.keys();
        while (en.hasMoreElements()) {
        
            String key = (String) en.nextElement();
            Long numVal = (Long) appTable.get(key);
            Double diffV  = (Double) timeTable.get(key);
            Long msgSize0 = (Long) msgSizeTable.get(key);

            int ind = key.indexOf("#");
            if (ind < 0) continue;
            String hostname = key.substring(0, ind);
            String appName = key.substring(ind+1);
                    
            long numDd0 = numVal.longValue();
            double avgAppTime = 0;
            // For example, two messages aged 60000 and 180000 ms give 240000/(2*1000*60) = 2.0
            // minutes. The size column is the total for the pair, not an average: 2048+1024 bytes
            // gives 3.0.
            if (numDd0 > 0)
                avgAppTime = diffV.doubleValue()/(numDd0*1000*60); // millisecond to mins

            // add the line for DD 
            addLine( hostname + fieldSep + appName + fieldSep + numDd0 + fieldSep + 
                         round(avgAppTime,4) +fieldSep+ round(msgSize0.longValue()/1024.0 ,4));
        }

        //upload
        try {
            // Exceptions from the upload are printed and written to the error log; a false return
            // simply ends the method.
            uploadStatus = uploadResults( methodName, measureName, reportingName, portNo, siteName, info, msmtHost, msmtTime, state );
            if( uploadStatus )
                return;
        } catch (Exception e) { e.printStackTrace();logToErrorFile("Error", "Exception while uploading"); }
    }

}
