// Stand-in for javax.wbem.cim.CIMProperty of the WBEM Services client API: a named, typed property of
// a CIM instance (from a CIM-XML PROPERTY, PROPERTY.ARRAY or PROPERTY.REFERENCE element).
package javax.wbem.cim;

public class CIMProperty {

	private final String name;
	private final String type;
	private final CIMValue value;

	public CIMProperty(String name, String type, CIMValue value) {
		this.name = name;
		this.type = type;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The CIM type name (string, uint16, uint64, boolean, datetime, reference ...), "[]" added for arrays. */
	public String getType() {
		return type;
	}

	/** null when the property has no value. */
	public CIMValue getValue() {
		return value;
	}

	public String toString() {
		return type + " " + name + " = " + (value == null ? "null" : value.toString()) + ";";
	}
}
