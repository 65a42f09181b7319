/*
 * Reports three status codes per enclosure bus from the helper's shelf data, read as "key : value"
 * lines. An OBJECTNAME line sets the current object name. Each NAME line reports the previous
 * measure and starts a new one, and the status lines in between fill the three values. The values
 * reset to -5 after each report, so a missing status line shows as -5, and the last measure is
 * reported after the loop.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaEncComBusTest	extends GenericTest
{
  EgHpEvaSanHelper hpCntlr=null;
	public HpEvaEncComBusTest(String[] args)
	{
		super(args);
	   hpCntlr = new EgHpEvaSanHelper(args);
		setMeasureCount(3);
	}

public void computeMeasures(Hashtable inputHashtable) 
{
 hpCntlr.setData();
  ArrayList mlist = hpCntlr.getDShelfData();
  // each NAME line starts a new measure; the previous one is reported first

  if(mlist == null || mlist.size() < 1)
  {
   logToErrorFile("Error", "HpEvaEncComBusTest.computeMeasures", "Controller Status data not available");
  return ;
  }
   String objectName = "";
   String measureName = "";
   String inputLine = "";
 String upr = "";
	 double poS1 = -5;
	 double poS2 = -5;
	 double poS3 = -5;
    for(int i=0;i<mlist.size();i++)
 {
   inputLine =(String)mlist.get(i);
   if(inputLine == null || inputLine.trim().length() == 0)  continue;
   upr = inputLine.toUpperCase().trim();

   if(upr.startsWith("OBJECTNAME"))
   {
   String tmd = getRHS(upr);
   // Keeps the part from the last "DISK" onward, found in the upper-cased copy but cut from the
   // original-case text, so "x/Disk Shelf 2" gives "Disk Shelf 2".
   objectName =(getRHS(inputLine)).substring(tmd.lastIndexOf("DISK"),tmd.length()).trim();
   continue;
   }
   if(upr.startsWith("NAME"))
   {
    if(measureName !=null && measureName.length() >0)
	{
	ArrayList mst = new ArrayList();
         mst.add(new Double(poS1));
         mst.add(new Double(poS2));
        mst.add(new Double(poS3));
		System.out.println("[HpEvaEncComBusTest] inside==> "+measureName+" ==> " + mst);
		if(hpCntlr.debug) System.out.println("[HpEvaEncComBusTest] ==> "+measureName+" ==> " + mst);
         addNewMeasure(measureName, mst);
				 poS1 = -5;
	 poS2 = -5;
	 poS3 = -5;
	}
	 // The name is the object name plus the upper-cased value, for example "Disk Shelf 2_BUS A".
	 measureName =objectName+ "_"+getRHS(upr);
	 continue;
   }
  // The trailing space keeps longer keys with this prefix out. Good, attention or normal give 1,
  // failed or bad give 0 and anything else gives 2.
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
   // NO gives 0, YES gives 1 and anything else gives 2.
   if(upr.startsWith("FAILPREDICTION"))
  {
   String tm = getRHS(upr);
    if(tm.equals("NO"))
	{
    poS2 =0;
	
     }	
	 else if (tm.equals("YES")) 
	  {
		 poS2 =1;
	
	  }
	else poS2 =2;
	
  continue;
  }
     // ENABLED gives 1, DISABLED gives 0 and anything else gives 2.
     if(upr.startsWith("STATE"))
  {
    String tm = getRHS(upr);
    if(tm.equals("ENABLED"))
	{
    poS3 =1;
	
     }else if (tm.equals("DISABLED"))
	{
    poS3 =0;
	
     }else poS3 =2;
    
  continue;
  }

 }	//for
		
     if(measureName !=null && measureName.length() >0)
      {
        ArrayList mst = new ArrayList();
         mst.add(new Double(poS1));
         mst.add(new Double(poS2));
         mst.add(new Double(poS3));
      if(hpCntlr.debug) System.out.println("[HpEvaEncComBusTest] ==> "+measureName+" ==> " + mst);
         addNewMeasure(measureName, mst);
        
      }
  
	
}
/**
 * Returns the second colon-separated token, trimmed, so "STATE : ENABLED" gives "ENABLED"; a line
 * without a second token gives "NONE".
 */
private String getRHS(String line)
{
  try
  {
  StringTokenizer st = new StringTokenizer(line,":");
  st.nextToken();
  return st.nextToken().trim();
  }catch(Exception ee){}
 return "NONE";
 


}

	public static void main(String[] args)
	{

		HpEvaEncComBusTest tpmt = new HpEvaEncComBusTest(args);
		Hashtable params = new Hashtable();
		tpmt.computeMeasures(params);
	}
}
