// Stand-in for netapp.manage.NaProtocolException of the NetApp Manageability SDK: thrown when the filer's
// answer is not a valid ONTAPI reply (bad HTTP status, malformed XML, no <results>).
package netapp.manage;

public class NaProtocolException extends NaException {

	public NaProtocolException(String message) {
		super(message);
	}

	public NaProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
