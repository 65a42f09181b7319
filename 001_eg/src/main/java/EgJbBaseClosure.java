/*
 * Supplies the user name and password held by the given EgJbBase whenever Java's networking asks
 * this Authenticator for credentials, reading both fields at each request.
 */
import java.net.Authenticator;
import java.net.PasswordAuthentication;

class EgJbBaseClosure extends Authenticator
{
    private final EgJbBase jbBase;


    EgJbBaseClosure( EgJbBase jbBase )
    {
        this.jbBase = jbBase;
    }

    protected PasswordAuthentication getPasswordAuthentication()
    {
        return(new PasswordAuthentication(jbBase.jbUser, jbBase.jbPass.toCharArray()));
    }
}
