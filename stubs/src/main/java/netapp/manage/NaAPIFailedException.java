// Stand-in for netapp.manage.NaAPIFailedException of the NetApp Manageability SDK: thrown when the filer
// answers an ONTAPI call with <results status="failed" errno=".." reason="..">.
package netapp.manage;

public class NaAPIFailedException extends NaException {

	private final int errno;
	private final String reason;

	public NaAPIFailedException(int errno, String reason) {
		super(reason);
		this.errno = errno;
		this.reason = reason;
	}

	public int getErrno() {
		return errno;
	}

	public String getReason() {
		return reason;
	}

	public String toString() {
		return "netapp.manage.NaAPIFailedException: " + reason + " (errno=" + errno + ")";
	}
}
