/*
 * Builds detailed-diagnosis lines for PepPrsClientTest by reading the rows that the test stored in
 * its ddHash for one client key. The key comes from info. The rows are split into columns and
 * sorted by EgSorter, and at most ten are added with addLine before uploadResults sends them.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public  class PepPrsClientTest_DD extends EgTest_DD {

	/**
	 * count belongs to the instance and is never reset here, so the cap of ten added lines spans
	 * all calls on this object.
	 */
	boolean uploadStatus = false;
	int count = 0;

	public PepPrsClientTest_DD(String name) {
		super(name);
	}

// Method for DD - top 10 entries of the client key

	public void No_of_clients_dd(String methodName,String measureName,String targetHost,String reportingName,String portNo,String siteName,String info,String msmtHost,String msmtTime,String state,EgTest obj)
	{

		try {
			// obj must be a PepPrsClientTest; any other type throws ClassCastException, which the
			// catch prints.
			Hashtable ddHash=((PepPrsClientTest)obj).ddHash;
 			String pid="";

    			// The key is taken from info only when it starts with "+"; otherwise pid stays empty
    			// and usually no lines are found.
    			if(info.startsWith("+")) pid=info.substring(1,info.length());
				ArrayList pagList = (ArrayList)ddHash.get(pid);

    		// No rows for the key means nothing is uploaded.
    		if (pagList == null || pagList.size() < 1) {
				return;
			}

		 	ArrayList sortedPagList = getResults(pagList);

       	 	if(sortedPagList!=null && sortedPagList.size()>0)
        	{
		 		for (int i=0; i< sortedPagList.size() ; i++)  {

					if ( count >= 10 ) break;

		 			ArrayList listdd = (ArrayList) sortedPagList.get(i);
		 			StringBuffer strBuffDD = new StringBuffer();

		 			for (int k=0; k< listdd.size() ; k++)
						{
			     			String 	DDdata = (String)listdd.get(k);
						// Each column is followed by fieldSep; the substring below cuts off the
						// last separator, leaving the columns joined without a trailing one.
						strBuffDD.append(DDdata+fieldSep);
		     			}

		  			String stray = new String(strBuffDD);
		  			addLine(stray.substring(0,stray.lastIndexOf(fieldSep)));

					count++;
				 }
	 		}

			// Uploads whatever lines were added, even when the ten-line cap let none through on
			// this call.
			uploadStatus=uploadResults(methodName,measureName,reportingName,portNo,siteName,info,msmtHost,msmtTime,state);

			if (uploadStatus) {} else 	{;} //Error

		}
		catch  (Exception e) {

		System.out.println("Exception in PepPrsClientTest_DD:"+e.toString());
			e.printStackTrace();
		}

	}


 	private ArrayList getResults(ArrayList finalList) {

 		ArrayList returnList = new ArrayList();

   		try {

     		ArrayList tempList = new ArrayList();

       		if (finalList == null || finalList.size() <=0 )
           		return returnList;

    		for (int i=0; i< finalList.size() ; i++) {
         		String pidline = (String) finalList.get(i);
         		// StringTokenizer treats every character of fieldSep as a delimiter and skips
         		// empty columns, so a row with an empty field yields a shorter list.
         		StringTokenizer stk = new StringTokenizer(pidline,fieldSep);

         		ArrayList listdd = new ArrayList();

     	 		int tokencount = stk.countTokens();

     			while(stk.hasMoreTokens()){
	         		String pidTokenval = stk.nextToken();
                	 	listdd.add(pidTokenval);
        	 	}

        		tempList.add(listdd);
     		 }

       		// Sorts the seven-column rows on column index 3 as Long values.
       		EgSorter egSrt = new EgSorter(tempList, 7);
       		returnList= (ArrayList) egSrt.sort(3,"Long","desc"); // sort descending

   } catch (Exception e) {
	 e.printStackTrace();
   }

     return returnList;
 }


}
