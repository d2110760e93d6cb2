/*
 * Entry point that only calls ExtendedOperation.print, ignoring its arguments.
 */
package sql.usc.StringResolver;

import java.io.FileNotFoundException;

public class testmain {
	public static void main(String[] argv) throws FileNotFoundException{
		ExtendedOperation.print();
	}
	
	
}
