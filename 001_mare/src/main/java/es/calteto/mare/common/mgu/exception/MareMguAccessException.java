package es.calteto.mare.common.mgu.exception;

import es.calteto.mare.common.exception.MareException;

/**
 * Excepcion lanzada cuando el usuario actual no pueda realizar una operacion
 * de forma satisfactoria.
 */
public class MareMguAccessException
    extends MareException
{

  /**
   * The default message says the online user lacks the privileges for the operation.
   */
  public MareMguAccessException()
  {
    super("El usuario online no tiene privilegios para ejecutar esta operaci\u00f3n.");
  }

  public MareMguAccessException(String message)
  {
    super(message);
  }
}
