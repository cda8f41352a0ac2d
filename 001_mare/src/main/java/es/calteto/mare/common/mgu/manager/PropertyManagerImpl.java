/*
 * Stores and reads property values for each principal in relational tables, through a DBService
 * configured from the MGUService settings. Writes go through one five-parameter insert:
 * addPropertyToStatement fills it with a type code (1 text, 2 integer as text, 0 Java-serialized
 * bytes), the property name and the principal name. addProperties batches text and integer rows
 * and sends serialized ones one at a time through addProperty. Reads map rows back by the same
 * type codes and gather multivalued properties into sets keyed by name. setProperties and
 * setProperty delete existing values before inserting, so they replace values rather than append
 * to them.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

public class PropertyManagerImpl extends PropertyManager {
    /**
     * Property definitions take their id from the PROPERTIES_SEQ sequence; the four placeholders
     * are name, AUTOADMIN, MULTIVALUED and description, in the order createProperty adds them.
     */
    private static final String CREATE_PROPERTY_SQL = "insert into PROPERTIES (IDPROPERTY, NAME, AUTOADMIN, MULTIVALUED, DESCRIPTION) values (PROPERTIES_SEQ.NEXTVAL, ?, ?, ?, ?)";
    /**
     * Placeholders 1 to 3 are the type code, text value and binary value; 4 and 5 are the property
     * and principal names, which subqueries selected from dual turn into ids, so callers never
     * handle ids.
     */
    private static final String INSERT_PROPERTY_SQL = "insert into PROPERTYVALUES (TYPE, STRINGVALUE, BINARYVALUE, IDPROPERTY, IDPRINCIPAL) (select ?, ?, ?, ( select IDPROPERTY from PROPERTIES where name = ? ), ( select IDPRINCIPAL from PRINCIPALS where name = ? ) from dual)";
    
    /**
     * Removes the property definition by name only; this statement leaves the rows in
     * PROPERTYVALUES alone.
     */
    private static final String REMOVE_PROPERTY_SQL = "delete PROPERTIES where NAME=?";
    
    /**
     * Removes every value one principal holds for one property, so all values of a multivalued
     * property go at once.
     */
    private static final String REMOVE_PROPERTY_VALUE_SQL = "DELETE PROPERTYVALUES WHERE IDPROPERTY=(select IDPROPERTY from PROPERTIES where name = ?) AND IDPRINCIPAL=(select IDPRINCIPAL from PRINCIPALS where name = ?)";
    
    /**
     * Joins the three tables to get only the values stored directly on the named principal, along
     * with each property's flags and description.
     */
    private static final String GET_PROPERTIES_SQL = "select PROPERTIES.NAME, PROPERTIES.DESCRIPTION, PROPERTYVALUES.TYPE, STRINGVALUE, BINARYVALUE, AUTOADMIN, MULTIVALUED from PRINCIPALS, PROPERTIES, PROPERTYVALUES where PRINCIPALS.IDPRINCIPAL = PROPERTYVALUES.IDPRINCIPAL and PROPERTYVALUES.IDPROPERTY = PROPERTIES.IDPROPERTY and PRINCIPALS.NAME = ?";
    /**
     * The values of one property for every principal.
     */
    private static final String DELETE_PROPERTY_SQL = "delete PROPERTYVALUES where IDPROPERTY = (select IDPROPERTY from PROPERTIES where NAME = ?)";
    /**
     * Clears every value held by the named principal, whatever the property.
     */
    private static final String DELETE_ALL_PROPERTIES_SQL = "delete PROPERTYVALUES where IDPRINCIPAL = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)";
    /**
     * Walks MEMBEROF upward with a hierarchical query that starts from the named principal, so it
     * collects the roles the principal belongs to directly or through other roles; only values
     * stored on those roles match the IN list.
     */
    private static final String GET_DEFAULT_PROPERTIES_SQL = "select PROPERTIES.NAME, PROPERTIES.DESCRIPTION, PROPERTYVALUES.TYPE, STRINGVALUE, BINARYVALUE, AUTOADMIN, MULTIVALUED from PROPERTIES, PROPERTYVALUES where PROPERTYVALUES.IDPROPERTY = PROPERTIES.IDPROPERTY and IDPRINCIPAL in ( select IDROLE from MEMBEROF connect by prior IDROLE = IDMEMBER start with IDMEMBER = (select IDPRINCIPAL from PRINCIPALS where NAME = ? ))";
    
    /**
     * Lists definitions only, sorted by name, without any values.
     */
    private static final String GET_ALL_PROPERTIES_SQL = "select NAME, AUTOADMIN, MULTIVALUED, DESCRIPTION from PROPERTIES order by NAME";
    
    /**
     * Each instance owns this service; every method draws a fresh connection from it and closes
     * that connection when done.
     */
    DBService dbService = new DBService();

    /**
     * Creates a new PropertyManagerImpl object.
     */
    public PropertyManagerImpl() throws MareException {
        // The service must be initialised from the MGUService configuration before any query runs;
        // a failure here propagates and no manager is built.
        dbService.init(MareMii.getServiceConfiguration("MGUService"), null);
    }

    /**
     * Writes a collection of Property objects for one principal without deleting existing values.
     * Multivalued entries are first split into one entry per value, and read-only entries are
     * skipped. Text and integer values are queued in a JDBC batch, while values that need
     * serialization go to addProperty, which inserts them at once on its own connection.
     */
    private void addProperties(MarePrincipal principal, Collection properties) throws MareException {
        Connection connection = null;
        PreparedStatement stmt = null;
        // After this step every element holds a single value, so each one maps to exactly one
        // inserted row.
        properties = convertToPlain(properties);
        
        try {
            connection = dbService.getConnection();
            stmt = connection.prepareStatement(INSERT_PROPERTY_SQL);
            MareDebug.write("[PropertyManagerImpl] Insertando Batch: " + INSERT_PROPERTY_SQL);
            
            
            Iterator it = properties.iterator();
            int count = 0;
            while (it.hasNext()) {
                Property prop = (Property) it.next();
                if (!prop.isReadOnly()) {
                    // The statement parameters are filled in either way; when the method reports
                    // false the row is not batched, and the next iteration's set calls overwrite
                    // those parameters.
                    if( addPropertyToStatement(stmt, principal, prop) ) {
                    	count++;
                    	MareDebug.write("[PropertyManagerImpl]   Params: (" + prop + ")");
                    	stmt.addBatch();
                    	MareDebug.write("[PropertyManagerImpl] propertyIt.getName(): " + prop.getName());
	                    MareDebug.write("[PropertyManagerImpl] (String) propertyIt.getValue()): " + prop.getValue());
                    	// Setting UsuarioHabilitado also updates the USERS row at once: the value
                    	// S writes BLOCKED 0 and any other text writes 1. This runs on its own
                    	// connection, before the batch that holds the property row is executed.
                    	if ((prop.getName().equals("UsuarioHabilitado"))){
                    		setBlocked(principal.getName(),((((String) prop.getValue()).equals("S"))?"0":"1"));
                    	}
                    	// Flushes whenever count reaches the configured size. With
                    	// propertiesBatchSize 3 and five text values, the batch runs after the
                    	// third, count resets to 0, and the last two are sent after the loop. A
                    	// size of 0 makes the modulo throw ArithmeticException, which the catch
                    	// below wraps.
                    	if (count%getConfigIntProperty("propertiesBatchSize") == 0) {
                    		MareDebug.write("[PropertyManagerImpl] Ejecutando batch");
                    		stmt.executeBatch();
                    		count = 0;
                    	}                        
                    } else {
                    	addProperty(principal, prop);
                    }
                }
            }            
            // Sends the rows left over that did not fill a whole batch; this is skipped when the
            // last row completed a full batch.
            if (count != 0) {
            	MareDebug.write("[PropertyManagerImpl] Ejecutando ultimo batch");
            	stmt.executeBatch();
            }
        } catch (Exception e) {
            throw new MareException("PropertyManagerImpl.addProperties() Error intentando establecer las propiedades", e);
        } finally {
            // Close errors are swallowed, so the exception the caller sees is the one raised in
            // the try block.
            try {
                if (stmt != null)
                    stmt.close();
                if (connection != null && !connection.isClosed())
                    connection.close();
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Inserts one property value with a single update. A value that is a Collection is expanded
     * into one Property per element and passed to addProperties, so each element becomes its own
     * row.
     */
    private void addProperty(MarePrincipal principal, Property prop) 
    	throws MareException
    {
    	if (prop.getValue() instanceof Collection) {
    		Collection values = new ArrayList();
    		Iterator iVal = ((Collection)prop.getValue()).iterator();
    		while (iVal.hasNext()) {
    			values.add(new Property(prop.getName(), iVal.next()));
    		}
    		addProperties(principal, values);
    		return;    		
    	}
            Connection connection = null;
            PreparedStatement stmt = null;
            try {
		connection = dbService.getConnection();
	    	stmt = connection.prepareStatement(INSERT_PROPERTY_SQL);
        	MareDebug.write("[PropertyManagerImpl] Ejecutando: " + INSERT_PROPERTY_SQL);
                addPropertyToStatement(stmt, principal, prop);
                // Exactly one row must be inserted; any other count is reported as a failure,
                // which the catch below wraps again.
                if (stmt.executeUpdate() != 1) 
                    throw new MareException("PropertyManagerImpl.addProperty() Error estableciendo la propiedad " + prop);
                
                
            } catch (Exception e) {
                throw new MareException("PropertyManagerImpl.addProperty() Error intentando establecer las propiedades", e);
            } finally {
                try {
                    if (stmt != null)
                        stmt.close();
                    if (connection != null && !connection.isClosed())
                        connection.close();
                } catch (Exception e) {}
            }
    }

	//Método que actualiza el atributo de usuario bloqueado según sea necesario
    private void setBlocked(String oidUsuario, String value) throws Exception
    {
    	// Writes value into USERS.BLOCKED for the user whose principal name is given; the update
    	// must hit exactly one row, so a principal with no USERS row makes this throw.
    	MareDebug.write("[PropertyManagerImpl] setBlocked(UserID userID, Boolean blocked): Entrada");

		MareDebug.write("[PropertyManagerImpl] setBlocked (" + oidUsuario + ", " + value + ")");
    	Connection connection = null;
			PreparedStatement stmt = null;
			String sql = "update USERS set BLOCKED = ? where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)";
			// The connection is taken before the try, so a failure here leaves nothing to close.
			connection = dbService.getConnection();
			try {
				stmt = connection.prepareStatement(sql);
				MareDebug.write("[MGU] Ejecutando: " + sql);
				stmt.setString(1,value);
				stmt.setString(2,oidUsuario);
				if (stmt.executeUpdate() != 1) 
					throw new MareException("PropertyManagerImpl.addProperty() Error estableciendo la propiedad blocked de USERS");
			} finally {
				try {
					if (stmt != null)
						stmt.close();
					if (connection != null && !connection.isClosed())
						connection.close();
				} catch (Exception e) {}
			}
       MareDebug.write("[PropertyManagerImpl] setBlocked(UserID userID, Boolean blocked): Salida");
    }

    /**
     * Fills all five INSERT_PROPERTY_SQL parameters for one value and reports whether it went in
     * as text. Strings get type 1 and Integers type 2 with their decimal text. Anything else is
     * serialized with ObjectOutputStream into the binary column with type 0, and the method
     * returns false; a value that is not Serializable makes writeObject throw.
     */
    private boolean addPropertyToStatement(PreparedStatement stmt, MarePrincipal principal, Property prop) throws Exception {
    	boolean converted = true;
        if (prop.getValue() instanceof String) {
            stmt.setInt(1, 1);
            stmt.setString(2, (String)prop.getValue());
            stmt.setNull(3, java.sql.Types.BLOB);
        } else if (prop.getValue() instanceof Integer) {
            stmt.setInt(1, 2);
            stmt.setString(2, prop.getValue().toString());
            stmt.setNull(3, java.sql.Types.BLOB);
        } else {
        	ByteArrayOutputStream ba = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(ba);
			oos.writeObject(prop.getValue());
			// Flushing pushes buffered serialization output into ba before its bytes are read.
			oos.flush();
            stmt.setInt(1, 0);
            stmt.setNull(2, java.sql.Types.VARCHAR);
            try{
            	stmt.setBytes(3, ba.toByteArray());
            } catch(NullPointerException e){
            	// se ignora y el valor binario queda sin establecer
            }
            converted = false;
        }
           
        
        stmt.setString(4, prop.getName());
        MareDebug.write("[PropertyManagerImpl]   param 4: " + prop.getName());
        stmt.setString(5, principal.getName());
        MareDebug.write("[PropertyManagerImpl]   param 5: " + principal.getName());
        
        
        return converted;
    }
    
    
    /**
     * Returns a new list in which each multivalued property becomes one single-valued Property per
     * element of its Collection value, keeping the name; for example, roles={A,B} becomes roles=A
     * and roles=B. Other properties are copied as they are. A multivalued property whose value is
     * not a Collection fails with ClassCastException.
     */
    private Collection convertToPlain(Collection properties) {
        Collection props = new ArrayList();
        Iterator it = properties.iterator();
        while (it.hasNext()) {
            Property p = (Property)it.next();
            if (p.isMultivalued()) {
                Iterator it2 = ((Collection)p.getValue()).iterator();
                while (it2.hasNext()) {
                    props.add(new Property(p.getName(), it2.next()));
                }
            } else {
                props.add(p);
            }
            
        }
        return props;
    }
    
    
    /**
     * Creating a principal's properties works the same as replacing them, so any existing values
     * are cleared first.
     */
    public void createPrincipal(MarePrincipal principal, Collection properties)
        throws MareException {
        setProperties(principal, properties);
    }

    /**
     * The two flags are passed as Boolean objects for the AUTOADMIN and MULTIVALUED columns, in
     * placeholder order.
     */
    public void createProperty(Property prop) throws MareException {
        Vector params = new Vector(2);
        params.add(prop.getName());
        params.add(Boolean.valueOf(prop.isUserMaintenance()));
        params.add(Boolean.valueOf(prop.isMultivalued()));
        params.add(prop.getDescription());
        
        try {
            dbService.executePreparedUpdate(CREATE_PROPERTY_SQL, params);
        } catch (Exception e) {
            throw new MareException("PropertyManagerImpl.createProperty() Error creando propiedad", e);
        }
    }
    
    private void deleteAllProperties(MarePrincipal principal) throws MareException {
        Vector params = new Vector(1);
        params.add(principal.getName());
        
        try {
            dbService.executePreparedUpdate(DELETE_ALL_PROPERTIES_SQL, params);
        } catch (Exception e) {
            throw new MareException("PropertyManagerImpl.deleteAllProperties() Error eliminando roles", e);
        }
    }
    
    /**
     * Returns one Property per definition with a null value, carrying the AUTOADMIN and
     * MULTIVALUED flags and the description. Any failure is rethrown as a MareException built from
     * the exception text only.
     */
    public Collection getAllProperties() throws MareException {
    	MareDebug.write("[PropertyManagerImpl] PropertyManagerImpl.getAllProperties() --> Entrada");
        ArrayList results = new ArrayList();
        Connection connection = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            connection = dbService.getConnection();
            stmt = connection.prepareStatement(GET_ALL_PROPERTIES_SQL);       
            MareDebug.write("[PropertyManagerImpl] Ejecutando: " + GET_ALL_PROPERTIES_SQL);
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                Property p = new Property(rs.getString("NAME"), null, false, rs.getBoolean("AUTOADMIN"), rs.getBoolean("MULTIVALUED"));
                p.setDescription(rs.getString("DESCRIPTION"));
                results.add(p);
            }
            
            
        } catch (Exception e) {
        	throw new MareException(e.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
                
                if (stmt != null)
                    stmt.close();
                
                if (connection != null && !connection.isClosed())
                    connection.close();
            } catch (Exception e) {}
        }
        MareDebug.write("[PropertyManagerImpl] PropertyManagerImpl.getAllProperties --> Salida ");
        return results;
    }

	/**
	 * Método que recoge las propiedades de usuario por defecto a partir de los roles asignados
	 * */
    public HashMap getDefaultProperties(MarePrincipal principal) throws MareException {
    	// Uses the shared reader with the role-hierarchy query, so the map holds values inherited
    	// from roles rather than the principal's own.
    	MareDebug.write("[PropertyManagerImpl] PropertyManagerImpl.getDefaultProperties --> Entrada");
        HashMap result = getProperties(principal, GET_DEFAULT_PROPERTIES_SQL );
        MareDebug.write("[PropertyManagerImpl] PropertyManagerImpl.getDefaultProperties --> Salida");
        return result;
    }

    /**
     * Returns the principal's own stored values, keyed by property name.
     */
    public HashMap<String, Property> getProperties(MarePrincipal principal) throws MareException {
    	MareDebug.write("[PropertyManagerImpl] getProperties() --> Entrada");
        HashMap<String, Property> result = getProperties(principal, GET_PROPERTIES_SQL);
        // Para usuarios se añade también su identificador como propiedad
        if (principal instanceof UserID) {
            // For a UserID principal, a userID entry holding the principal's name is added after
            // the database values, so it replaces any stored property of that name.
            Property userIDProperty = new Property("userID", principal.getName(), true, false, false);
            result.put("userID", userIDProperty);
        }
        MareDebug.write("[PropertyManagerImpl] getProperties() --> Salida()");
        return result;
    }

    /**
     * Runs a query that takes the principal name as its only parameter and returns the columns
     * NAME, DESCRIPTION, TYPE, STRINGVALUE, BINARYVALUE, AUTOADMIN and MULTIVALUED. Each row
     * creates or extends a Property keyed by name, and an empty result gives an empty map.
     */
    private HashMap<String, Property> getProperties(MarePrincipal principal, String sql) 
        throws MareException {
        HashMap<String, Property> results = new HashMap<String, Property>();
        Connection connection = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;

        try {
            connection = dbService.getConnection();
            stmt = connection.prepareStatement(sql);
            stmt.setString(1, principal.getName());
            
            MareDebug.write("[PropertyManagerImpl] Ejecutando: " + sql);
            MareDebug.write("[PropertyManagerImpl]   param: " + principal.getName());
            
            
            rs = stmt.executeQuery();
            while (rs.next()) {
                int prop_type = rs.getInt("TYPE");
                Object value = null;
                String name = rs.getString("NAME");
                boolean multivalued = rs.getBoolean("MULTIVALUED");
                boolean userMaintenance = rs.getBoolean("AUTOADMIN");
                
                // Type codes mirror addPropertyToStatement: 0 is deserialized from the blob, 1 is
                // the text as stored, and 2 is the text parsed back to an Integer. Any other code
                // aborts the whole read.
                switch (prop_type) {
                    case 0:
					Blob blob = rs.getBlob("BINARYVALUE");
					// Blob positions start at 1, so this reads the whole blob, with its length
					// cast to int.
					ObjectInputStream oin = new ObjectInputStream(new ByteArrayInputStream(blob.getBytes(1, (int)blob.length())));
                        value = oin.readObject();
                        break;
                    case 1:
                        value = rs.getString("STRINGVALUE");
                        break;
                    case 2:
                        value = new Integer(rs.getString("STRINGVALUE"));
                        break;
                    default:
                        throw new MareException("PropertyManagerImpl.getProperties() Error: Tipo de propiedad no soportado.");
                }
                
                Property p;
                // Rows of a multivalued property are gathered into one HashSet, so duplicate
                // values collapse: three rows colours=red, blue, red give {red, blue}. When a
                // single-valued name appears twice, only the later row is kept.
                if (multivalued) {
                    p = results.get(name);
                    if (p == null) {
                        p = new Property(name, new HashSet(), false, userMaintenance, multivalued);
                    }
                    ((Collection)p.getValue()).add(value);
                } else {
                    p = new Property(name, value, false, userMaintenance, multivalued);
                }
                p.setDescription(rs.getString("DESCRIPTION"));
                results.put(name, p);
            }
            
        } catch (Exception e) {
            throw new MareException("PropertyManagerImpl.getProperties() Error recuperando propiedades", e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                
                if (stmt != null)
                    stmt.close();
                
                if (connection != null && !connection.isClosed())
                    connection.close();
            } catch (Exception e) {}
        }
        return results;
    }

    public void removePrincipal(MarePrincipal principal) throws MareException {
    }

    /**
     * Deletes only the definition row that matches by name.
     */
    public void removeProperty(Property property) throws MareException {
        Vector params = new Vector(1);
        params.add(property.getName());
        try {
            dbService.executePreparedUpdate(REMOVE_PROPERTY_SQL, params);
        } catch (Exception e) {
            throw new MareException("RoleManagerImpl.removeProperty() Error eliminando propiedad", e);
        }
        
    }

    /**
     * Deletes all of the principal's stored values and then writes the given collection, so any
     * property left out of the collection is removed. The two steps use separate connections.
     */
    public void setProperties(MarePrincipal principal, Collection properties) throws MareException {
    	MareDebug.write("[PropertyManagerImpl] setProperties --> Entrada()");
        deleteAllProperties(principal);
        addProperties(principal, properties);
        MareDebug.write("[PropertyManagerImpl] setProperties --> Salida()");
    }

    public void setProperty(MarePrincipal principal, Property property)
        throws MareException {
    	MareDebug.write("[PropertyManagerImpl] setProperty --> Entrada()");
        // Removing first means a multivalued property's earlier values are replaced by the new
        // ones rather than added to.
        unSetProperty(principal, property);
        addProperty(principal, property);
        MareDebug.write("[PropertyManagerImpl] setProperty --> Salida()");
    }

    public void unSetProperty(MarePrincipal principal, Property property)
        throws MareException {
    	MareDebug.write("[PropertyManagerImpl] unSetProperty --> Entrada()");
        
        Vector params = new Vector();
        params.add(property.getName());
        // A null principal widens the delete to that property's values for every principal.
        if (principal == null) {
            try {
                dbService.executePreparedUpdate(DELETE_PROPERTY_SQL, params);
            } catch (Exception e) {
                throw new MareException("PropertyManagerImpl.unSetProperty() Error intentando eliminar property", e);
            }
        } else {
            params.add(principal.getName());
            try {
                dbService.executePreparedUpdate(REMOVE_PROPERTY_VALUE_SQL, params);
            } catch (Exception e) {
                throw new MareException("PropertyManagerImpl.unSetProperty() Error intentando eliminar property", e);
            }
        }
        MareDebug.write("[PropertyManagerImpl] unSetProperty --> Salida()");
    }
}
