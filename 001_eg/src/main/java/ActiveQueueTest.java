import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class ActiveQueueTest extends GenericTest {
	public ArrayList queue_dd = new ArrayList();
	private boolean isUseSUDO = false;
	private String cmdToExec = "";

	EgUtilities egutil = null;
	
	public ActiveQueueTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);		
		isNewDynamicInfoTest = true;

		// Any other value, including a missing parameter, leaves sudo off.
		String useSUDO = getValueForParam("useSUDO");
		if(useSUDO != null && (useSUDO.equalsIgnoreCase("true") || useSUDO.equalsIgnoreCase("yes")))
			isUseSUDO = true;
		
		if(isUseSUDO)
			cmdToExec="sudo qshape  active | head";
		else
			cmdToExec="qshape  active | head";

		egutil = EgUtilities.createInstance();
	}
	
	public void freeTest(){
		queue_dd=new ArrayList();
	}

	public void computeMeasures(Hashtable args){
		queue_dd=new ArrayList();
		try {
			// Index 0 is used as the command's output lines and index 1 is printed as its error
			// output when the output is empty.
			ArrayList aList=egutil.getExecOutputLines(cmdToExec);
			if(aList==null || aList.size()<2){
				System.err.println("["+entity+"] cmdToExec-->"+cmdToExec+" aList "+aList);
				return;
			}
			ArrayList aOut=(ArrayList)aList.get(0);
			if(aOut==null || aOut.size()==0){
				System.err.println("["+entity+"] cmdToExec-->"+cmdToExec+" aOut "+aOut+" aErr"+aList.get(1));
				return;
			}
			String jobNum = "";
			int num=aOut.size();
			for(int i=1;i<num;i++){				//line 0 is the header
				String aline=(String)aOut.get(i);
				if(aline==null || aline.length()==0)continue;
				aline=aline.trim();
				// The delimiter string holds two spaces, which StringTokenizer treats as one
				// delimiter character, so any run of spaces separates fields.
				StringTokenizer token = new StringTokenizer(aline, "  ");
				// Rows with fewer than 12 tokens are skipped; head keeps ten lines by default, so
				// at most nine data rows follow the header.
				if(token.countTokens()>=12){
					String act = token.nextToken().trim();
					String aJobNum = "";
					// Only the first data row fills the measure: its first token is discarded and
					// the next eleven are parsed as numbers, so any non-numeric value throws and
					// ends the whole run.
					if(i==1){
						aJobNum = token.nextToken().trim();
						jobNum = aJobNum;
						String aInUse = token.nextToken().trim();
						String aAllocate = token.nextToken().trim();
						String aPend = token.nextToken().trim();
						String aHeld = token.nextToken().trim();
						String aDcHand = token.nextToken().trim();
						String aRdy = token.nextToken().trim();
						String aWriting = token.nextToken().trim();
						String aPrintBetw = token.nextToken().trim();
						String aPrinting = token.nextToken().trim();
						String aEnd = token.nextToken().trim();
						
						Double dJobNum = Double.valueOf(aJobNum); 
						Double dInUse = Double.valueOf(aInUse);
						Double dAllocate = Double.valueOf(aAllocate);
						Double dPend = Double.valueOf(aPend);
						Double dHeld = Double.valueOf(aHeld);
						Double dDcHand = Double.valueOf(aDcHand);
						Double dRdy = Double.valueOf(aRdy);
						Double dWriting = Double.valueOf(aWriting);
						Double dPrintBetw = Double.valueOf(aPrintBetw);
						Double dPrinting = Double.valueOf(aPrinting);
						Double dEnd = Double.valueOf(aEnd);
						
						ArrayList a = new ArrayList();
						a.add(dJobNum);
						a.add(dInUse);
						a.add(dAllocate);
						a.add(dPend);
						a.add(dHeld);
						a.add(dDcHand);
						a.add(dRdy);
						a.add(dWriting);
						a.add(dPrintBetw);
						a.add(dPrinting);
						a.add(dEnd);
						
						addNewMeasure(a);
							
					}
					else{
						// Later rows keep their first token plus the next eleven as text, twelve
						// fields per detail row; any further tokens are ignored.
						String aInUse = token.nextToken().trim();
						String aAllocate = token.nextToken().trim();
						String aPend = token.nextToken().trim();
						String aHeld = token.nextToken().trim();
						String aDcHand = token.nextToken().trim();
						String aRdy = token.nextToken().trim();
						String aWriting = token.nextToken().trim();
						String aPrintBetw = token.nextToken().trim();
						String aPrinting = token.nextToken().trim();
						String aEnd = token.nextToken().trim();
						String aAjr = token.nextToken().trim();
						
						// If row 1 was skipped, jobNum stays empty, which is not "0", so later
						// rows are still stored.
						if(jobNum !=null && !jobNum.equals("0")){
							ArrayList a = new ArrayList();
							a.add(act);
							a.add(aInUse);
							a.add(aAllocate);
							a.add(aPend);
							a.add(aHeld);
							a.add(aDcHand);
							a.add(aRdy);
							a.add(aWriting);
							a.add(aPrintBetw);
							a.add(aPrinting);
							a.add(aEnd);
							a.add(aAjr);
							queue_dd.add(a);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]){
		ActiveQueueTest a = new ActiveQueueTest(args);
		a.computeMeasures(new Hashtable());
	}

}
