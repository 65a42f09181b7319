/*
 * Adds no fields or methods of its own. Each of its seven constructors passes its arguments
 * unchanged to the superclass constructor with the same parameter list, so all behaviour comes
 * from com.eg.ConnectionThread.
 */
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Lets the default-package classes use com.eg.ConnectionThread under its short name.
 */
public class ConnectionThread extends com.eg.ConnectionThread
{
	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream) {
		super(con, isObjectOutputStream);
	}

	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String caller) {
		super(con, isObjectOutputStream, caller);
	}

	/**
	 * Passing a bare null as the fourth argument does not compile, because this overload and the
	 * Vector one both match and neither is more specific.
	 */
	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String param, ArrayList list) {
		super(con, isObjectOutputStream, param, list);
	}

	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String param, ArrayList list, boolean sendEncryptedText) {
		super(con, isObjectOutputStream, param, list, sendEncryptedText);
	}

	/**
	 * A bare null fifth argument is ambiguous between this Object[] overload and the String caller
	 * overload, so cast it.
	 */
	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String param, ArrayList list, Object[] objectList) {
		super(con, isObjectOutputStream, param, list, objectList);
	}

	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String param, Vector vector) {
		super(con, isObjectOutputStream, param, vector);
	}

	public ConnectionThread(HttpURLConnection con, boolean isObjectOutputStream, String param, ArrayList list, String caller) {
		super(con, isObjectOutputStream, param, list, caller);
	}
}
