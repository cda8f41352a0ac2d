package es.calteto.mare.common.mgu.jaas;

/**
 * Implementación del LoginModule para el acceso remoto al MGU.
 *
 */
public class MareDelegatedRemoteLoginModule
    extends MareDelegatedLoginModule
{
}
