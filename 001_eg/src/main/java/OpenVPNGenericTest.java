import java.util.ArrayList;

/** This OpenVPNGenericTest for this test . */

public class OpenVPNGenericTest extends TestGeneric {

    /** Constructor OpenVPNGenericTest
	*
        *@param	aprotocol    the protocol
	*@param	ATargetHost  the target host
	*@param	APort        port
	*@param	argUser      the user
        *@param	argPass      the password
        */

public OpenVPNGenericTest(String aprotocol,String ATargetHost,int APort,String argUser,String argPass){

        super(aprotocol,ATargetHost,APort, argUser, argPass);
}

/** Returns the output of the commands
	 *
	 *@param  cmdStr 
         *
	 *@return        list of output lines, or null if there is no output
	 */
	public ArrayList getCmdOutOnLinux(String cmdStr)
	{	
		// Any failure, or empty output, returns null and never an empty list, so callers must
		// check for null.
		try{
			//Run the command and return the output
			ArrayList retArrayList = execCommand(cmdStr);
			if(retArrayList == null || retArrayList.size() == 0 ){
				System.out.println("The command execution in [OpenVPNGenericTest] command  "+cmdStr+"  and output  "+retArrayList);	
				return null; 
			}
			return retArrayList;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

}
