/*
 * Contract for an external security backend: authenticate credentials, authorize a subject against
 * them, and mirror user deactivation plus user or role deletion. Only the first two methods
 * declare MareException.
 */
package es.calteto.mare.common.mgu.provider;

import es.calteto.mare.common.exception.MareException;
import es.calteto.mare.common.mgu.manager.Role;
import es.calteto.mare.common.mgu.manager.UserID;
import es.calteto.mare.common.mii.MareCredentials;

import javax.security.auth.Subject;

public interface MareExternalSecurityProvider {
        
    public Boolean authenticate(MareCredentials credenciales) throws MareException;
    
    public Boolean authorize(Subject entidad, MareCredentials credenciales) throws MareException;
    
    public void setDeactivated(UserID user, Boolean deactivated);
    
    public void dropUser(UserID user);
    
    public void dropRole(Role role);
}
