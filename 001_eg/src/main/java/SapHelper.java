/**
 * Constructor prints a fixed message; main only creates one instance.
 */
public class SapHelper{

	public SapHelper(){
		System.out.println("Calling overrided SAP Helper class");
	}

	public static void main(String args[]){
		SapHelper iH = new SapHelper();
	}
}
