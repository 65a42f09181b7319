/**
 * Prints the version field of a new com.eg.EgInstallInfo to standard output.
 */
public class EgInstallInfo extends com.eg.EgInstallInfo{
    public static void main(String args[]){
	com.eg.EgInstallInfo eg = new com.eg.EgInstallInfo();
	System.out.println(eg.version);
    }
}
