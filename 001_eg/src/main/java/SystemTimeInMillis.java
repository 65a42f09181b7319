/**
 * Prints the current epoch time in milliseconds to standard output.
 */
public class SystemTimeInMillis {

    public static void main(String[] args) {
        System.out.println(System.currentTimeMillis());

    }

}
