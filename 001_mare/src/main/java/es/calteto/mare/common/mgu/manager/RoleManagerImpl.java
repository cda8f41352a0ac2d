/*
 * Keeps roles and role memberships in a relational database through a DBService built from the
 * "MGUService" configuration. Roles and users share the PRINCIPALS table; a row counts as a role
 * when its IDPRINCIPAL is absent from USERS. MEMBEROF links a member id to a role id. Read methods
 * take a connection per call and walk the membership hierarchy with Oracle CONNECT BY queries,
 * marking roles reached through another role as indirect. setRoles replaces a principal's direct
 * memberships in one transaction: it purges them through deleteAllRoles and re-inserts the direct
 * roles in batches.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.log.MareDebug;
import es.calteto.mare.common.mii.MareMii;
import es.calteto.mare.common.mii.services.jdbcservice.DBService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Administrador de Roles
 */
public class RoleManagerImpl extends RoleManager {

  /**
   * Set up once in the constructor. Each method either hands it a statement or takes a connection
   * from it and closes that connection before returning.
   */
  DBService dbService;

  /* ---------------------------- Constructores -------------------------------- */
  public RoleManagerImpl() throws MareException {
    dbService = new DBService();
    dbService.init(MareMii.getServiceConfiguration("MGUService"), null);
  }

  /* ---------------------------- Metodo create -------------------------------- */

  public void createPrincipal(MarePrincipal p, Collection roles) throws MareException {
    // Delegates to setRoles, so creating a principal here only replaces its direct memberships;
    // the principal's own row is not inserted by this class.
    setRoles(p, roles);
  }
  public void createRole(Role role) throws MareException {
    Vector par = new Vector(1);
    par.add(role.getName());
    try {
      // The id comes from the PRINCIPALS_SEQ sequence and only NAME is supplied, so ADMINROLE and
      // any other column take their database defaults.
      dbService.executePreparedUpdate("insert into PRINCIPALS (IDPRINCIPAL, NAME) values (PRINCIPALS_SEQ.NEXTVAL, ?)", par);
    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.createRole() Error intentando crear rol", ex);
    }
  }

  /* ---------------------------- Metodo delete -------------------------------- */

  public void removePrincipal(MarePrincipal p) throws MareException {
  }

  public void removeRole(Role r) throws MareException {
    Vector par = new Vector(1);
    par.add(r.getName());
    try {
      // Removes the PRINCIPALS row matched by name; MEMBEROF rows pointing at its id are not
      // touched by this statement.
      dbService.executePreparedUpdate("delete PRINCIPALS where NAME = ?", par);
    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.removeRole() Error intentando eliminar rol", ex);
    }
  }

  /* ---------------------------- Metodo find ---------------------------------- */

  public boolean exists(Role r) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.exists(" + r.getName() + ")");

    Connection conex = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    boolean res = false;

