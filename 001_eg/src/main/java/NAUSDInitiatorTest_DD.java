/*
 * Uploads the detail lines that NAUSDInitiatorTest gathered, with one handler for each findings
 * list, following the same pattern as NAUSDIGroupTest_DD. Each handler casts the passed test
 * object and returns without uploading when its list is null or empty. Otherwise it adds every
 * string with addLine and then makes one uploadResults call. Handlers read the test's lists as
 * they stand at call time, so they have to run after computeMeasures and before freeTest.
 * Exceptions, including a wrong test type, are logged to the error file and not thrown.
 */
import java.util.ArrayList;

public class NAUSDInitiatorTest_DD extends EgTest_DD {
	

	/**
	 * Holds the latest upload result; each handler overwrites it.
	 */
	boolean uploadStatus = false;
	
 	/**
 	 * Set from _system on every call, so no handler depends on a value left by an earlier call.
 	 */
 	private NAUSDInitiatorTest system = null;
    
	public NAUSDInitiatorTest_DD(String testName) {
        	super(testName);
    	}

    // Netapp DD handlers	
	public void  Alua_Setting_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		// A _system of any other class throws here, and the catch below handles it.
		system = (NAUSDInitiatorTest)_system;
		// Lines hold the initiator, igroup and ALUA flag.
		list = system.aluaddlist;
		if((list == null) || (list.size() == 0))
			return ;
		// Every element of the list is a string detail line.
		_list = list;
		if(_list != null)
		{
			for(int i=0;i<_list.size();i++)
			{
				_Line = (String) _list.get(i);
				addLine(_Line);
			}
		}
		// The upload runs only after every line has been added, and only when the list had lines.
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		// The caller gets no signal of failure beyond this log entry.
		logToErrorFile("[NAUSDInitiatorTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}

	public void OS_type_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDInitiatorTest)_system;
		// Lines hold the initiator, both igroup names and both OS types.
		list = system.OSddlist;
		if((list == null) || (list.size() == 0))
			return ;
		_list = list;
		if(_list != null)
		{
			for(int i=0;i<_list.size();i++)
			{
				_Line = (String) _list.get(i);
				addLine(_Line);
			}
		}
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		logToErrorFile("[NAUSDInitiatorTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}
	
	public void VSA_settings_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDInitiatorTest)_system;
		// Lines hold the initiator, both igroup names and both VSA flags.
		list = system.vsaddlist;
		if((list == null) || (list.size() == 0))
			return ;
		_list = list;
		if(_list != null)
		{
			for(int i=0;i<_list.size();i++)
			{
				_Line = (String) _list.get(i);
				addLine(_Line);
			}
		}
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		logToErrorFile("[NAUSDInitiatorTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}


	public void Partner_os_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDInitiatorTest)_system;
		// Lines hold the initiator, local OS type and partner OS type; a cycle whose single-image
		// query failed adds nothing to this list.
		list = system.conflictlist;
		if((list == null) || (list.size() == 0))
			return ;
		_list = list;
		if(_list != null)
		{
			for(int i=0;i<_list.size();i++)
			{
				_Line = (String) _list.get(i);
				addLine(_Line);
			}
		}
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		logToErrorFile("[NAUSDInitiatorTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}
	public void Lun_mapping_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDInitiatorTest)_system;
		// Lines hold the initiator and lun-id.
		list = system.lunddlist;
		if((list == null) || (list.size() == 0))
			return ;
		_list = list;
		if(_list != null)
		{
			for(int i=0;i<_list.size();i++)
			{
				_Line = (String) _list.get(i);
				addLine(_Line);
			}
		}
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		// As in the other handlers, the exception is logged and not rethrown.
		logToErrorFile("[NAUSDInitiatorTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}	
}
