// Stands in for lotus.domino.Session (IBM/HCL Domino Java API, not served by a registry): the members
// the agent calls on a Domino session.
package lotus.domino;

public interface Session
{
	/** True when the session runs on (is connected to) a Domino server. */
	boolean isOnServer() throws NotesException;

	/** Releases the session's server resources. */
	void recycle() throws NotesException;
}
