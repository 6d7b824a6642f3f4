/*
 * Prints the fixed version string 1.4.1 to standard output when run.
 */
package air.com.ixriza.iPhonics;

public class GetVersionCode {
	public static void main(String[] args) {
		String version = "1.4.1";
		System.out.println(version);
	}
}
