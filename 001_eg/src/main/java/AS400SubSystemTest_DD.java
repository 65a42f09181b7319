/*
 * Turns the detailed-diagnosis rows that an AS400SubSystemTest has gathered for active and
 * inactive subsystems into separator-joined lines and uploads them. Each public method receives
 * the measurement context plus the test object, casts the test, reads one of its row lists,
 * appends one line per row through addLine, and then calls uploadResults with that context.
 * Neither method throws: any exception is printed and written to the error log, and no upload is
 * made for that call.
 */
import java.util.ArrayList;

public class AS400SubSystemTest_DD extends EgTest_DD {
	/**
	 * Holds the result of the latest uploadResults call from either method; nothing in this class
	 * reads it back.
	 */
	boolean uploadStatus=false;
	
	public AS400SubSystemTest_DD(String currentTest){
		super(currentTest);
	}
	
    /**
     * Returns before any upload when ddActiveList is null or empty, or when the test's isActiveDD
     * flag is off.
     */
    public void Active_subsystems_dd(String methodName,String measureName,String targetHost,String reportingName, String portNo, String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){

        try{
            AS400SubSystemTest t=(AS400SubSystemTest)test;
            ArrayList aList=t.ddActiveList;
            boolean doTest=t.isActiveDD;
            if((aList==null || aList.size()==0) || !doTest){    //just in case
                return;
            }

            if(AS400SubSystemTest.debug){
                System.out.println("[AS400SubSystemTest_DD] activeList-->"+aList);
                System.out.println("[AS400SubSystemTest_DD] No of active = "+aList.size());
            }

            int num=aList.size();
            String outline="";
            for(int i=0;i<num;i++){
                // Each element is itself a list of text fields; a null or empty row is skipped,
                // but a non-empty row with fewer than five entries throws, and the catch below
                // then abandons the remaining rows and the upload.
                ArrayList a=(ArrayList)aList.get(i);
                if(a==null|| a.size()==0){
                    continue;
                }
                String a1=(String)a.get(0);
                String a2=(String)a.get(1);
                String a3=(String)a.get(2);
                String a4=(String)a.get(3);
                String a5=(String)a.get(4);

                // Exactly five fields joined by four copies of fieldSep, so a row [A, B, C, D, E]
                // becomes A, fieldSep, B and so on up to E.
                outline=a1+fieldSep+a2+fieldSep+a3+fieldSep+a4+fieldSep+a5;
                if(AS400SubSystemTest.debug){
                    System.out.println("DDLine from AS400SubSystem = "+outline);
                }
                // Lines accumulate through addLine and are sent together by the uploadResults call
                // after the loop; targetHost is not passed to it.
                addLine(outline);

            }

            //must do the below call to upload the results
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus){
                //Upload successful.
            }
            else {
                //Upload failed.
            }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading For AS400JobTest");
        }

    }


    /**
     * Same flow as the active method but over ddInActiveList, and with no flag check: only a null
     * or empty list stops the upload.
     */
    public void Inactive_subsystems_dd(String methodName,String measureName,String targetHost,String reportingName, String portNo, String siteName,String info,String msmtHost,String msmtTime,String state,EgTest test){

        try{
            AS400SubSystemTest t=(AS400SubSystemTest)test;
            ArrayList aList=t.ddInActiveList;
            if(aList==null || aList.size()==0){
                return;
            }

            if(AS400SubSystemTest.debug){
                System.out.println("[AS400SubSystemTest_DD] inActiveList-->"+aList);
                System.out.println("[AS400SubSystemTest_DD] No of inActive = "+aList.size());
            }

            int num=aList.size();
            String outline="";
            for(int i=0;i<num;i++){
                ArrayList a=(ArrayList)aList.get(i);
                if(a==null|| a.size()==0){
                    continue;
                }
                String a1=(String)a.get(0);
                String a2=(String)a.get(1);
                String a3=(String)a.get(2);
                String a4=(String)a.get(3);
                String a5=(String)a.get(4);

                outline=a1+fieldSep+a2+fieldSep+a3+fieldSep+a4+fieldSep+a5;

                if(AS400SubSystemTest.debug){
                    System.out.println("DDLine from AS400SubSystem = "+outline);
                }

                addLine(outline);

            }

            //must do the below call to upload the results
            uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);
            if(uploadStatus){
                //Upload successful.
            }
            else {
                //Upload failed.
            }

        }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("Error","Exception while uploading For AS400JobTest");
        }

    }


}
