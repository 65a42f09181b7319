// Stand-in for javax.wbem.cim.CIMObjectPath of the WBEM Services client API: a class name, with the
// namespace and the key properties that name one instance (CIM-XML INSTANCENAME / INSTANCEPATH).
package javax.wbem.cim;

import java.util.Vector;

/**
 * equals and hashCode compare the toString form without regard to case, so two paths match only
 * when host, namespace, class name and keys, in the same order, agree.
 */
public class CIMObjectPath {

	private String objectName;
	private String nameSpace;
	private String host;
	private Vector keys = new Vector();

	public CIMObjectPath() {
	}

	public CIMObjectPath(String objectName) {
		this.objectName = objectName;
	}

	public CIMObjectPath(String objectName, String nameSpace) {
		this.objectName = objectName;
		this.nameSpace = nameSpace;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/** Vector of CIMProperty, one per key. */
	public Vector getKeys() {
		return keys;
	}

	public void setKeys(Vector keys) {
		this.keys = keys == null ? new Vector() : keys;
	}

	public void addKey(String name, CIMValue value) {
		keys.add(new CIMProperty(name, value != null && value.getValue() instanceof CIMObjectPath ? "reference"
			: "string", value));
	}

	public CIMValue getKeyValue(String name) {
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty p = (CIMProperty) keys.get(i);
			if (p.getName().equalsIgnoreCase(name))
				return p.getValue();
		}
		return null;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (host != null && host.length() > 0)
			sb.append("//").append(host).append("/");
		if (nameSpace != null && nameSpace.length() > 0)
			sb.append(nameSpace).append(":");
		sb.append(objectName);
		for (int i = 0; i < keys.size(); i++) {
			CIMProperty p = (CIMProperty) keys.get(i);
			sb.append(i == 0 ? "." : ",").append(p.getName()).append("=");
			sb.append(p.getValue() == null ? "null" : p.getValue().toString());
		}
		return sb.toString();
	}

	public boolean equals(Object o) {
		return o instanceof CIMObjectPath && o.toString().equalsIgnoreCase(toString());
	}

	public int hashCode() {
		return toString().toLowerCase().hashCode();
	}
}
