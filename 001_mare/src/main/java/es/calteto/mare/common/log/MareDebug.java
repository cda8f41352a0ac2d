/*
 * Writes debug output to standard output, but only when the MareDebug system property is true or
 * 1, in any letter case.
 */
package es.calteto.mare.common.log;

public class MareDebug {
	private static boolean activado = false;
	
	static {
		// Read once when the class loads, so setting the property later has no effect.
		String propiedad = System.getProperty("MareDebug");
		activado = (propiedad != null &&
			(propiedad.equalsIgnoreCase("true") || propiedad.equalsIgnoreCase("1")));
	}

	private MareDebug() {
	}
	
	public static void write(Object oLog) {
		if (activado) {
			System.out.println(oLog);
		}
	}

}
