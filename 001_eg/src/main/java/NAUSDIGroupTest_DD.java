/*
 * Uploads the detail lines that NAUSDIGroupTest collected, with one handler for each findings
 * list. Every handler follows the same path: it casts the passed test object and reads one of its
 * public lists. If the list is null or empty, the handler returns without uploading; otherwise it
 * adds each string with addLine and sends them with uploadResults. A handler sees only what
 * computeMeasures added since the last freeTest, so it has to run after a measurement cycle and
 * before the lists are replaced. Any exception, including a failed cast, is caught and written to
 * the error file rather than thrown.
 */
import java.util.ArrayList;

public class NAUSDIGroupTest_DD extends EgTest_DD {
	

	/**
	 * Holds only the result of the latest upload; each handler overwrites it.
	 */
	boolean uploadStatus = false;
	
 	/**
 	 * Reassigned from the _system argument on every handler call, so no handler depends on a value
 	 * left by an earlier call.
 	 */
 	private NAUSDIGroupTest system = null;
    
	public NAUSDIGroupTest_DD(String testName) {
        	super(testName);
    	}

    // Netapp DD handlers	
	public void Cf_mode_mismatch_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		// Throws ClassCastException when _system is not a NAUSDIGroupTest; the catch below logs
		// it.
		system = (NAUSDIGroupTest)_system;
		// Lines hold local and partner cfmode, at most one per computeMeasures call.
		list = system.mismatchlist;
		// An empty list means this measure has no detail, so nothing is uploaded.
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
		// Runs only after every line has been added, and sends them under the caller's measure
		// identity; targetHost is not passed on.
		uploadStatus = uploadResults(methodName, measureName, reportingName,portNo, siteName,info, msmtHost, msmtTime, state);
		if(uploadStatus == true)
			return;
		} 
		catch(Exception e) {
		// Failures are logged and swallowed, so the caller gets no signal beyond this log entry.
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}

	public void OS_type_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDIGroupTest)_system;
		// Lines hold the igroup name and OS type.
		list = system.osddlist;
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
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}

	public void Use_partner_setting_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDIGroupTest)_system;
		// Lines hold the igroup name and use-partner flag.
		list = system.partddlist;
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
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}
	
	public void Use_partner_OS_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDIGroupTest)_system;
		// Lines hold the igroup name, OS type and use-partner flag.
		list = system.partOSddlist;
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
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}

	public void Alua_setting_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDIGroupTest)_system;
		// Lines hold the igroup name, local ALUA flag and partner ALUA flag.
		list = system.aluaddlist;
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
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}
	
	public void VSA_setting_dd(String methodName, String measureName, String targetHost, String reportingName, String portNo, String siteName,String info, String msmtHost, String msmtTime, String state, EgTest _system) {
		ArrayList  list = null;
		ArrayList _list = null;
		String	_Line = null;
	
	    try { 
		system = (NAUSDIGroupTest)_system;
		// Lines hold the igroup name, OS type and VSA flag.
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
		logToErrorFile("[NAUSDIGroupTest_DD].OperStatus_dd()", "Exception while uploading " + e.toString());
		}
	}
    
}
