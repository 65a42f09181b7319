/*
 * Reports the state of each controller power source by walking the helper's controller listing as
 * a small line-driven state machine. A CONTROLLERNAME line sets the current controller and a
 * SOURCE line arms the parser. The next TYPE line builds the measure name, and the following STATE
 * line adds one measure and disarms the parser.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class HpEvaPSStsTest extends GenericTest
{
	EgHpEvaSanHelper hpCntlr=null;
	
	public HpEvaPSStsTest(String[] args)
	{
		super(args);	
		hpCntlr=new EgHpEvaSanHelper(args);
		setMeasureCount(1);
	}	

	public void computeMeasures(Hashtable params)
	{
		boolean add = true;
		hpCntlr.setData();
		
		ArrayList alCntlrData = hpCntlr.getControllerData();
		if(alCntlrData==null || alCntlrData.size()<1)
		{
			logToErrorFile("Error","HpEvaPSStsTest.computeMeasures","Controller Status data not available");
			return;
		}
			
		
		
		String cntlrname="";
		String pstype="";
		double ssource = 0;
		int scount =0;
		boolean srcflag = false;
		boolean cntlrflag;
		for(int i=0;i<alCntlrData.size();i++)
		{
			String line = (String)alCntlrData.get(i);
			
			if(line==null || line.trim().length()==0)
				continue;
			
			String temp = line.toUpperCase().trim();
			if(temp.startsWith("CONTROLLERNAME "))
			{
				cntlrflag = true;
				cntlrname = getRHS(line);
								
			}
			else if(temp.startsWith("SOURCE"))
			{
				srcflag = true;
			}
			else if(srcflag==true && temp.startsWith("TYPE "))
			{
				// The type keeps its original case, so controller A with type ac gives A_ac.
				pstype = cntlrname+"_"+getRHS(line);
				add = true;
			}
			else if(srcflag==true && temp.startsWith("STATE "))
			{
				String sstatus = getRHS(temp);		
				// State text comes from the upper-cased line: GOOD or NORMAL gives 1, BAD or
				// ABNORMAL gives 0, any other text gives 2.
				if(sstatus.equals("GOOD") || sstatus.equals("NORMAL"))
				{
					ssource = 1;
				}
				else if(sstatus.equals("BAD") || sstatus.equals("ABNORMAL"))
					ssource = 0;
				else
					ssource = 2;
					
				ArrayList ssalist = new ArrayList();
		 		ssalist.add(new Double(ssource));
		 		if(hpCntlr.debug)
		 			System.out.println("[HpEvaPSStsTest] ==> "+pstype+" ==> "+ssalist);
		 		addNewMeasure(pstype,ssalist);
		 		srcflag = false;
		 		ssource = 0;
		 		
			}
			else if(temp.startsWith("POWERSOURCES"))
				cntlrflag = false;
		}
		
		// add is only ever set to true, so this unnamed -5 measure follows the named ones on every
		// run that passes the data check.
		if(add)
		{
			ArrayList tmplist = new ArrayList();		
			tmplist.add(new Double(-5));
			addNewMeasure(tmplist);
		}
			
	}
	
	/**
	 * Returns the trimmed text between the first and second colon, e.g. "State : good" gives good,
	 * or an empty string when there is no second token.
	 */
	private String getRHS(String val)
	{
		try
		{
			StringTokenizer st = new StringTokenizer(val,":");
			String _pos = st.nextToken();
			String name = st.nextToken().trim();
			return name;
		}
		catch(Exception e)
		{
			return "";
		}
	}
	
	public static void main(String args[])
	{
		HpEvaPSStsTest sg = new HpEvaPSStsTest(args);
		Hashtable ht = new Hashtable();
		sg.computeMeasures(ht);
	}
}
