/*
 * Copies one of four string lists held by an OraWorkloadTest (disk_reads, buffer_gets, cpu_time or
 * elapsed_time) into lines through the inherited addLine, then sends them with the inherited
 * uploadResults. The four public methods follow the same steps and differ only in which list they
 * read, each casting its last parameter, rtb, to OraWorkloadTest. A null or empty list ends the
 * call before anything is added or uploaded. Any exception, including a failed cast, is printed
 * with its stack trace and not rethrown, so callers always see a normal return.
 */
import java.util.ArrayList;

public class OraWorkloadTest_DD extends EgTest_DD {
    boolean uploadStatus=false;
    public OraWorkloadTest_DD(String name) {
        super(name);
    }
    public void Top_most_phy_read_dd(String methodName,String measureName,String targetHost,
                                     String reportingName,String portNo,String siteName,
                                     String info, String msmtHost,
                                     String msmtTime,String state,EgTest rtb){
        try{
            // If rtb is not an OraWorkloadTest, this cast throws ClassCastException, which the
            // catch below only prints.
            ArrayList array=((OraWorkloadTest)rtb).disk_reads;
            // Returning here skips uploadResults entirely, so uploadStatus keeps whatever value an
            // earlier call left in it.
            if(array==null||array.size()<1)
                return;
            // Every element must be a String; any other type fails the cast partway through, after
            // some lines were already added but before any upload.
            for(int i=0;i<array.size();i++)
                this.addLine((String)array.get(i));
            // The targetHost parameter is accepted but never passed on. uploadStatus is a field
            // shared by all four methods, so it reflects only the most recent upload attempt.
            uploadStatus=this.uploadResults(methodName,measureName,reportingName,
                                portNo, siteName,
                                info,msmtHost,msmtTime,state );
            if(uploadStatus)
                return;

        }catch(Exception ex){System.out.println("Exception in OraWorkloadTest_DD:"+ex.toString());ex.printStackTrace();}
    }
    public void Top_most_buff_get_dd(String methodName,String measureName,String targetHost,
                                     String reportingName,String portNo,String siteName,
                                     String info, String msmtHost,
                                     String msmtTime,String state,EgTest rtb){
        try{
            // Same steps as Top_most_phy_read_dd, reading the buffer_gets list instead.
            ArrayList array=((OraWorkloadTest)rtb).buffer_gets;
            if(array==null||array.size()<1)
                return;
            for(int i=0;i<array.size();i++)
                this.addLine((String)array.get(i));
            uploadStatus=this.uploadResults(methodName,measureName,reportingName,
                                portNo, siteName,
                                info,msmtHost,msmtTime,state );
            if(uploadStatus)
                return;

        }catch(Exception ex){System.out.println("Exception in OraWorkloadTest_DD:"+ex.toString());ex.printStackTrace();}

    }
    public void Top_most_cpu_dd(String methodName,String measureName,String targetHost,
                                     String reportingName,String portNo,String siteName,
                                     String info, String msmtHost,
                                     String msmtTime,String state,EgTest rtb){
        try{
            // Same steps as Top_most_phy_read_dd, reading the cpu_time list instead.
            ArrayList array=((OraWorkloadTest)rtb).cpu_time;
            if(array==null||array.size()<1)
                return;
            for(int i=0;i<array.size();i++)
                this.addLine((String)array.get(i));
            uploadStatus=this.uploadResults(methodName,measureName,reportingName,
                                portNo, siteName,
                                info,msmtHost,msmtTime,state );
            if(uploadStatus)
                return;

        }catch(Exception ex){System.out.println("Exception in OraWorkloadTest_DD:"+ex.toString());ex.printStackTrace();}

    }
    public void Top_most_elapsed_dd(String methodName,String measureName,String targetHost,
                                     String reportingName,String portNo,String siteName,
                                     String info, String msmtHost,
                                     String msmtTime,String state,EgTest rtb){
        try{
            // Same steps as Top_most_phy_read_dd, reading the elapsed_time list instead; as in the
            // other methods, an empty list leaves uploadStatus untouched.
            ArrayList array=((OraWorkloadTest)rtb).elapsed_time;
            if(array==null||array.size()<1)
                return;
            for(int i=0;i<array.size();i++)
                this.addLine((String)array.get(i));
            uploadStatus=this.uploadResults(methodName,measureName,reportingName,
                                portNo, siteName,
                                info,msmtHost,msmtTime,state );
            if(uploadStatus)
                return;

        }catch(Exception ex){System.out.println("Exception in OraWorkloadTest_DD:"+ex.toString());ex.printStackTrace();}

    }
}
