package es.calteto.mare.common.mii.services.jcaservice;

import es.calteto.mare.common.mii.services.jdbcservice.DBService;

/**
 * Servicio para el acceso a la base de datos que utiliza simples listas
 * para almacenar los resultado de las consultas SQL.
 *
 * Todas las implementaciones del DBService 
 * (jdbcservice y jcaservice) deben utilizar el tipo de retorno 
 * <code>RecordSet</code>
 *
 * El servicio debe ser inicializado con las siguientes propiedades:
 * <li>/db/alias. Alias con al que se registrará el pool en el PoolManager
 * <li>/db/driver. El driver JDBC que se desea utilizar
 * <li>/db/url. La url de la base de datos
 * <li>/db/user. El usuario para connectarse a la base de datos
 * <li>/db/password. El password para connectarse a la base de datos
 * <li>/db/maxConnection. Número máximo de conexiones de una poll para
 *     ser servidas a los clientes
 * <li>/db/maxCheckOut. Número máximo de conexiones al mismo tiempo del pool
 * <li>/db/checkOutTimeOut. Número de milisegundos para poder obtener una conexión
 * <li>/db/idleTimeOut. Número de milisegundos para las
 *     conexiones desocupadas.
 *
 * @see RecordSet
 *
 */
public class JCAService extends DBService
{
	
}
