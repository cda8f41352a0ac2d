/*
 * Declares the role operations a concrete manager must supply: creating, renaming and removing
 * roles; granting, revoking or replacing a principal's roles; and querying a principal's roles,
 * its admin roles or all roles.
 */
package es.calteto.mare.common.mgu.manager;

import es.calteto.mare.common.exception.MareException;

import java.util.Collection;
import java.util.HashSet;

public abstract class RoleManager extends Manager {
    public RoleManager() throws es.calteto.mare.common.exception.MareException {
        // Hands the fixed name roleManager to the Manager constructor.
        super("roleManager");
    }

	/**
	 * Takes the new principal together with the roles it starts with.
	 */
	public abstract void createPrincipal(MarePrincipal principal, Collection roles)
    throws MareException;	

    public abstract void createRole(Role role) throws MareException;

    public abstract boolean exists(Role role) throws MareException;

    public abstract HashSet getAdminRoles(MarePrincipal principal)
        throws MareException;

    public abstract Collection getAllRoles() throws MareException;

    public abstract HashSet getRoles(MarePrincipal principal)
        throws MareException;

    public abstract void grantRole(MarePrincipal principal, Role role)
        throws MareException;

    public abstract void removePrincipal(MarePrincipal principal)
        throws MareException;

    public abstract void removeRole(Role role) throws MareException;

    public abstract void renameRole(Role role, String newName) throws MareException;

    public abstract void revokeRole(MarePrincipal principal, Role role)
        throws MareException;

    public abstract void setRoles(MarePrincipal principal,
        Collection roles) throws MareException;
}
