/*
 * Builds the detailed-diagnosis rows behind the client-count measure. No_of_clients_dd takes the
 * key that follows a leading "+" in info and looks it up in the ddHash of the PepAppClientTest
 * passed in. It splits each stored line back into fields, sorts the rows, adds up to ten of them
 * through addLine, then calls uploadResults.
 */
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class PepAppClientTest_DD extends EgTest_DD {
	

	 	boolean uploadStatus=false;
		/**
		 * Counts rows added by this object. This method never resets it, so the ten-row limit also
		 * counts rows added in earlier calls.
		 */
		int count=0;
		
	    public PepAppClientTest_DD(String testName)
	    {
	        super(testName);
	    }
	    

	    public void No_of_clients_dd(String methodName, String measureName,
				String targetHost, String reportingName, String portNo,
				String siteName, String info, String msmtHost,
				String msmtTime, String state, EgTest test) {
  
	    	  try{
	    		 // Any other test type fails this cast; the exception is printed and nothing is
	    		 // uploaded.
	    		 PepAppClientTest testObj = (PepAppClientTest)test;
	    		 Hashtable ddHash=testObj.ddHash;
	    		 String ddOnValue="";
	    		 // A key is taken only when info starts with "+"; otherwise the empty key is
	    		 // looked up.
	    		 if(info.startsWith("+")){
	    			 ddOnValue=info.substring(1,info.length());
	    		 }
	    		 ArrayList ddarrayList=(ArrayList)ddHash.get(ddOnValue);
	    		// A missing or empty list returns without calling uploadResults.
	    		if(ddarrayList!=null){
	    			if(ddarrayList.size()<1){
	    				return;
	    			}
	    		}else{
	    			return;
	    		}
	    		 
	    		 ArrayList results=getResults(ddarrayList);
	    		 
	    		 if(results!=null && results.size()>0){
	    			// Stops at ten rows in total, counted through the object-level count field.
	    			for(int r=0;r<results.size()&&count<10;r++){
	    				ArrayList res=(ArrayList)results.get(r);
	    				StringBuffer lines=new StringBuffer();
	    				for(int g=0;g<res.size();g++){
	    					String oneLine=(String)res.get(g);
	    					lines.append(oneLine+fieldSep);
	    				}
	    				String row=new String(lines);
	    				// Cuts off the separator appended after the last field.
	    				row=row.substring(0,row.lastIndexOf(fieldSep));
	    				addLine(row);
	    			   count++;
	    			}
	    		} 
	    		 
				uploadStatus=uploadResults(methodName, measureName, reportingName,
						portNo, siteName, info, msmtHost, msmtTime, state);	
	    	   
				if(uploadStatus){
					return;
				}			
				return;
	    	  }catch(Exception e){
	    		  System.out.println("Exception in PepAppClientTest_DD:"+e.toString());
	    		  e.printStackTrace();
	    	  }
	      }
	    
		private ArrayList getResults(ArrayList linesList){
			  ArrayList sortedList=new ArrayList();
				try{
					
					ArrayList actList=new ArrayList();
			    	if(linesList!=null && linesList.size()>0){
			    		
			    		
			             for(int i=0;i<linesList.size();i++){
   
			            	String line=(String)linesList.get(i);
   
			            	// StringTokenizer treats each character of fieldSep as a delimiter and
			            	// skips empty fields, so the lines split back into seven fields only
			            	// if this separator matches the one PepAppClientTest joined them with.
			            	StringTokenizer st=new StringTokenizer(line,fieldSep);
			            	ArrayList sublist=new ArrayList();  
			   
			            	int val=st.countTokens();
			            	while(st.hasMoreTokens()){
			            		String token=st.nextToken();
			            		sublist.add(token);
			            	}
			            	
			            	actList.add(sublist);
			   
			   }
   
			            // Seven is the number of fields per line; rows are sorted in descending
			            // order on column 3, compared as Long values.
			            EgSorter egSorter = new EgSorter(actList, 7);
                        int sortColumn = 3;
                        String columnValueType = "Long";
   
                        sortedList = (ArrayList) egSorter.sort(sortColumn,
                        		columnValueType, "desc");
	    			}
	    			}catch(Exception e){
						e.printStackTrace();
					}
	    			
					// If splitting or sorting throws, the exception is printed and an empty list
					// is returned.
					return sortedList;
			  }
	    
}
