/*
 * Stand-in for Oracle JAZN's oracle.security.jazn.JAZNException (the application server's
 * security API, served by no registry): a failure of the realm stand-in.
 */
package oracle.security.jazn;

public class JAZNException extends Exception {

	public JAZNException(String message) {
		super(message);
	}
}
