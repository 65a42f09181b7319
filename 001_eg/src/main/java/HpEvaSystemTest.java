import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaSystemTest extends GenericTest{

	EgHpEvaSanHelper	hpCntlr  = null;

	public HpEvaSystemTest(String[] inputArgs){
		super(inputArgs);
		hpCntlr = new EgHpEvaSanHelper(inputArgs);
		setMeasureCount(4);
	}

	public void computeMeasures(Hashtable htab){

		// setData must run before getSystemData so that the system data is loaded.
		hpCntlr.setData();
		ArrayList arr = hpCntlr.getSystemData();

		if (arr == null || arr.size() < 1){
			logToErrorFile("Error","HpEvaSystemTest.computeMeasures","Controller Status data not available");
			return;
		} else {

			// -5 marks a value that is unknown or failed to parse.
			double totStorageSpace  = -5;
			double usedStorageSpace = -5;
			double availV  			= -5;
			double stat				= -5;
			String str				= "";
			boolean end				= false;
			
			for(int ii =0; ii < arr.size() ; ii++){
				str = (String) arr.get(ii);
				
				
				// Process only not null
				if(str == null || str.trim().length()==0) continue;
				
				// Convert the output string to uppercase and remove leading and trailing spaces
				str = str.toUpperCase().trim();
				
				// Process each line only if its start is as defined

				if ( str.startsWith("OBJECTNAME") ) {
					// An OBJECTNAME line opens a unit block. Fields are read only while a block is
					// open.
					end = true;
				} else if ( end && str.startsWith("OPERATIONALSTATE ") ) {
					// set status
					str = getRHS(str);
					// GOOD, ATTENTION and NORMAL give 1, FAILED and BAD give 0, and any other
					// state gives 2.
					if ( str.equals("GOOD") || str.equals("ATTENTION") || str.equals("NORMAL") ){
						stat = 1.0;
					} else if ( str.equals("FAILED") || str.equals("BAD") ){
						stat = 0.0;
					} else {
						stat = 2.0;
					}
				} else if ( end && str.startsWith("TOTALSTORAGESPACE") ) {
					// set Total Space
					try {
						totStorageSpace = Double.parseDouble(getRHS(str));
					} catch (Exception e) {
						totStorageSpace = -5.0;
					}
				} else if ( end && str.startsWith("USEDSTORAGESPACE") ) {
					// set Used Space
					try {
						usedStorageSpace = Double.parseDouble(getRHS(str));
					} catch (Exception e) {
						usedStorageSpace = -5.0;
					}
				} else if ( end && str.startsWith("AVAILABLESTORAGESPACE") ) {
					// set Available Space
					try {
						availV = Double.parseDouble(getRHS(str));
					} catch (Exception e) {
						availV = -5.0;
					}
				} else if ( end && str.startsWith("OSUNITID") ) {
					// end of the current unit's block: report the values collected for it
					
					// calculate percentage available
					double availPercent = 0.0;
					try {
						// For example, 25 available out of 200 gives 12.5. A total of zero gives
						// infinity or NaN in double arithmetic and throws no exception, and a -5
						// in either value gives a negative result.
						availPercent =  (availV * 100)/totStorageSpace;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// insert status data
					ArrayList aLst = new ArrayList();
					aLst.add(new Double(stat));											
					aLst.add(new Double(totStorageSpace));
					aLst.add(new Double(usedStorageSpace));
					aLst.add(new Double(availPercent));

					// Log Stuff
					if (hpCntlr.debug) System.out.println("[HpEvaSystemTest] ==> " + aLst);
					addNewMeasure(aLst);

					stat			 = -5.0;
					totStorageSpace  = -5.0;
					usedStorageSpace = -5.0;
					availV			 = -5.0;
					end				 = false;
				} // end of if's
			} // for loop ends		
		}
	}

    /**
     * Returns the text between the first and second colon, trimmed, so "A: B: C" gives "B". A line
     * without a colon gives "".
     */
    private String getRHS(String str){
		try{
			 StringTokenizer st = new StringTokenizer(str,":");
			 String loc = st.nextToken();
			 loc = st.nextToken().trim();
			 return loc;
		}catch(Exception e){
			 return "";
		}
	}

	public static void main(String[] args)  {

		HpEvaSystemTest hest = new HpEvaSystemTest(args);
		Hashtable hash = new Hashtable();
		hest.computeMeasures(hash);

	}
}
