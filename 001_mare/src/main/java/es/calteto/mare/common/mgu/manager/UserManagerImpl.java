/*
 * Keeps user accounts in database tables reached through a DBService set up from the "MGUService"
 * configuration. PRINCIPALS maps each name to an id, USERS holds that id's encoded credential, set
 * date, retry counter and blocked flag, and OLDCREDENTIALS keeps earlier credentials as a password
 * history. Every password goes through encryptPassword before it is stored or compared, so
 * authenticate and checkHistoryPassword compare encoded strings, never plain ones. authenticate
 * reads one USERS row and then decides between blocked, too many retries, valid, expired or
 * invalid, writing counter and flag changes back through setRetries and setBlocked. The two
 * setPassword variants check quality and history first, then move the current credential into the
 * history before overwriting it.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mgu.exception.MareMguInvalidCredentials;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;

import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

public class UserManagerImpl extends UserManager {

    /**
     * Configuration keys for getConfigIntProperty and getConfigStringProperty: expiry in days, the
     * failed-attempt limit (authenticate treats -1 as no limit), the encoding method name, the
     * number of history entries kept, and the minimum password length.
     */
    private static String EXPIRE_TIME = "expireTime";
    private static String MAX_RETRIES = "maxRetries";
    private static String PASSWORD_ENCRYPTION = "passwordEncryption";
    private static String PASSWORD_HISTORY_SIZE = "passwordHistorySize";
    private static String PASSWORD_MIN_SIZE = "passwordMinSize";

    
    /**
     * Servicio para ejecutar las consultas.
     */
    protected DBService dbService = null;
    
    /**
     * Constructor por defecto.
     */
    public UserManagerImpl() throws MareException {
        super();
        MareDebug.write("[MGU] - UserManagerImpl. Nueva instancia");
        // El servicio se crea e inicializa aqui con la configuracion de MGUService
        dbService = new DBService();
        // No connection is opened here. The query methods take a connection from dbService and
        // close it in their finally blocks, while executePreparedUpdate calls leave connection
        // handling to DBService.
        dbService.init(MareMii.getServiceConfiguration("MGUService"), null);
    }

    /**
     * Returns true as soon as PRINCIPALS has a row with the name. USERS is not consulted, so a
     * principal with no user row still counts as existing. Any failure, including getting the
     * connection, is rethrown as a MareException.
     */
    @Override
    public boolean exists(UserID userID) throws MareException {
        MareDebug.write("[MGU] - UserManagerImpl. exists(" + userID.getName() + ")");
        java.sql.Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        boolean res = false;
        try {
            con = dbService.getConnection();
            stmt = con.prepareStatement("select IDPRINCIPAL from PRINCIPALS where NAME = ?");
            stmt.setString(1, userID.getName());
            rs = stmt.executeQuery();
            res = rs.next();
            MareDebug.write("[MGU] - UserManagerImpl. Es usuario valido: " + res);
        } catch (Exception e) {
            MareDebug.write("[MGU] - UserManagerImpl. Exception al buscar el usuario");
            throw new MareException("[MGU] - UserManagerImpl. Error ejecutando next", e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                // The connection is closed only if it is still open. Errors while closing are
                // logged and swallowed, so they never replace the result or an exception already
                // thrown from the try block.
                if (con != null && !con.isClosed()) {
                    con.close();
                }
            } catch (Exception e) {
                MareDebug.write("[MGU] - UserManagerImpl. Error en el finally.");
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The quality check runs first, so a short password is rejected before anything is inserted.
     */
    @Override
    public void createUser(UserID userID, Object password) throws MareException {
        // Chequea que el password sea valido
        checkPasswordQuality(password);
        
        // Crea el Principal
        Vector paramsPrincipal = new Vector(1);
        paramsPrincipal.add(userID.getName());
        // Crea el User
        Vector paramsUser = new Vector(2);
        // The password is encoded before the try block, so an unsupported encoding method
        // propagates as its own MareException before any insert runs.
        paramsUser.add(encryptPassword((String)password));
        paramsUser.add(userID.getName());
        
        try {
            // The PRINCIPALS insert must come first because the USERS insert takes IDPRINCIPAL by
            // selecting on the name. A new user starts with 0 retries, not blocked, and SETDATE
            // set to now, so expiry counts from creation.
            dbService.executePreparedUpdate(
                  "insert into PRINCIPALS (IDPRINCIPAL, NAME) values (PRINCIPALS_SEQ.NEXTVAL, ?)",
                  paramsPrincipal);
            dbService.executePreparedUpdate(
                  "insert into USERS (IDUSER, SETDATE, CREDENTIAL, RETRIES, BLOCKED) (select IDPRINCIPAL, SYSDATE, ?, 0, 0 from PRINCIPALS WHERE NAME = ?)",
                  paramsUser);
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.createUser() Error intentando crear usuario", e);
        }
    }
    
    @Override
    public void removeUser(UserID userID) throws MareException {
        // The update count is ignored, so removing a name that does not exist raises no error.
        Vector params = new Vector(1); // Solo se elimina el Principal
        params.add(userID.getName());
        try {
            dbService.executePreparedUpdate("delete PRINCIPALS where NAME = ?", params);
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.removeUser() Error intentando eliminar usuario", e);
        }
    }
    
    /**
     * Checkea la historia de password para el password
     * @throws MareException
     */
    public boolean checkHistoryPassword(MarePrincipal userID, Object password) throws MareException {
        MareDebug.write("[MGU] UserManagerImpl.checkHistoryPassword ("+userID.getName()+")");
        boolean passwordUsed = false;
        // Miro en el historial
        java.sql.Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            con = dbService.getConnection();
            // The union matches either a history row or the current USERS credential, so
            // setPassword does not need to test the current password separately. Any row at all
            // makes the result true.
            stmt = con.prepareStatement("select 1 PASSWORDOK from PRINCIPALS, OLDCREDENTIALS where IDUSER = IDPRINCIPAL and NAME = ? and CREDENTIAL = ? " +
                    "union select 1 PASSWORDOK from PRINCIPALS, USERS where IDUSER = IDPRINCIPAL and NAME = ? and CREDENTIAL = ?");
            // Encoding uses the method configured now, so history entries stored under another
            // method, which carry a different "{METHOD} " prefix, never match.
            String encryptedPasswd = encryptPassword((String)password);
            stmt.setString(1, userID.getName());
            stmt.setString(2, encryptedPasswd);
            stmt.setString(3, userID.getName());
            stmt.setString(4, encryptedPasswd);
            MareDebug.write("[MGU] Ejecutando: select 1 PASSWORDOK from PRINCIPALS, OLDCREDENTIALS where IDUSER = IDPRINCIPAL and NAME = ? and CREDENTIAL = ? " +
                               "union select 1 PASSWORDOK from PRINCIPALS, USERS where IDUSER = IDPRINCIPAL and NAME = ? and CREDENTIAL = ?");
            MareDebug.write("[MGU]   1: " + userID.getName());
            // The encoded password is masked in the debug log; only the name is written out.
            MareDebug.write("[MGU]   2: ########");
            MareDebug.write("[MGU]   3: " + userID.getName());
            MareDebug.write("[MGU]   4: ########");

            
            rs = stmt.executeQuery();
            if (rs.next())
                passwordUsed = true; // 0 resultados -> 0
        } catch (Exception e) {
            // Only the message text of the original exception is carried into the MareException,
            // not the exception itself as cause.
            throw new MareException("UserManagerImpl.checkHistoryPassword() Error: " + e.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (con != null && !con.isClosed() )
                    con.close();
            } catch (Exception e) {}
        }

        MareDebug.write("[MGU] UserManagerImpl.checkHistoryPassword: " + passwordUsed);
        return passwordUsed;
    }

    /**
     * Chequea que el password cumpla los mínimos criterios de calidad
     * @param password a chequear
     */
    private void checkPasswordQuality(Object password) throws MareException {
        // Checkea tamaño mínimo
        MareDebug.write("[MGU] UserManagerImpl.checkPasswordQuality: " + getConfigIntProperty(PASSWORD_MIN_SIZE));
        // Length is counted in Java characters. With a minimum of 8, "abc1234" (7 characters)
        // throws LOW_QUALITY. A password that is not a String fails here with a
        // ClassCastException.
        if ( ((String)password).length() < getConfigIntProperty(PASSWORD_MIN_SIZE) )
            throw new MareMguInvalidCredentials(MareMguInvalidCredentials.LOW_QUALITY);
    }
    
    /**
     * The steps must run in order: quality, history, copy the current credential to
     * OLDCREDENTIALS, overwrite it, trim the history, reset retries. Copying after the update
     * would put the new password into the history instead of the old one.
     */
    @Override
    public void setPassword(MarePrincipal userID, Object password) throws MareException {
        // Checkea los criterios de calidad del password
        checkPasswordQuality(password);

        // Checkea historia de password (ya chequea el actual, con lo cual no hace falta decirselo)
        if (checkHistoryPassword(userID, password))
            throw new MareMguInvalidCredentials(MareMguInvalidCredentials.IN_HISTORY);
       
        
        // Copia su password anterior al historial
        // Pone al dia el password nuevo y pone su ultima conexion satisfactoria a hoy para que no expire el password
        // Borra del historial los mas viejos, excedidos el tamaño
        try {
            // Copio su password anterior al historial
            Vector params = new Vector(1);
            params.add(userID.getName());
            dbService.executePreparedUpdate(
                  "insert into OLDCREDENTIALS (IDUSER, SETDATE, CREDENTIAL) (select IDUSER, SETDATE, CREDENTIAL from USERS, PRINCIPALS where IDUSER = IDPRINCIPAL and NAME = ?)",
                  params);
            // Pone al dia el password nuevo y pone su ultima conexion satisfactoria a hoy para que no expire el password
            params = new Vector(2);
            params.add(encryptPassword((String)password));
            params.add(userID.getName());
            // Resetting SETDATE restarts the expiry count in authenticate. Zero updated rows means
            // the name has no USERS row. The MareException thrown for that is caught below and
            // rewrapped.
            if ( dbService.executePreparedUpdate(
                  "update USERS set CREDENTIAL = ?, SETDATE = SYSDATE where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)",
                  params) == 0 )
                  throw new MareException("No se ha encontrado " + userID.getName());
            
            // Borro del historial los mas viejos, excedidos el tamaño
            params = new Vector(3);
            params.add(userID.getName());
            params.add(userID.getName());
            params.add(new Integer(getConfigIntProperty(PASSWORD_HISTORY_SIZE)));
            // Keeps only the newest N history rows by SETDATE for this user; rownum is applied
            // after the inner ORDER BY. Example: N=3 with 5 rows deletes the 2 oldest. With N=0
            // the kept set is empty, so every history row for the user is deleted.
            dbService.executePreparedUpdate(
                  "delete from OLDCREDENTIALS where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?) and (IDUSER, SETDATE, CREDENTIAL) not in (select * from " +
                  " (select IDUSER, SETDATE, CREDENTIAL from OLDCREDENTIALS, PRINCIPALS where IDUSER = IDPRINCIPAL and NAME = ? order by SETDATE desc) where rownum <= ?)",
                  params);
            
            // Pone los retries a 0
            setRetries(userID, 0, 1);
            
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.setPassword() Error intentando cambiar password", e);
        }
    }

    /**
     * Writes only when the new value differs from the caller's known current one. Example: a
     * successful login with 0 retries calls setRetries(user, 0, 0) and no update runs.
     */
    private void setRetries(MarePrincipal userID, int retries, int oldretries) throws MareException {
        if ( retries != oldretries ) { // Por optimizacion, si tenia 0 retries y los pongo a 0, no hago nada
            try {
                Vector params = new Vector(2);
                params.add(new Integer(retries));
                params.add(userID.getName());
                dbService.executePreparedUpdate(
                      "update USERS set RETRIES = ? where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)",
                      params);
            } catch (Exception e) {
                throw new MareException("UserManagerImpl.setRetries() Error intentando establecer retries", e);
            }
        }
    }
    
    /**
     * Sets BLOCKED to the given value and, in the same call, sets STRINGVALUE 'N' for property id
     * '23' of the principal. That second write happens for true and false alike.
     */
    public void setBlocked(MarePrincipal userID, Boolean blocked) throws MareException {
        MareDebug.write("[MGU] UserManagerImpl.setBlocked ("+userID.getName()+", "+blocked+")");
        try {
            Vector params = new Vector(2);
            params.add(blocked);
            params.add(userID.getName());
            
            dbService.executePreparedUpdate(
                  "update USERS set BLOCKED = ? where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)",
                  params);

            // Ademas se pone a 'N' la propiedad 23 del usuario
            params = new Vector(1);
            params.add(userID.getName());
            dbService.executePreparedUpdate(
                  "update PROPERTYVALUES set STRINGVALUE = 'N' where idproperty = '23' and IDPRINCIPAL = " +
            		"(select IDPRINCIPAL from PRINCIPALS where NAME = ?)",
                      params);
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.setBlocked() Error intentando establecer blocked", e);
        }
        MareDebug.write("[MGU] UserManagerImpl.setBlocked:");
    }

    
    
    /**
     * One query returns PASSWORDOK, which DECODE sets to 1 when the stored credential equals the
     * encoded input and to 0 otherwise, together with SETDATE, RETRIES and BLOCKED. For an unknown
     * name no row comes back and the defaults stay: not blocked, 0 retries, wrong password.
     */
    @Override
    public int authenticate(MarePrincipal userID, Object password) throws MareException {
        MareDebug.write("[MGU] UserManagerImpl.autenticate ("+userID.getName()+")");
        
        boolean passwordOK = false; // Por defecto los ha puesto mal
        int res = MareMguInvalidCredentials.INVALID;
        Date setDate = null;
        int retries = 0;
        boolean blocked = false;
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            con = dbService.getConnection();
            stmt = con.prepareStatement("select DECODE (CREDENTIAL, ?, 1, 0) PASSWORDOK, SETDATE, RETRIES, BLOCKED from PRINCIPALS, USERS where IDUSER = IDPRINCIPAL and NAME = ?");
            stmt.setString(1, encryptPassword((String)password));
            stmt.setString(2, userID.getName());
            MareDebug.write("[MGU] Ejecutando: select DECODE (CREDENTIAL, ?, 1, 0) PASSWORDOK, SETDATE, RETRIES, BLOCKED from PRINCIPALS, USERS where IDUSER = IDPRINCIPAL and NAME = ?");
            MareDebug.write("[MGU]   1: ########");
            MareDebug.write("[MGU]   2: " + userID.getName());
            rs = stmt.executeQuery();
            if (rs.next()) { // 0 resultados -> 0
                passwordOK = rs.getBoolean("PASSWORDOK");
                setDate = rs.getDate("SETDATE");
                retries = rs.getInt("RETRIES");
                blocked = rs.getBoolean("BLOCKED");
                MareDebug.write("[MGU]   passwordOK: " + passwordOK);
                MareDebug.write("[MGU]   setDate: " + setDate);
                MareDebug.write("[MGU]   retries: " + retries);
                MareDebug.write("[MGU]   blocked: " + blocked);
            }
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.authenticate() Error: " + e.toString());
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (con != null && !con.isClosed() )
                    con.close();
            } catch (Exception e) {}
        }
        
        // Primero se comprueba si esta bloqueado
        if (!blocked) {
            
            // 2. Checkea su intento
            //    Mira los retries a ver si debe bloquear el password
            int retriesConf = getConfigIntProperty(MAX_RETRIES, true);
            MareDebug.write("[MGU] UserManagerImpl.MAX_RETRIES: " + retriesConf);
            
            // The retry limit is checked before the password, so even a correct password is
            // refused once the counter has reached the limit. Example with a limit of 3: at 2
            // retries a wrong password raises the counter to 3 and returns INVALID; the next
            // attempt blocks the user, resets the counter to 0 and returns TRIES_EXCCEDED.
            if (retriesConf != -1 && retries >= retriesConf ) {
                // Pone blocked a true (notese que no autentica correctamente) 
                setBlocked(userID, true);
                // The counter is reset to 0 so that, once the user is unblocked, they start again
                // with a full set of attempts.
                setRetries(userID, 0, retries); // Pongo los retries a 0 (si se desbloquea, que no se quede como estaba) 
                res = MareMguInvalidCredentials.TRIES_EXCCEDED;
    
            } else if (passwordOK) { 
                // A correct password clears the counter before expiry is checked, so an expired
                // password still resets the failed-attempt count.
                MareDebug.write("[MGU] MAX_RETRIES: OK");
                // Pone los retries a 0
                setRetries(userID, 0, retries);
                
                // Mira caducidad
                // Caduca expire_time días después de setDate
                setDate.setTime(setDate.getTime() + ((long)86400000)*getConfigIntProperty(EXPIRE_TIME) );
                if (setDate.after(new Date())) {
                    res = MareMguInvalidCredentials.VALID;
                } else {
                    res = MareMguInvalidCredentials.EXPIRED;
                }
                
            } else {
                // Si retriesConf es -1, no se anota ningún retry, pero tb falla
                if (retriesConf != -1)
                    setRetries(userID, retries+1, retries);
                res = MareMguInvalidCredentials.INVALID;
            }
        } else {
            // A blocked user gets USER_BLOCKED without any password comparison or counter change.
            res = MareMguInvalidCredentials.USER_BLOCKED;
        }
        MareDebug.write("[MGU] UserManagerImpl.autenticate: " + res);
        return res;
    }
    
    /**
     * The role is ignored and the realm is only passed into each UserIDImpl. The join leaves out
     * principals without a USERS row. Names are trimmed and sorted by the database. No rows gives
     * an empty list.
     */
    @Override
    public Collection getUsers(String realm, Role role) throws MareException {
        // Por el momento no tenemos roles
        MareDebug.write("[MGU] UserManagerImpl.getUsers(" + realm + ", " + role + ")");
        ArrayList users = new ArrayList();
        Connection con = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            con = dbService.getConnection();
            stmt = con.prepareStatement("select NAME from PRINCIPALS, USERS where " +
                                           "USERS.IDUSER = PRINCIPALS.IDPRINCIPAL " +
                                             "ORDER BY NAME");
            rs = stmt.executeQuery();
            while (rs.next()) { 
                users.add(new UserIDImpl(realm, rs.getString("NAME").trim()));
            }
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.getUsers() Error: " + e);
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
                if (con != null && !con.isClosed() )
                    con.close();
            } catch (Exception e) {}
        }
        MareDebug.write("[MGU] UserManagerImpl.getUsers: " + users);
        return users;
    }
    
    /**************************************************************
     * Encriptación
     **************************************************************/
    private String encryptPassword(String password, String method) throws MareException {
        StringBuffer result = new StringBuffer();
        try {
            // getBytes() uses the platform default charset, so a non-ASCII password can digest
            // differently on platforms whose defaults differ.
            byte[] crypt = MessageDigest.getInstance(method).digest(password.getBytes());

            for(int i=0; i<crypt.length; i++) {
                // Masking with 0x7F and adding 128 for negative bytes gives the unsigned value
                // 0–255, and a leading zero keeps every byte at two hex digits. Example: byte -1
                // becomes 127+128=255, written "ff"; byte 10 becomes "0a".
                int realByte = (crypt[i] & 0x7F) + (crypt[i] >= 0 ? 0 : 128);
                result.append( realByte >= 16 ? "" : "0" )
                        .append( Integer.toHexString(realByte) );
            }
        } catch (Exception e) {
            MareDebug.write("Password: ########");
            e.printStackTrace();
            throw new MareException("[MGU] Error encriptando contraseña", e);
        }
        return result.toString();
    }

    /**
     * Encrypts using the method in the PASSWORD_ENCRYPTION configuration.
     * @param password
     * @return encrypted password
     * @throws MareException
     */
    private String encryptPassword(String password) throws MareException {
        String encrypted = "";
        // The configured name is upper-cased, so "md5" and "MD5" behave the same. The result of
        // getConfigStringProperty is dereferenced here without a null check.
        String method = getConfigStringProperty(PASSWORD_ENCRYPTION).toUpperCase();
        MareDebug.write("Metodo de encriptacion: " + method);
        // NONE stores the password itself, still with the prefix. Any name other than NONE, SHA or
        // MD5 throws, which stops every create, change or login.
        if (method.compareTo("NONE")==0) {
            encrypted = password;
        } else if (method.compareTo("SHA")==0) {
            encrypted = encryptPassword(password, "SHA");
        } else if (method.compareTo("MD5")==0) {
            encrypted = encryptPassword(password, "MD5");
        } else {
            throw new MareException("Error encriptando password: "+method+" no soportado.");
        }
        // Algoritmo:Password
        return '{' + method + "} " + encrypted; 
    }
    
    /**
     * Same sequence as the two-argument setPassword, but BLOCKED is written from indBloqueado in
     * the same update. Retries are not reset and the property value written by setBlocked is left
     * untouched.
     */
    @Override
    public void setPassword(MarePrincipal userID, Object password, Boolean indBloqueado) throws MareException {
        // Checkea los criterios de calidad del password
        checkPasswordQuality(password);
        
        // Checkea historia de password (ya chequea el actual, con lo cual no hace falta decirselo)
        if (checkHistoryPassword(userID, password))
            throw new MareMguInvalidCredentials(MareMguInvalidCredentials.IN_HISTORY);
       
        // Copia su password anterior al historial
        // Pone al dia el password nuevo y pone su ultima conexion satisfactoria a hoy para que no expire el password
        // Borra del historial los mas viejos, excedidos el tamaño
        try {
            // Copio su password anterior al historial
            Vector params = new Vector(1);
            params.add(userID.getName());
            dbService.executePreparedUpdate(
                  "insert into OLDCREDENTIALS (IDUSER, SETDATE, CREDENTIAL) (select IDUSER, SETDATE, CREDENTIAL from USERS, PRINCIPALS where IDUSER = IDPRINCIPAL and NAME = ?)",
                  params);
            
            // Pone al dia el password nuevo y pone su ultima conexion satisfactoria a hoy para que no expire el password
            params = new Vector(3);
            params.add(encryptPassword((String)password));
            params.add(indBloqueado);
            params.add(userID.getName());

            int rc = dbService.executePreparedUpdate(
                  "update USERS set CREDENTIAL = ?, BLOCKED = ?, SETDATE = SYSDATE where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)",
                  params);
          
            if ( rc == 0 )
                throw new MareException("No se ha encontrado " + userID.getName());
            
            // Borro del historial los mas viejos, excedidos el tamaño
            params = new Vector(3);
            params.add(userID.getName());
            params.add(userID.getName());
            params.add(new Integer(getConfigIntProperty(PASSWORD_HISTORY_SIZE)));
            // Same trimming as in the other setPassword: only the newest passwordHistorySize
            // history rows for the user are kept.
            dbService.executePreparedUpdate(  
                  "delete from OLDCREDENTIALS where IDUSER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?) and (IDUSER, SETDATE, CREDENTIAL) not in (select * from " +
                  " (select IDUSER, SETDATE, CREDENTIAL from OLDCREDENTIALS, PRINCIPALS where IDUSER = IDPRINCIPAL and NAME = ? order by SETDATE desc) where rownum <= ?)",
                  params);
            
        } catch (Exception e) {
            throw new MareException("UserManagerImpl.setPassword() Error intentando cambiar password", e);
        }
    }
}
