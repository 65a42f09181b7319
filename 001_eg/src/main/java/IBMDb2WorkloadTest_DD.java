/*
 * Uploads detail lines from five lists that an IBMDb2WorkloadTest holds. Each public method casts
 * the given test to IBMDb2WorkloadTest, reads one list field (usrCpuTime, sysCpuTime, elapsedTime,
 * directReads or directWrites), adds each element as a line through addLine, then calls
 * uploadResults with the measurement details. The test must have filled its list before the call;
 * a null or empty list ends the method without an upload.
 */
import java.util.ArrayList;

public class IBMDb2WorkloadTest_DD extends EgTest_DD
{
	/**
	 * Holds the result of the most recent uploadResults call made by any of the five methods.
	 */
	boolean uploadStatus = false;
    public IBMDb2WorkloadTest_DD(String testName)
    {
		super(testName);
        System.out.println("IBMDb2WorkloadTest_DD started");
        
    }


    /**
     * Uploads the usrCpuTime list. Every element must be a String or the cast throws; that, or a
     * test of another class, is caught and printed, and no upload follows.
     */
    public void Top_most_usr_cpu_dd
    (
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test
    )
    {
			try
			{
			ArrayList arrCell = ((IBMDb2WorkloadTest) test).usrCpuTime;   
			if (arrCell == null || arrCell.size() < 1)
			return ;

			for(int r = 0; r< arrCell.size(); r++)
			{				
				super.addLine((String)arrCell.get(r));
			}				
			// Called after every line is added; uploadResults gets all parameters except
			// targetHost and test, in their declared order.
			uploadStatus = uploadResults
			(
				 methodName,
				 measureName,
				 reportingName,
				 portNo,
				 siteName,
				 info,
				 msmtHost,
				 msmtTime,
				 state
			 );
			// Nothing follows this check, so both outcomes end the method here.
			if(uploadStatus)
			{
			return;
			}

		}
		catch(Exception e)
		{
		System.out.println("Exception in IBMDb2WorkloadTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
		}
	}
	/**
	 * Same steps as Top_most_usr_cpu_dd, reading sysCpuTime.
	 */
	public void Top_most_sys_cpu_dd
    (
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test
    )
    {
			try
			{
			ArrayList arrCell = ((IBMDb2WorkloadTest) test).sysCpuTime;   
			if (arrCell == null || arrCell.size() < 1)
			return ;

			for(int r = 0; r< arrCell.size(); r++)
			{				
				super.addLine((String)arrCell.get(r));
			}				
			uploadStatus = uploadResults
			(
				 methodName,
				 measureName,
				 reportingName,
				 portNo,
				 siteName,
				 info,
				 msmtHost,
				 msmtTime,
				 state
			 );
			if(uploadStatus)
			{
			
			return;
			}

		}
		catch(Exception e)
		{
		System.out.println("Exception in IBMDb2WorkloadTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
		}
	}	
	/**
	 * Same steps as Top_most_usr_cpu_dd, reading elapsedTime.
	 */
	public void Top_most_elapsed_dd
    (
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test
    )
    {
			try
			{
			ArrayList arrCell = ((IBMDb2WorkloadTest) test).elapsedTime;   
			if (arrCell == null || arrCell.size() < 1)
			return ;

			for(int r = 0; r< arrCell.size(); r++)
			{				
				super.addLine((String)arrCell.get(r));
			}				
			uploadStatus = uploadResults
			(
				 methodName,
				 measureName,
				 reportingName,
				 portNo,
				 siteName,
				 info,
				 msmtHost,
				 msmtTime,
				 state
			 );
			if(uploadStatus)
			{
			
			return;
			}

		}
		catch(Exception e)
		{
		System.out.println("Exception in IBMDb2WorkloadTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
		}
	}
	/**
	 * Same steps as Top_most_usr_cpu_dd, reading directReads.
	 */
	public void Top_most_phy_read_dd
    (
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test
    )
    {
			try
			{
			ArrayList arrCell = ((IBMDb2WorkloadTest) test).directReads;   
			if (arrCell == null || arrCell.size() < 1)
			return ;

			for(int r = 0; r< arrCell.size(); r++)
			{				
				super.addLine((String)arrCell.get(r));
			}				
			uploadStatus = uploadResults
			(
				 methodName,
				 measureName,
				 reportingName,
				 portNo,
				 siteName,
				 info,
				 msmtHost,
				 msmtTime,
				 state
			 );
			if(uploadStatus)
			{
			
			return;
			}

		}
		catch(Exception e)
		{
		System.out.println("Exception in IBMDb2WorkloadTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
		}
	}		
	/**
	 * Same steps as Top_most_usr_cpu_dd, reading directWrites.
	 */
	public void Top_most_phy_write_dd
    (
        String methodName,
        String measureName,
        String targetHost,
        String reportingName,
        String portNo,
        String siteName,
        String info,
        String msmtHost,
        String msmtTime,
        String state,
        EgTest test
    )
    {
			try
			{
			ArrayList arrCell = ((IBMDb2WorkloadTest) test).directWrites;   
			if (arrCell == null || arrCell.size() < 1)
			return ;

			for(int r = 0; r< arrCell.size(); r++)
			{				
				super.addLine((String)arrCell.get(r));
			}				
			uploadStatus = uploadResults
			(
				 methodName,
				 measureName,
				 reportingName,
				 portNo,
				 siteName,
				 info,
				 msmtHost,
				 msmtTime,
				 state
			 );
			if(uploadStatus)
			{
			
			return;
			}

		}
		catch(Exception e)
		{
		System.out.println("Exception in IBMDb2WorkloadTest_DD.Table_count_dd():"+e.toString());
		e.printStackTrace();
		}
	}			
}
