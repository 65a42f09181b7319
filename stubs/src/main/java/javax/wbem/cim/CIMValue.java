// Stand-in for javax.wbem.cim.CIMValue of the WBEM Services client API: a property value read from
// CIM-XML. Scalars are String, Boolean, Byte/Short/Integer/Long (sint), Short/Integer/Long (uint8..32),
// UnsignedInt64 (uint64), Float/Double (real) or CIMObjectPath (reference); arrays are a Vector of those.
// toString() gives the MOF form (strings in double quotes, arrays in braces).
package javax.wbem.cim;

import java.util.Vector;

public class CIMValue {

	private final Object value;

	public CIMValue(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public boolean isNull() {
		return value == null;
	}

	public boolean isArray() {
		return value instanceof Vector;
	}

	private static String mof(Object o) {
		if (o == null)
			return "null";
		if (o instanceof String)
			return "\"" + o + "\"";
		return o.toString();
	}

	public String toString() {
		if (value == null)
			return "";
		if (value instanceof Vector) {
			StringBuffer sb = new StringBuffer("{");
			Vector v = (Vector) value;
			for (int i = 0; i < v.size(); i++) {
				if (i > 0)
					sb.append(",");
				sb.append(mof(v.get(i)));
			}
			return sb.append("}").toString();
		}
		return mof(value);
	}

	public boolean equals(Object o) {
		return o instanceof CIMValue && String.valueOf(((CIMValue) o).value).equals(String.valueOf(value));
	}

	public int hashCode() {
		return String.valueOf(value).hashCode();
	}
}
