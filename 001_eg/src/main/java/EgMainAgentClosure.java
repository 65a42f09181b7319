/*
 * Supplies the proxy user name and password held in EgMainAgent's static fields whenever Java's
 * Authenticator asks for credentials.
 */
import java.net.Authenticator;
import java.net.PasswordAuthentication;

class EgMainAgentClosure extends Authenticator {
    private final EgMainAgent mainAgent;
    EgMainAgentClosure(EgMainAgent agent) {
	mainAgent = agent;
    }
    
    protected PasswordAuthentication getPasswordAuthentication() {
	return new PasswordAuthentication(EgMainAgent.proxyUsername, 
					  EgMainAgent.proxyPassword.toCharArray());
    }
}
