package es.calteto.mare.common.mgu.exception;

import es.calteto.mare.common.exception.MareException;

/**
 * Excepcion que indica que las credenciales aportadas no son validas.
 */
public class MareMguInvalidCredentials
    extends MareException
{

  // La lista de mensajes de error esta balanceada con los codigos de estado
  // de autenticacion
  private final static String[] MSGS =
  {
  "Las credenciales son correctas",
  "Las credenciales no son correctas", "Las credenciales han caducado",
  "Las credenciales son demasiado triviales",
  "Las credenciales ya han sido usadas anteriormente",
    "Se han superado el numero de reintentos de contrasenya erronea",
    "El usuario esta bloqueado"
  };

  public static final int VALID = 20001;
    public static final int INVALID = 20002;
    public static final int EXPIRED = 20003;
    public static final int LOW_QUALITY = 20004;
    public static final int IN_HISTORY = 20005;
    public static final int TRIES_EXCCEDED = 20006;
    public static final int USER_BLOCKED = 20007;

  public MareMguInvalidCredentials(final int code)
  {
    // Codes map to MSGS starting at index 0. For example, EXPIRED (20003) gives MSGS[2]. A code
    // outside 20001 to 20007 throws ArrayIndexOutOfBoundsException.
    super(MSGS[code-VALID], code);
  }
}
