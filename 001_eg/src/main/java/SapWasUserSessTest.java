/*
 * Reports five session-manager counts as their current values on every call, with no baseline kept
 * between polls. debugComputeMeasures calls storeMeasures, fetches keysList through getMeasures,
 * and runs procList on each descriptor's list. It calls addNewMeasure only when flag is true;
 * computeMeasures passes true.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SapWasUserSessTest extends SapWasGenericTest {

	private static final String LOGGED_IN_USERS ="\"/Kernel/Session Manager/Logged-In Users Count\"";
	private static final String OPENED_WEB_SESSIONS ="\"/Kernel/Session Manager/Opened Web Sessions Count\"";
	private static final String ACTIVE_WEB_SESSIONS ="\"/Kernel/Session Manager/Active Web Sessions Count\"";
	private static final String SECURITY_SESSIONS ="\"/Kernel/Session Manager/Opened Security Sessions Count\"";
	private static final String EJB_SESSIONS ="\"/Kernel/Session Manager/Opened EJB Sessions Count\"";

	ArrayList keysList;

   	public SapWasUserSessTest(String[] args)  {
		super(args);
		// measureCount is passed back unchanged, as it already stands from the superclass.
		setMeasureCount(measureCount);
		isDynamicInfoTest=true;
		if(keysList==null) {
			keysList =new ArrayList();
			keysList.add(LOGGED_IN_USERS);
			keysList.add(OPENED_WEB_SESSIONS);
			keysList.add(ACTIVE_WEB_SESSIONS);
			keysList.add(SECURITY_SESSIONS);
			keysList.add(EJB_SESSIONS);
		}

	}

	public void computeMeasures(Hashtable params) {
		debugComputeMeasures(params,true);
	}

	public void debugComputeMeasures(Hashtable params,boolean flag) {

		storeMeasures();
		Hashtable measures=getMeasures(keysList,2);
		Enumeration keys=measures.keys();
		String descriptor=null;
		while (keys.hasMoreElements()) {
			descriptor=(String)keys.nextElement();
			ArrayList measure=(ArrayList)measures.get(descriptor);
			// The list is handed to addNewMeasure and printed only after procList, so both see
			// whatever procList did to it.
			procList(measure,false);
			if (flag) {
				addNewMeasure(descriptor,measure);
			}
			printOut("Adding new measure for descriptor "+descriptor+" measures : "+measure);
		}
	}



	public static  void main(String args[])  {
			// Passing false prints the measures without storing them; params is not read.
			new SapWasUserSessTest(args).debugComputeMeasures(null,false);
	}






}
