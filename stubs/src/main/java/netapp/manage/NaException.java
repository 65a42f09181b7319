// Stand-in for netapp.manage.NaException of the NetApp Manageability SDK (ONTAPI client), not served by
// any registry: the common base of the SDK's exceptions.
package netapp.manage;

public class NaException extends Exception {

	public NaException(String message) {
		super(message);
	}

	public NaException(String message, Throwable cause) {
		super(message, cause);
	}
}
