// Stands in for lotus.domino.NotesException (IBM/HCL Domino Java API, not served by a registry): an
// error with the Domino error number (id) and its text, as public fields.
package lotus.domino;

public class NotesException extends Exception
{
	public int id;
	public String text;

	public NotesException()
	{
	}

	public NotesException(int id, String text)
	{
		super(text);
		this.id = id;
		this.text = text;
	}

	public NotesException(int id, String text, Throwable cause)
	{
		this(id, text);
		initCause(cause);
	}

	public String toString()
	{
		return "NotesException: " + text;
	}
}
