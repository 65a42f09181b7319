/*
 * Reports how much each checkpoint statistic grew on each RAC instance between successive runs.
 * computeMeasures reads every gv$sysstat row whose name contains checkpoint and stores each value
 * in measureHash under instance label and name. It then compares each value with the same key in
 * preHash from the previous run and reports the growth through addNewMeasure, with the key as the
 * info string. Last, it copies measureHash into preHash for the next call.
 */
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class OraRacChkPntTest extends GenericTest
{
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private boolean service = true;
	private String serviceName="";
	Connection conn=null;
    Statement stmt =null;
    ResultSet rset = null;
	ArrayList measureList=null;
	/**
	 * Keyed by instance label and statistic name joined by an underscore, such as DB01 followed by
	 * _ and the name; each value is a one-element list holding the current reading.
	 */
	Hashtable measureHash=null;
	/**
	 * Readings from the last completed run; it is created empty here, so the first run has no
	 * baseline.
	 */
	Hashtable preHash=null;

	public OraRacChkPntTest(String[] params ) 
	{

		super( params );
		setMeasureCount( 1 );
		isDynamicInfoTest = true;
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
	    if(userName == null)
                 userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
        // Only true or yes turn debug on; null sets it false, and any other value leaves debug
        // unchanged.
        String d_dflag = getValueForParam("debug");
        if (d_dflag==null)
         debug = false;
        if(d_dflag!=null && (d_dflag.equalsIgnoreCase("true") || d_dflag.equalsIgnoreCase("yes")))
         debug   = true;

	    preHash = new Hashtable();
	    
		// sid is read only when orasid is absent.
		if(	(oraSid==null) )
				oraSid=getValueForParam("sid");
				
		if(	(userName==null)  || 
		 		userName.equalsIgnoreCase("NULL") || 
		 		userName.equalsIgnoreCase("none") ||
		 		(userName.length() == 0)){
			userName = "";
		}
		if(	(oraSid==null)  || 
		 		oraSid.equalsIgnoreCase("NULL") || 
		 		oraSid.equalsIgnoreCase("none") ||
		 		(oraSid.length() == 0)){
			oraSid = "";
		}
		if( 	(userPasswd == null) ||
		 		userPasswd.equalsIgnoreCase("NULL") ||
		 		userPasswd.equalsIgnoreCase("none") ||
		 		(userPasswd.length() == 0)){
			userPasswd = "";
		}
		if(   (serviceName==null) ||
		 		serviceName.equalsIgnoreCase("NULL") ||
		 		serviceName.equalsIgnoreCase("none") ||
		 		(serviceName.length() == 0)){
			service = false;
      	}
	}

	/*
	* Here 'measureList' is a ArrayList which will contain 'measures' data for a TagName
	* This has to be updated by adding "newMeasure" into the 'measureList'
	*/
	public void computeMeasures( Hashtable params ) 
	{
		// Column 1 is DB0 followed by inst_id, so instance 1 gives DB01.
		StringBuffer str = new StringBuffer("select 'DB0'||inst_id, name, value");

		str.append(" from gv$sysstat a where name like '%checkpoint%' order by 1, 2, 3");					

		String query	= 		str.toString();


		if(debug)
	 		System.out.println("OraRacChkPntTest.............."+query);
	 	
		try 
		{
		    measureHash = new Hashtable();	
		    conn	=	ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid,service, serviceName,userName, userPasswd,debug);
		    if(conn == null )
		    {
		    	System.out.println("Connection is null ");
		    	return;
			}

			stmt	=	conn.createStatement();
			rset	=	stmt.executeQuery(query);
			while(rset.next() ) 
			{
				measureList=new ArrayList();
				// A null label, name or value throws here and ends the whole run in the catch,
				// leaving preHash unchanged.
				String info    = rset.getString(1).trim();
				String statsName   = rset.getString(2).trim();

				String statsValue   = rset.getString( 3 );


				String inst=info.toUpperCase()+":"+statsName.toUpperCase();

				double tempstatsV=	Double.valueOf(statsValue.trim()).doubleValue();

				measureList.add(new Double(tempstatsV));
				measureHash.put(info+"_"+statsName, measureList);
			}

			closeRS(rset);
			closeST(stmt);
			closeConn(conn);


	if(debug)
		System.out.println("[OraRacChkPntTest]==>preHash====="+preHash);

	if(debug)
		System.out.println("[OraRacChkPntTest]==>CurHash====="+measureHash);


	if((measureHash != null) && measureHash.size() > 0){
		Set s = measureHash.keySet();

		String info="";
		ArrayList preList = new ArrayList();
		ArrayList curList = new ArrayList();
		ArrayList tempList = new ArrayList();
		
		for(Iterator itr = s.iterator(); itr.hasNext();)
		{
			info = (String) itr.next();

			
			// On the first run there is no baseline, so each key reports -5, as does a key absent
			// from the baseline.
			if((preHash != null) && preHash.size() > 0 && preHash.get(info) != null){
				tempList = new ArrayList();
				curList = (ArrayList) measureHash.get(info);
				preList = (ArrayList) preHash.get(info);
				
				double curVal = ((Double) curList.get(0)).doubleValue();
				double preVal = ((Double) preList.get(0)).doubleValue();
				double diff = curVal - preVal;

				// With the test below, a falling counter and an unchanged one both report nothing,
				// since -5 and 0 both fail diff > 0: 120 then 150 reports 30, while 150 then 150
				// reports nothing.
				if (diff<0) diff=-5;
			

				if ( diff > 0 ) {
					tempList.add(new Double(diff));

					if(debug)
						System.out.println("[OraRacChkPntTest]==>info====="+info);
					if(debug)
						System.out.println("[OraRacChkPntTest]==>preVal====="+preVal);
					if(debug)
						System.out.println("[OraRacChkPntTest]==>curVal====="+curVal);
					if(debug)
						System.out.println("[OraRacChkPntTest]==>diff====="+diff);
					if(debug)
						System.out.println("[OraRacChkPntTest]==>tempList====="+tempList);

					addNewMeasure(info, tempList);					
					
				}
			} else {
				tempList = new ArrayList();
				tempList.add(new Double(-5));
				addNewMeasure(info, tempList);
			}
			
		}		
			 
	}		
	// Baseline for the next run. The clone is shallow, but each run builds new value lists, so
	// later runs never alter it. A run that fails or gets no connection never reaches this line
	// and keeps the older baseline.
	preHash = (Hashtable)measureHash.clone();
		}
	catch( Exception e ) 
	{
	    e.printStackTrace();
	    return;
		}
	finally
	{
		closeRS(rset);
		closeST(stmt);
		closeConn(conn);
	}
}

		/**
		 * These close helpers drop any close error; the finally block in computeMeasures calls
		 * them again on the shared fields.
		 */
		void closeRS(ResultSet rs)
		{
			try
			{
				if(rs!=null){rs.close();rs=null;}
			   }catch(Exception ex) { rs = null; }
				}
		void closeST(Statement stmt)
			{
			try
			{    	
				if(stmt!=null){stmt.close();stmt=null;}
			    }catch(Exception ex){stmt=null;}
				}
				
		void closeConn(Connection conn)
			{
			try
			{
				if(conn!=null){conn.close();conn=null;}
			    }catch(Exception ex){conn=null;}
			    						    					   
	}

	/**
	 * Runs one measurement from the command-line parameters; a single call has no baseline, so
	 * every key reports -5.
	 */
	public static void main(String[] argv)
	{
		OraRacChkPntTest dbTest = new OraRacChkPntTest( argv );
		dbTest.computeMeasures(new Hashtable());
	}

}
