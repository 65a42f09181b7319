/*
 * Reports the description and roles of each group defined under tomcat-users in the data loaded by
 * the inherited computeValues. Each row is named after the group key with its tomcat-users> prefix
 * removed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class TomcatGroups_cf extends TomcatUsersBase {

	public TomcatGroups_cf(String[] args) {

		super(args);
		setMeasureCount(3);
		setConfigInfoTestFlag(true);
	}

	public void computeMeasures(Hashtable params) {

		if (!computeValues())
			return;


		String[] finders = {"description", "roles"};

		Hashtable response = EgXmlConfig.getConfigList(data, "tomcat-users>group", finders);

		Enumeration keys = response.keys();

		String key = "";

		String name = "";

		while (keys.hasMoreElements()) {
			key = (String) keys.nextElement();
			ArrayList values = (ArrayList) response.get(key);

			if(values != null)
			{
				// A "-" placeholder, matched case-insensitively, is shown as "None" for the
				// description and "No Roles " for the roles.
				if(((String)values.get(0)).equalsIgnoreCase("-"))
					values.set(0,"None");

				if(((String)values.get(1)).equalsIgnoreCase("-"))
					values.set(1,"No Roles ");
			}
			String tagName = "tomcat-users>";
			int index = key.indexOf(tagName);
			// Everything after the first occurrence of tomcat-users> becomes the measure name, so
			// a key tomcat-users>admins gives admins.
			name = key.substring(index + tagName.length());

			addNewMeasure(name, values);
		}

	}

	/**
	 * Main method to spawn local instance of the test.
	 * @param args command line args
	 */

	public static void main(String args[]) {

		Hashtable measures = new Hashtable();

	    TomcatGroups_cf ftest = new TomcatGroups_cf(args);

	    ftest.computeMeasures(measures);
	}
}
