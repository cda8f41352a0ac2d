package es.calteto.mare.common.mii.services.jdbcservice;

import com.bitmechanic.sql.ConnectionPoolManager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.IMareService;
import es.calteto.mare.common.mii.MareTopic;
import es.calteto.mare.common.mii.helper.ServicesHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;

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
public class DBService
    implements IMareService {

	protected Configuration conf;

	DataSource dataSource = null;
    /**
     * Indica el estado del servicio, si se ha inicializado o no.
     */
    protected boolean locked = false;


    /**
     * Created by the first pooled getConnection and kept for the life of the instance; shutdown
     * does not release it.
     */
    ConnectionPoolManager pool = null;
    /**
     * Constructor.
     */
    public DBService() {
		conf=null;
    }

    /**
     * Ejecuta una consulta SQL preparada sobre la base de datos del servicio,
     * devolviendo los resultados en un objeto <code>RecordSet</code>.
     *
     * @param ai_stSql Sentencia SQL a ejecutar.
     * @param ai_Parameters Parametros que se pasan a la sentencia SQL
     * @return Un <code>RecordSet</code> con los resultados obtenidos segun
     * la consulta SQL ejecutada.
     */
    public RecordSet executePreparedQuery(String ai_stSql, Vector ai_Parameters)
        throws Exception {

		MareDebug.write("[DBService] - Consulta SQL: " + ai_stSql);

        RecordSet roRecordSet = null;
        Connection oConn = null;
        ResultSet rsDatos = null;
        PreparedStatement pstmt = null;

        try {
            oConn = getConnection();

            pstmt = oConn.prepareStatement(ai_stSql);

	        // Parameters are bound 1-based in Vector order, and ai_Parameters must not be null.
	        for (int i=0; i<ai_Parameters.size(); i++) {
		    	MareDebug.write("parámetro " + i + ": " + ai_Parameters.elementAt(i));
				pstmt.setObject(i + 1, ai_Parameters.elementAt(i));
			}


            rsDatos = pstmt.executeQuery();
            // The RecordSet is built before the finally block closes the result set, statement and
            // connection.
            roRecordSet = new RecordSet(rsDatos);
        }
        finally {

            //Cerrando recursos
            if(rsDatos != null) rsDatos.close();
            if(pstmt != null) pstmt.close();
            if(oConn != null) oConn.close();

        }

        return roRecordSet;

    }



    /**
     * Ejecuta una consulta SQL preparada sobre la base de datos del servicio,
     * devolviendo la página indicada de los resultados en un objeto <code>RecordSet</code>.
     *
     * @param ai_stSql Sentencia SQL a ejecutar.
     * @param ai_Parameters Parametros que se pasan a la sentencia SQL
     * @param pageCount Número de página a obtener.
     * @param maxRegs Número de registros por página.
     * @return Un <code>RecordSet</code> con los resultados obtenidos segun
     * la consulta SQL ejecutada.
     */
	public RecordSet executePreparedQuery(String ai_stSql, Vector ai_Parameters, int pageCount, int maxRegs)
        throws Exception {

		MareDebug.write("[DBService] - Consulta SQL: " + ai_stSql);
		MareDebug.write("[DBService] - pageCount: " + pageCount);
		MareDebug.write("[DBService] - pageSize: " + maxRegs);

        RecordSet roRecordSet = null;
        Connection oConn = null;
        ResultSet rsDatos = null;
        PreparedStatement pstmt = null;

        try {
            oConn = getConnection();
			pstmt = oConn.prepareStatement(ai_stSql);
			// Caps the fetch at pageCount pages of maxRegs rows, e.g. page 3 with 20 rows per page
			// reads at most 60 rows. In JDBC a product of 0 means no limit, and large values can
			// overflow int.
			pstmt.setMaxRows(maxRegs*pageCount);

	        for (int i=0; i<ai_Parameters.size(); i++) {
		    	MareDebug.write("parámetro " + i + ": " + ai_Parameters.elementAt(i));
				pstmt.setObject(i + 1, ai_Parameters.elementAt(i));
			}

            rsDatos = pstmt.executeQuery();
            roRecordSet = new RecordSet(rsDatos,pageCount,maxRegs);
        }
        finally {

            //Cerrando recursos
            if(rsDatos != null) rsDatos.close();
            if(pstmt != null) pstmt.close();
            if(oConn != null) oConn.close();

        }

        return roRecordSet;

    }	


	/**
	 * Returns the affected row count; parameters are bound as in executePreparedQuery.
	 */
	public int executePreparedUpdate(String ai_stSql, Vector ai_Parameters)
	throws Exception {
		MareDebug.write("[DBService] - Sentencia SQL: " + ai_stSql);

		Connection oConn = null;
		PreparedStatement pstmt = null;

        int rows = 0;

		try {
            oConn = getConnection();
            pstmt = oConn.prepareStatement(ai_stSql);
	        for (int i=0; i<ai_Parameters.size(); i++) {
		    	MareDebug.write("parámetro " + i + ": " + ai_Parameters.elementAt(i));
				pstmt.setObject(i + 1, ai_Parameters.elementAt(i));
			}
			
            rows = pstmt.executeUpdate();            
		}
		finally {
            //Cerrando recursos
			if(pstmt != null) pstmt.close();
			if(oConn != null) oConn.close();
		}

		return rows;

	}

    /**
     * Semejante a <code>executeStaticQuery(String ai_stSql,
     * int pageCount, int maxRegs)</code>, pero sin informacion de
     * paginado.
     *
     * @param ai_stSql Sentencia SQL a ejecutar.
     * @return Un <code>RecordSet</code> con los resultados obtenidos segun
     * la consulta SQL ejecutada.
     */
    public RecordSet executeStaticQuery(String ai_stSql)
        throws Exception {

MareDebug.write("[DBService] - Consulta SQL: " + ai_stSql);

        RecordSet roRecordSet = null;
        Connection oConn = null;
        ResultSet rsDatos = null;
        Statement stmt = null;

        try {
            oConn = getConnection();

            stmt = oConn.createStatement();
            rsDatos = stmt.executeQuery(ai_stSql);
            roRecordSet = new RecordSet(rsDatos);
        }
        finally {
            //Cerrando recursos
            if(rsDatos != null) rsDatos.close();
            if(stmt != null) stmt.close();
            if(oConn != null) oConn.close();
        }

        return roRecordSet;

    }
    
    /**
     * Ejecuta una consulta SQL sobre la base de datos del servicio,
     * devolviendo la página indicada de los resultados.
     *
     * @param ai_stSql Sentencia SQL a ejecutar.
     * @param pageCount Número de página a obtener.
     * @param maxRegs Número de registros por página.
     * @return Un <code>RecordSet</code> con los resultados obtenidos segun
     * la consulta SQL ejecutada.
     */
	public RecordSet executeStaticQuery(String ai_stSql, int pageCount, int maxRegs)
	   throws Exception {
	    	
	    MareDebug.write("[DBService] - Consulta SQL: " + ai_stSql);
	    MareDebug.write("[DBService] - pageCount: " + pageCount);
		MareDebug.write("[DBService] - pageSize: " + maxRegs);
	    	
	    RecordSet roRecordSet = null;
	    Connection oConn = null;
	    ResultSet rsDatos = null;
	    PreparedStatement pstmt = null;
	    	
	    try {
	        oConn = getConnection();
	            
	        // Prepared with no parameters bound, so the SQL must contain no ? placeholders.
	        pstmt = oConn.prepareStatement(ai_stSql);
			pstmt.setMaxRows(maxRegs*pageCount);
	            
	        rsDatos = pstmt.executeQuery();
	        roRecordSet = new RecordSet(rsDatos,pageCount,maxRegs);
	    }
	    finally {
	        //Cerrando recursos
	        if(rsDatos != null) rsDatos.close();
	        if(pstmt != null) pstmt.close();
	            
	        if(oConn != null) oConn.close();
	   }
	    	
	return roRecordSet;
	    	
    }

    /**
     * Ejecuta una sentencia de actualización sobre la base de datos del servicio,
     * devolviendo el numero de registros afectados en un entero.
     *
     * @param ai_stSql Sentencia de actualización SQL a ejecutar.
     * @return Devuelve el número de registros afectados por la actualización
     * en la base de datos.
     */
    public int executeUpdate(String ai_stSql)
        throws Exception {

		MareDebug.write("[DBService] - Sentencia SQL: " + ai_stSql);

        Connection oConn = null;
        Statement stmt = null;

        int rows = 0;

        try {
            oConn = getConnection();

            stmt = oConn.createStatement();
            rows = stmt.executeUpdate(ai_stSql);

        }
        finally {
            //Cerrando recursos
            if(stmt != null) stmt.close();
            if(oConn != null) oConn.close();

        }

        return rows;

    }

    /**
     * Metodo de acceso a la base de datos del servicio. La
     * conexion se obtiene del pool, del DataSource o mediante DriverManager
     *
     * @return Un objeto <code>Connection</code> para acceder a la base de
     * datos.
     */
    public Connection getConnection()
        throws Exception {

		MareDebug.write("[DBService] - getConnection() ");
        Connection con = null;

		try
		{
			// db.pool must be present, or the call throws. Only "true" in any case selects the
			// pool or the DataSource; anything else opens a plain DriverManager connection.
			if (conf.getString("db.pool").toUpperCase().equals("TRUE"))
			{
				// With pooling on, an alias selects the BitMechanic pool; without one, the
				// DataSource looked up by init is used.
				if (conf.getString("db.alias")!=null)
				{
					// The pool is built once per instance from the configuration at that moment.
					// It reads both dotted keys (db.alias, db.driver, db.url, db.poolTimeOut) and
					// slash keys (/db/user and the rest), so both forms must be set.
					if(pool==null){
						//Obtenemos la conexion a la base de datos usando el PoolManager BitMechanic
						MareDebug.write("[DBService] - Usando pool de conexiones");
						pool=new ConnectionPoolManager(Integer.parseInt(conf.getString("db.poolTimeOut")) );
						pool.addAlias(conf.getString("db.alias"),
							conf.getString("db.driver"),
							conf.getString("db.url"),
							conf.getString("/db/user"),
							conf.getString("/db/password"),
							Integer.parseInt(conf.getString("/db/maxConnection")),
							Integer.parseInt(conf.getString("/db/idleTimeOut")),
							Integer.parseInt(conf.getString("/db/checkOutTimeOut")),
							Integer.parseInt(conf.getString("/db/maxCheckOut")));
					}//Fin de if(pool==null)				

					// User and password are null because the pool alias already holds them.
					con = DriverManager.getConnection("jdbc:bitmechanic:pool:" +
												conf.getString("db.alias"),
												null,
												null);
				}else{
					// Usando datasources
					MareDebug.write("[DBService] - Usando datasource");
					if(dataSource == null) dataSource = getDataSource();
					con = dataSource.getConnection();
				}
			}else{
				MareDebug.write("[DBService] - Usando conexion simple");

				// The driver class is loaded through the thread's context class loader so a driver
				// on the application's classpath is found.
				Thread.currentThread().
	    			getContextClassLoader().loadClass(conf.getString("db.driver"));

				con =
					DriverManager.getConnection(conf.getString("db.url"),
												conf.getString("db.user"),
												conf.getString("db.password") );
			}


			

		}catch(Exception e){
			MareDebug.write("[DBService] - getConnection(). Error al obtener la conexion");
			e.printStackTrace();
			// Failures are logged and rethrown unchanged.
			throw(e);

		}
		return con;

    }

	/**
	 * Método para obtener el datasource de la instancia del servicio
	 */
	public DataSource getDataSource()
	   throws Exception {
       return this.dataSource;
	}


    /**
     * Inicializa el servicio: obtiene el DataSource de base de datos a partir de la información de los ficheros de propiedades.
     *
     * @param conf Objeto de configuracion
     */
    public void init(Configuration conf, MareTopic topic)
    throws es.calteto.mare.common.exception.MareException {

		MareDebug.write("[DBService] - INIT: entrada");
		this.conf=conf;

		try {
			String useContext = conf.getString("inheritContext");
			MareDebug.write("[DBService] - Heredando contexto: " + useContext);

			Context ic = null;
			if (useContext  != null && ( ("1".endsWith(useContext )) ||
			   ("true".equalsIgnoreCase(useContext )))) 
			{
				ic = new InitialContext();
			}else{
				// topic must not be null on this path; its credentials go into the context
				// parameters.
				Hashtable ht = ServicesHelper.getContextParameters(
					conf, topic.getCredentials());
				ic = new InitialContext(ht);
			}

			MareDebug.write("[DBService] - DATASOURCE: " + conf.getString("datasource"));

				// The lookup happens once, at init; the DataSource branch of getConnection reuses
				// it.
				dataSource = 
				(DataSource) ic.lookup(conf.getString("datasource"));
		 }
		 catch (Exception nex)
		 {
			MareDebug.write("[DBService] - INIT --> ERROR: " + nex.getMessage());
			// Any failure here, not only a naming one, ends in this MareException.
			throw new MareException("NamingException al crear el initialContext del dbService");
		 }
		 MareDebug.write("[DBService] - INIT: salida");
    }

    /**
     * locked starts false and init never changes it, so this reports true from construction until
     * shutdown().
     */
    public boolean isInitialized() {
        return !this.locked;

    }

    /**
     * Apaga el servicio: libera el DataSource de base de datos usado.
     *
     */
    public void shutdown()
    {
		this.locked = true;
		// Only the DataSource is dropped; an existing connection pool stays registered.
		dataSource = null;
    }

public void executeProcedure(String dll, String parametrosPL) 
throws Exception {
	
	MareDebug.write("[DBService] - Procedimiento a ejecutar: " 
					+ dll + " - " + parametrosPL);

	// Nothing happens when the procedure name or the text is null or empty.
	if ( (dll!=null) && (dll.length()>0) &&
		(parametrosPL!=null) && (parametrosPL.length()>0)) {
		
		Connection con = null;
		CallableStatement pstmt = null;
		try {
			con = getConnection();

			// parseamos para grupos de parsplsql.length()<=32000, cortando tras el ultimo ';'
			StringBuffer parsplsql = new StringBuffer();
			parsplsql.append(parametrosPL.toString());
			while (parsplsql.length()>0) {

				if (parsplsql.length()>32000) {
					
					StringBuffer sentencia = new StringBuffer();
					sentencia.append(parsplsql.substring(0,32000));
					parsplsql.delete(0,32000);

					// Each chunk is cut after its last ';' and the remainder goes back in front of
					// the rest. E.g. 40000 chars with the last ';' of the first 32000 at index
					// 31990: the first call gets 31991 chars, the second 8009. A chunk without ';'
					// goes whole.
					int posFlag = sentencia.lastIndexOf(";");
					if (posFlag < 0) posFlag = sentencia.length() - 1;

					// Each chunk is a separate call of the procedure with a single string
					// argument.
					pstmt = con.prepareCall("{call " + dll + " (?)}");
					pstmt.setString(1, sentencia.substring(
        						0,posFlag+1).toString());
	
          			pstmt.executeUpdate();
  					if(pstmt != null) pstmt.close();

					parsplsql.insert(0,sentencia.substring(posFlag+1,
      					sentencia.length()));
				} else {

      			pstmt = con.prepareCall("{call " + dll + " (?)}");
					pstmt.setString(1, parsplsql.toString());

          pstmt.executeUpdate();
  				if(pstmt != null) pstmt.close();

					parsplsql.delete(0,parsplsql.length());
				} // if-else
			}

		} 
		catch(Exception e) {
			MareDebug.write("[DBService] - Error al ejecutar el Procedimiento: " + e.getMessage());
			throw(e);

        }
		finally {
      //Cerrando recursos			
			if(pstmt != null) pstmt.close();
			if(con != null) con.close();
		}
	}
}


public RecordSet executeProcedure(String dll, ArrayList parametrosPL) 
throws Exception {
RecordSet roRecordSet = null;

ResultSet rsDatos = null;

	// Returns null without touching the database when the name or the list is null or empty.
	if ( (dll!=null) && (dll.length()>0) &&
		(parametrosPL!=null) && (parametrosPL.size()>0)) {
		
		Connection con = null;
		CallableStatement pstmt = null;
		try {
			con = getConnection();
            StringBuffer sb= new StringBuffer();
            // n inputs plus one output, e.g. two parameters give "{call p ( ?  , ? ,? ) } " with
            // three placeholders.
            sb.append("{call " + dll + " ( ? " );
            int i;
            for (i=2;i<=parametrosPL.size();i++){
               sb.append(" , ? ");
            }
            sb.append(",? ) } ");
            MareDebug.write("[DBService] - Procedimiento a ejecutar: " + sb.toString());
			pstmt = con.prepareCall(sb.toString());
            for (int x=1;x<=parametrosPL.size();x++){
               // Every element must be a String; they are bound 1-based.
               pstmt.setString(x,(String)parametrosPL.get(x-1));
            }

            // The output VARCHAR at index n+1 carries the rows in the '|' and ',' format that
            // getRecordset parses. After the loop, i is also n+1.
            pstmt.registerOutParameter(parametrosPL.size()+1, Types.VARCHAR);  
            rsDatos = pstmt.executeQuery();
            // tras el bucle, i es el indice del parametro de salida
			roRecordSet = getRecordset(pstmt.getString(i));
		}
		catch(Exception e) {
			MareDebug.write("[DBService] - Error al ejecutar el Procedimiento: " + e.getMessage());
			throw(e);
        }
        finally {
      //Cerrando recursos			
            if(pstmt != null) pstmt.close();
			if(con != null) con.close();
            if(rsDatos != null) rsDatos.close();
		}
	}
	return roRecordSet;
}

public String ExecuteFunction(String dll, ArrayList parametrosIn) throws Exception {
String salida = null;
	if ((dll!=null) && (dll.length()>0) && (parametrosIn!=null) && (parametrosIn.size()>0) ){
		
		Connection con = null;
		CallableStatement pstmt = null;
		try {
			con = getConnection();
            StringBuffer sb= new StringBuffer();
            // The return value is placeholder 1 and the inputs are 2 to n+1, e.g. two arguments
            // give "{ ? = call f ( ? ,  ? )}".
            sb.append("{ ? = call " + dll + " " );
            if ((parametrosIn!=null) && (parametrosIn.size()>0)) {
                sb.append("(" );
                for (int i=0;i<parametrosIn.size();i++){
                    sb.append(" ? ");
                    if ((i+1)<parametrosIn.size()){
                      sb.append(", ");
                    }
                }
                sb.append(")" );
            }
            sb.append("}" );
            MareDebug.write("[DBService] - Funcion a ejecutar: " + sb.toString());
			pstmt = con.prepareCall(sb.toString());
            pstmt.registerOutParameter(1, Types.VARCHAR);  
            if ((parametrosIn!=null) && (parametrosIn.size()>0)) {
                for (int x=0;x<parametrosIn.size();x++){
                    // setObject lets the inputs be of any type the driver accepts, unlike the
                    // String-only procedure call.
                    pstmt.setObject(x+2,parametrosIn.get(x));
                }
            }
            pstmt.executeUpdate();
            salida = pstmt.getString(1);
		}
		catch(Exception e) {
			MareDebug.write("[DBService] - Error al ejecutar la funcion: " + e.getMessage());
			throw(e);
        }
		finally {
      //Cerrando recursos			
            if(pstmt != null) pstmt.close();
			if(con != null) con.close();
		}
	}
    return salida;
}

    private RecordSet getRecordset(String entrada)throws Exception {
    RecordSet salida = new RecordSet();
    StringTokenizer tokRegistro;
    StringTokenizer tokCampos;

        // A null input gives an empty RecordSet with no columns set.
        if (entrada!=null){
            // Rows are split on '|' and fields on ','. StringTokenizer skips empty tokens, so
            // empty fields and rows vanish and later values shift left, and values cannot contain
            // either separator.
            tokRegistro = new StringTokenizer(entrada, "|");
            int cuenta = 0;
            //**** Setear la cantidad de columnas
            while (tokRegistro.hasMoreTokens()) {
                tokCampos = new StringTokenizer(tokRegistro.nextToken(), ",");
                while (tokCampos.hasMoreTokens()) {
                    // On the first pass countTokens gives the row's field count, so cuenta ends as
                    // the widest row; shorter rows keep fewer elements.
                    if (cuenta<tokCampos.countTokens()) {
                        cuenta=tokCampos.countTokens();
                    }
                    tokCampos.nextToken();
                }
            }
            salida.setColumnCount(cuenta);

            Vector columnas = new Vector();
            for (int i=0;i<cuenta;i++){
                // Columns are named columna_1 to columna_n, e.g. "a,b|c,null" gives two columns
                // and the rows [a, b] and [c, null].
                columnas.add("columna_" + String.valueOf(i+1));
            }
            salida.setColumnIdentifiers(columnas);
            //**** Guardar los valores
            tokRegistro = new StringTokenizer(entrada, "|");

            while (tokRegistro.hasMoreTokens()) {
                tokCampos = new StringTokenizer(tokRegistro.nextToken(), ",");
                Vector newRow = new Vector();
                while (tokCampos.hasMoreElements()) {
                    String next = tokCampos.nextElement().toString();
                    // The literal text "null" becomes a null value.
                    if ("null".equals(next))
                        newRow.add(null);
                    else
                        newRow.add(next);                    
                }
                salida.addRow(newRow);
            }
            
            
        }
        return salida;
    }


}
