/*
 * Turns the per-servlet measure strings that a WLServletTest holds for an info key into detail
 * rows and uploads them. Each string is split on commas into a name and five numbers. Each number
 * is written rounded to four places, as "N/A" when it is -5, or left empty when it is any other
 * negative value. The last number is divided by the invocation count. Rows with a zero third
 * number, or with no non-negative value, are dropped.
 */
import java.util.Iterator;
import java.util.Vector;

public  class WLServletTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the last uploadResults call and stays unchanged if that call throws.
	 */
	boolean uploadStatus = false;

	public WLServletTest_DD(String testName) {
		
		super(testName);
	}

	public void Invocation_count_dd(String methodName, String measureName,String targetHost,
					String reportingName, String portNo, String siteName,
					String info, String msmtHost,String msmtTime,
					String state,
					EgTest chk_test) {

		if(! (chk_test instanceof WLServletTest) ) {
			logToErrorFile("Error","WLServletTest_DD.Beans_in_use_dd: " +
				"WLServletTest_DD is called by a test other than WLServletTest");
			return;
		}
		if ( ((WLServletTest)chk_test).isAuto) {
			return ;
		}
		Vector chk_vector = ((WLServletTest)chk_test).getMeasuresForDD(info);
		if (chk_vector == null || chk_vector.size() == 0) {
			return;
		}

		Iterator it = chk_vector.iterator();
		String itString;
		StringBuffer line;

		double d;
		int beginIndex, endIndex;
		while(it.hasNext()) {
			int flag = 0;
			int invCount = 0;
			itString = (String) it.next();
			// Any string containing "-1.0" anywhere is skipped whole, before parsing.
			if(itString.indexOf("-1.0") > -1){
				continue;
			}
			line = new StringBuffer();
			
			beginIndex = 0;
			// Each string needs five commas; with fewer, indexOf returns -1 and substring throws,
			// ending the loop.
			endIndex = itString.indexOf(",");
			line.append(itString.substring(beginIndex, endIndex));

			itString = itString.substring(endIndex+1);

			endIndex = itString.indexOf(","); 
			d = Double.parseDouble(itString.substring(0, endIndex));
			line.append(fieldSep);
			if(d>=0 ) {
				flag = 1;
				line.append(round(d,4));
			} else if(d == -5){
				line.append("N/A");
			}
			

			itString = itString.substring(endIndex+1); 

			endIndex = itString.indexOf(","); 
			d = Double.parseDouble(itString.substring(0, endIndex));
			line.append(fieldSep);
			if(d>=0 ) {
				flag = 1;
				line.append(round(d,4));
			} else if (d == -5){
				line.append("N/A");
			}
			
			itString = itString.substring(endIndex+1); 

			endIndex = itString.indexOf(","); 
			d = Double.parseDouble(itString.substring(0, endIndex));
			// A zero third value drops the row even if earlier values already set flag.
			if(d == 0) {
				continue;// servlet has not been invoked during the current interval
			} 
			
			line.append(fieldSep);
			if(d>=0 ) {
				invCount = (int) d;
				flag = 1;
				line.append(round(d,4));
			} else if(d == -5){
				line.append("N/A");
			}
			
			
			itString = itString.substring(endIndex+1); 

			endIndex = itString.indexOf(","); 
			d = Double.parseDouble(itString.substring(0, endIndex));

			line.append(fieldSep);
			if(d>=0 ) {
				flag = 1;
				line.append(round(d,4));
			}else if(d == -5){
				line.append("N/A");
			}

			itString = itString.substring(endIndex+1); 

			line.append(fieldSep);
			d = Double.parseDouble(itString);
		
			if(d>=0 ) {
				flag = 1;
				// Example: 30.0 with invCount 4 gives 7.5; a count such as 0.5 truncates to 0 and
				// leaves the value undivided.
				if(invCount > 0)// exec time per invocation
					d = d/(double)invCount;
				line.append(round(d,4));
			}else if(d == -5){
				line.append("N/A");
			}
			
			if(flag == 0)
				continue;
			addLine(line.toString());

		}// end of while
		try {
			// Runs once after the loop, even when no line was added.
			uploadStatus = uploadResults(methodName,measureName,reportingName,portNo,siteName, info,msmtHost,msmtTime,state);
		}catch (Exception e) {
			logToErrorFile("Error","WLEJBPoolsTest_DD.Beans_in_use_dd: " + e.toString());
			e.printStackTrace();
		}
	}
	
}
