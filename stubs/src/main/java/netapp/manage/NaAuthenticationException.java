// Stand-in for netapp.manage.NaAuthenticationException of the NetApp Manageability SDK: thrown when the
// filer refuses the credentials (HTTP 401).
package netapp.manage;

public class NaAuthenticationException extends NaException {

	public NaAuthenticationException(String message) {
		super(message);
	}
}
