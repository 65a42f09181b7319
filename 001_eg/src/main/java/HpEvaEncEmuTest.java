/*
 * Reports two status codes per enclosure EMU from the helper's shelf data. An OBJECTNAME line arms
 * the search, and a line reading exactly EMU opens a block named after the object. Status lines
 * inside the block fill the values. A FIRMWARE line reports the block and resets both flags, so
 * each EMU needs its own preceding OBJECTNAME line, and a block with no FIRMWARE line is never
 * reported.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaEncEmuTest	extends GenericTest
{
  EgHpEvaSanHelper hpCntlr=null;
	public HpEvaEncEmuTest(String[] args)
	{
		super(args);
	   hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(2);
	}

public void computeMeasures(Hashtable inputHashtable) 
{
  // Stays true only if no EMU line is seen; in that case a single unnamed measure of two -5 values
  // is added after the loop.
  boolean depFlag = true;
 hpCntlr.setData();
  ArrayList mlist = hpCntlr.getDShelfData();
  	
  if(mlist == null || mlist.size() < 1)
  {
   logToErrorFile("Error", "HpEvaEncEmuTest.computeMeasures", "Controller Status data not available");
  return ;
  }
   String objectName = "";
   String measureName = "";
   String inputLine = "";
 String upr = "";
	 double poS1 = -5;
	 double poS2 = -5;
	boolean objectNameFlag = false;
	boolean emuFlag = false;
    for(int i=0;i<mlist.size();i++)
 {
   inputLine =(String)mlist.get(i);
   if(inputLine == null || inputLine.trim().length() == 0)  continue;
   upr = inputLine.toUpperCase().trim();

   if(upr.startsWith("OBJECTNAME"))
   {
   objectNameFlag	= true;
   String tmd = getRHS(upr);

   objectName =(getRHS(inputLine)).substring(tmd.lastIndexOf("DISK"),tmd.length()).trim();
   continue;
   }
   if(objectNameFlag)
   {
      if(upr.equals("EMU"))
	  {
	   emuFlag = true;
	   measureName = objectName + "_"+ inputLine;
	    depFlag  = false;
	   continue;
	  }
	    if(emuFlag)
    {
	 // Good, attention or normal give 1, failed or bad give 0 and other values give 2.
	 if(upr.startsWith("OPERATIONALSTATE "))
  {
   String tm = getRHS(upr);
    if(tm.equals("GOOD") || tm.equals("ATTENTION") || tm.equals("NORMAL") )
	{
    poS1 =1;
     }	else if (tm.equals("FAILED") || tm.equals("BAD"))
		{poS1 =0;
		}
		else poS1 =2;
	
  continue;
  }
  // NO gives 0 and YES gives 1; any other value leaves -5, unlike the operational state, which
  // uses 2.
  if(upr.startsWith("FAILUREPREDICTED "))
  {
   String tm = getRHS(upr);
    if(tm.equals("NO"))
	{
    poS2 =0;
	
     }	
	 else if (tm.equals("YES")) 
	  poS2 =1;

		else poS2 = -5;
	
  continue;
  }
	// the FIRMWARE line closes the EMU block
	if(upr.startsWith("FIRMWARE "))
	{
   
	 ArrayList mst = new ArrayList();
         mst.add(new Double(poS1));
         mst.add(new Double(poS2));
       
		if(hpCntlr.debug) System.out.println("[HpEvaEncEmuTest] ==> "+measureName+" ==> " + mst);
         addNewMeasure(measureName, mst);
        	 poS1 = -5;
	 poS2 = -5;
		 emuFlag = false;
		 objectNameFlag = false;


	}
	 
  
	}
	  }


 }	//for
			if(depFlag)
			{
			ArrayList mst = new ArrayList();
         mst.add(new Double(-5));
         mst.add(new Double(-5));
        addNewMeasure(mst);

			}
		
  
	
}
/**
 * Returns the second colon-separated token, trimmed, or "" when the line has none.
 */
private String getRHS(String line)
{
  try
  {
  StringTokenizer st = new StringTokenizer(line,":");
  st.nextToken();
  return st.nextToken().trim();
  }catch(Exception ee){}
 return "";
 


}

	public static void main(String[] args)
	{

		HpEvaEncEmuTest tpmt = new HpEvaEncEmuTest(args);
		Hashtable params = new Hashtable();
		tpmt.computeMeasures(params);
	}
}
