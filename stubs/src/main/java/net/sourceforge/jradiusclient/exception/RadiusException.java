// Stands in for net.sourceforge.jradiusclient.exception.RadiusException (JRadius client library, not
// served by a registry): a failed RADIUS exchange.
package net.sourceforge.jradiusclient.exception;

public class RadiusException extends Exception
{
	public RadiusException(String message)
	{
		super(message);
	}

	public RadiusException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
