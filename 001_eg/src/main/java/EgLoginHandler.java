/*
 * Answers every login prompt with the user name and password given at construction, whatever the
 * host, realm or proxy flag.
 */
import com.sssw.rt.util.AgiUserLogin;
import com.sssw.rt.util.AgoUserLoginInfo;

public class EgLoginHandler implements AgiUserLogin
{
   String user = "";
   String pass = "";
   
   public EgLoginHandler(String user, String pass)
   {
      this.user = user;
      this.pass = pass;
   }
   
   public AgoUserLoginInfo prompt(String host, String realm, boolean proxy)
   {
       return(new AgoUserLoginInfo(user, pass));
   }
}
