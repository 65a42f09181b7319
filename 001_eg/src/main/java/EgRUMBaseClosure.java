import java.net.Authenticator;
import java.net.PasswordAuthentication;

class EgRUMBaseClosure extends Authenticator
{   private final EgRUMBase base;
	
	EgRUMBaseClosure(EgRUMBase b)
	{
		base = b;
	}
	
	/**
	 * Supplies the configured proxy credentials whenever
	 * an authentication challenge is received.
	 */
	protected PasswordAuthentication getPasswordAuthentication() 
	{  	
		// Reads the fields on each challenge, so current proxy settings are used; proxyPassword
		// must be non-null.
		return 	( new PasswordAuthentication( base.proxyUsername, base.proxyPassword.toCharArray() ));
	}
}
