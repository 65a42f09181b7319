// Stand-in for javax.wbem.cim.CIMInstance of the WBEM Services client API: one instance read from a
// CIM-XML INSTANCE element, with its object path (from INSTANCENAME / INSTANCEPATH).
package javax.wbem.cim;

import java.util.Vector;

public class CIMInstance {

	private String className;
	private Vector properties = new Vector();
	private CIMObjectPath objectPath;

	public CIMInstance(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	/** Vector of CIMProperty. */
	public Vector getProperties() {
		return properties;
	}

	public void addProperty(CIMProperty p) {
		properties.add(p);
	}

	/** The named property (CIM names ignore case), or null when the instance has none. */
	public CIMProperty getProperty(String name) {
		for (int i = 0; i < properties.size(); i++) {
			CIMProperty p = (CIMProperty) properties.get(i);
			if (p.getName().equalsIgnoreCase(name))
				return p;
		}
		return null;
	}

	public CIMObjectPath getObjectPath() {
		return objectPath;
	}

	public void setObjectPath(CIMObjectPath objectPath) {
		this.objectPath = objectPath;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("instance of ").append(className).append(" {");
		for (int i = 0; i < properties.size(); i++)
			sb.append(" ").append(properties.get(i));
		return sb.append(" };").toString();
	}
}