    try {
      conex = dbService.getConnection();
      pstmt = conex.prepareStatement("select IDPRINCIPAL from PRINCIPALS where NAME = ?");
      pstmt.setString(1, r.getName());
      rs = pstmt.executeQuery();
      // True when at least one PRINCIPALS row has the name, whether that row belongs to a role or
      // to a user.
      res = rs.next();

    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.exists() Error ejecutando next", ex);
    } finally {
      // Close failures are swallowed so they neither replace the returned value nor hide an
      // exception already thrown from the try block.
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if  ((conex != null) && (!conex.isClosed())) {
          conex.close();
        }
      } catch ( Exception ex ) {}
    }
    return(res);
  }

  public Collection getAllRoles() throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.getAllRoles()");

    ArrayList salida = new ArrayList();

    Connection conex = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;

    try {
      conex = dbService.getConnection();
      // Saca todos los Roles que no son User
      pstmt = conex.prepareStatement("select NAME from PRINCIPALS" +
                                     " where IDPRINCIPAL not in (select IDUSER from USERS)" +
                                     " order by NAME");
      rs = pstmt.executeQuery();
      while (rs.next()) {
        // Names are trimmed of surrounding spaces before being wrapped, and the ORDER BY keeps the
        // list sorted by name.
        salida.add(new RoleImpl(rs.getString("NAME").trim()));
      }

    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.getAllRoles() Error recuperando roles", ex);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if  ((conex != null) && (!conex.isClosed())) {
          conex.close();
        }
      } catch ( Exception ex ) {}
    }
    MareDebug.write("[MGU] RoleManagerImpl.getAllRoles: " + salida);
    return(salida);
  }
  public HashSet getAdminRoles(MarePrincipal p) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.getAdminRoles(" + p.getName() + ")");

    HashSet salida = new HashSet();

    Connection conex = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;;

    try {
      conex = dbService.getConnection();
      // Da todos los roles con adminrole, directos e indirectos
      pstmt = conex.prepareStatement(
                                  "select level, (select NAME from PRINCIPALS where IDPRINCIPAL = IDROLE) as name " +
                                  "from MEMBEROF " +
                                  "WHERE EXISTS " +
                                  "(SELECT * FROM PRINCIPALS P WHERE P.IDPRINCIPAL = IDROLE AND P.ADMINROLE = 1) " +
                                  "connect by prior IDROLE = IDMEMBER " +
                                  "start with IDMEMBER = " +
                                  "(select IDPRINCIPAL from PRINCIPALS where NAME = ? )");
      // Oracle applies the WHERE filter after CONNECT BY builds the tree, so the walk still passes
      // through non-admin roles and only admin roles are returned. If user U belongs to non-admin
      // role A, and A belongs to admin role B, then B comes back at level 2.
      pstmt.setString(1, p.getName());
      rs = pstmt.executeQuery();

      while (rs.next()) {
        // Level 1 rows are memberships stored for the principal itself. Any deeper level means the
        // role was reached through another role, so it is flagged indirect.
        boolean indirecto = (rs.getInt("level") != 1);
        String nombre = rs.getString("NAME").trim();
        // Establecer que este hecho cuenta como AdminRole
        salida.add(new RoleImpl(nombre, indirecto, Boolean.TRUE));
      }

    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.getRoles() Error recuperando roles", ex);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if  ((conex != null) && (!conex.isClosed())) {
          conex.close();
        }
      } catch ( Exception ex ) {}
    }
    MareDebug.write("[MGU] RoleManagerImpl.getRoles: Salida (Roles encontrados: " + salida.size() + ").");
    return(salida);
  }
  public HashSet getRoles(MarePrincipal p) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.getRoles(" + p.getName() + ")");

    HashSet salida = new HashSet();

    Connection conex = null;
    ResultSet rs = null;
    PreparedStatement pstmt = null;;

    try {
      conex = dbService.getConnection();
      // Recorre la jerarquia de roles a partir del principal
      pstmt = conex.prepareStatement(
                                  "select level, (select NAME from PRINCIPALS where IDPRINCIPAL = IDROLE) as name " +
                                  "from MEMBEROF " +
                                  "connect by prior IDROLE = IDMEMBER " +
                                  "start with IDMEMBER = " +
                                  "(select IDPRINCIPAL from PRINCIPALS where NAME = ? )");
      // The walk starts at the principal's id and climbs from each member to the roles holding it.
      // With U in A and A in B, A is returned at level 1 (direct) and B at level 2 (indirect). If
      // no principal has the name, nothing matches the start condition and the set stays empty.
      pstmt.setString(1, p.getName());
      rs = pstmt.executeQuery();

      while (rs.next()) {
        boolean indirecto = (rs.getInt("level") != 1);
        String nombre = rs.getString("NAME").trim();
        salida.add(new RoleImpl(nombre, indirecto));
      }

    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.getRoles() Error recuperando roles", ex);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (pstmt != null) {
          pstmt.close();
        }
        if  ((conex != null) && (!conex.isClosed())) {
          conex.close();
        }
      } catch ( Exception ex ) {}
    }
    MareDebug.write("[MGU] RoleManagerImpl.getRoles: Salida (Roles encontrados: " + salida.size() + ").");
    return(salida);
  }

  /* ---------------------------- Metodo actualizacion de datos ---------------- */

  public void grantRole(MarePrincipal p, Role r) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.grantRole(" + r + ")");
    Vector par = new Vector(2);
    // Parameter order matches the column list: the role name fills IDROLE and the principal name
    // fills IDMEMBER.
    par.add(r.getName());
    par.add(p.getName());
    try {
      try {
        // Both ids are looked up by name inside a single-row select from dual, so no separate
        // query for the ids is needed.
        dbService.executePreparedUpdate("insert into MEMBEROF (IDROLE, IDMEMBER) " +
                                       "(select (select IDPRINCIPAL from PRINCIPALS where NAME = ?), " +
                                               "(select IDPRINCIPAL from PRINCIPALS where NAME = ?) from dual)",
                                       par);
      } catch ( SQLException ex ) {
        // Es posible que el rol ya exitiera, pero no deberia entrar
        if (ex.getErrorCode() == 1) {
          MareDebug.write("[MGU] RoleManagerImpl.gratRole(" + r + "): El rol ya existia.");
        } else {
          // Any SQL error other than code 1, which the log line treats as an existing membership,
          // is rethrown and then wrapped as a MareException by the outer catch.
          throw ex;
        }
      }
    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.grantRole() Error intentando añadir rol", ex);
    }
  }

  /* Echa un rol */
  public void revokeRole(MarePrincipal p, Role r) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.revokeRole(" + r + ")");
    Vector par = new Vector(2);
    par.add(new String(r.getName()));
    par.add(p.getName());
    String query = "delete MEMBEROF where IDROLE   = (select IDPRINCIPAL from PRINCIPALS where NAME = ?) "+
                                     "and IDMEMBER = (select IDPRINCIPAL from PRINCIPALS where NAME = ?)";
    try {
      // Succeeds only when exactly one MEMBEROF row is deleted. Revoking a membership that is not
      // stored, including an indirect one, deletes nothing and is reported as a MareException
      // carrying the role's text.
      if (dbService.executePreparedUpdate(query, par) != 1) {
        throw new Exception(r.toString());
      }
    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.revokeRole() Error eliminando rol", ex);
    }
  }

  public void renameRole(Role r, String newname) throws MareException {
    MareDebug.write("[MGU] RoleManagerImpl.renameRole(" + r + ", " + newname + ")");
    Vector par = new Vector(2);
    par.add(newname);
    par.add(r.getName());
    try {
      // Only NAME changes and IDPRINCIPAL stays, so MEMBEROF rows keep pointing at the renamed
      // role.
      dbService.executePreparedUpdate("update PRINCIPALS set NAME = ? where NAME = ?", par);
    } catch ( Exception ex ) {
      throw new MareException("RoleManagerImpl.createRole() Error renombrar rol " + r + " por " + newname, ex);
    }
  }

  public void setRoles(MarePrincipal p, Collection c) throws MareException {
    // Debido a que usaremos un proceso de purgar y añadir de nuevo,
    // necesitamos (inexorablemente) borrar todo de un pincel.
    // Hay que asegurarse de que no se pase nunca una lista nula
    Connection conex = null;
    PreparedStatement pstmt = null;;

    try {
      conex = dbService.getConnection();
      // The purge and the inserts commit together, so a failed insert leaves the old roles.
      conex.setAutoCommit(false);
      // deleteAllRoles receives this connection rather than opening its own, which is what puts
      // the purge inside the same transaction as the inserts.
      deleteAllRoles(p, conex);
      pstmt = conex.prepareStatement(
                  "insert into MEMBEROF (IDROLE, IDMEMBER) " +
                  "(select (select IDPRINCIPAL from PRINCIPALS where NAME = ?), " +
                          "(select IDPRINCIPAL from PRINCIPALS where NAME = ?) from dual)");
      MareDebug.write("[MGU] Ejecutando Batch: " +
                      "insert into MEMBEROF (IDROLE, IDMEMBER) " +
                      "(select (select IDPRINCIPAL from PRINCIPALS where NAME = ?), " +
                              "(select IDPRINCIPAL from PRINCIPALS where NAME = ?) from dual)");
      Iterator it = c.iterator();
      Role r;
      int i = 0;

      while (it.hasNext()) {
        // Indirect roles are skipped because they follow from other memberships; storing them
        // would turn them into direct ones.
        r = (Role) it.next();
        // Solo insertar los no Indirectos
        if (!r.isIndirect()) {
          // Añadir la sentencia SQL al batch
          i++;
          pstmt.setString(1, r.getName());
          pstmt.setString(2, p.getName());
          MareDebug.write("[MGU]   Params: (" + r + ")");
          pstmt.addBatch();

          // Si alcanzo el lote paro para hacer inserts
          int size = getConfigIntProperty("rolesBatchSize");
          // The batch size is read for every direct role. With a size of 3 and five direct roles,
          // the batch runs after the third role and i resets to 0. The remaining two go out in the
          // final batch below.
          if ((i % size) == 0) {
            i = 0;
            MareDebug.write("[MGU] Insertando batch");
            pstmt.executeBatch();
          }
        }
      }
      // Ultima tanda
      if (i != 0) {
        MareDebug.write("[MGU] Insertando ultimo batch");
        pstmt.executeBatch();
      }
      // Nothing is visible to other connections until this commit. Any exception, including a null
      // collection failing at iterator(), reaches the catch and rolls back the purge as well.
      conex.commit();
    } catch ( Exception ex ) {
      try {
        if (conex != null) {
          conex.rollback();
        }
      } catch ( Exception ex2 ) {}
      throw new MareException("RoleManagerImpl.setRoles() Error estableciendo roles", ex);
    } finally {
      try {
        if (pstmt != null) {
          pstmt.close();
        }
        if  ((conex != null) && (!conex.isClosed())) {
          // Auto-commit is switched back on before closing, so the connection is not handed on in
          // manual-commit mode.
          conex.setAutoCommit(true);
          conex.close();
        }
      } catch ( Exception ex ) {}
    }
  }

  /**
   * Removes only the principal's direct memberships, on the caller's connection; the role rows
   * themselves remain.
   */
  private void deleteAllRoles(MarePrincipal p, Connection conex) throws SQLException {
    // The statement is closed in finally. The caller owns the connection, so it stays open and the
    // transaction can continue.
    PreparedStatement pstmt = conex.prepareStatement("delete MEMBEROF where IDMEMBER = " +
                                      "(select IDPRINCIPAL from PRINCIPALS where NAME = ?)");
    try {
      pstmt.setString(1, p.getName());
      pstmt.executeUpdate();
    } finally {
      pstmt.close();
    }
  }

}
