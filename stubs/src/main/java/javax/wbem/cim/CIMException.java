// Stand-in for javax.wbem.cim.CIMException of the WBEM Services client API (no registry serves it):
// a CIM error; its ID is the DMTF error name (CIM_ERR_...), taken from the CODE of a CIM-XML <ERROR>.
package javax.wbem.cim;

public class CIMException extends Exception {

	public static final String CIM_ERR_FAILED = "CIM_ERR_FAILED";
	public static final String CIM_ERR_ACCESS_DENIED = "CIM_ERR_ACCESS_DENIED";

	private static final String[] NAMES = { null, "CIM_ERR_FAILED", "CIM_ERR_ACCESS_DENIED",
		"CIM_ERR_INVALID_NAMESPACE", "CIM_ERR_INVALID_PARAMETER", "CIM_ERR_INVALID_CLASS", "CIM_ERR_NOT_FOUND",
		"CIM_ERR_NOT_SUPPORTED", "CIM_ERR_CLASS_HAS_CHILDREN", "CIM_ERR_CLASS_HAS_INSTANCES",
		"CIM_ERR_INVALID_SUPERCLASS", "CIM_ERR_ALREADY_EXISTS", "CIM_ERR_NO_SUCH_PROPERTY", "CIM_ERR_TYPE_MISMATCH",
		"CIM_ERR_QUERY_LANGUAGE_NOT_SUPPORTED", "CIM_ERR_INVALID_QUERY", "CIM_ERR_METHOD_NOT_AVAILABLE",
		"CIM_ERR_METHOD_NOT_FOUND" };

	private final String id;
	private final String description;

	public CIMException(String id) {
		this(id, null);
	}

	public CIMException(String id, String description) {
		super(description == null ? id : id + ": " + description);
		this.id = id;
		this.description = description;
	}

	/** The error of a CIM-XML ERROR element with the given CODE. */
	public static CIMException fromCode(int code, String description) {
		String name = code > 0 && code < NAMES.length ? NAMES[code] : CIM_ERR_FAILED;
		return new CIMException(name, description);
	}

	public String getID() {
		return id;
	}

	public String getDescription() {
		return description;
	}
}
