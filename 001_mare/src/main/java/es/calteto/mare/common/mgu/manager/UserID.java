/*
 * Identifies a user by a realm plus the inherited name, using the realm "default" whenever none or
 * null is given; equality and hashing both combine realm and name.
 */
package es.calteto.mare.common.mgu.manager;

/**
 * Identificador de Usuario
 */
public abstract class UserID extends MarePrincipal {
    protected String realm;

    public UserID() {
      this.realm = "default";
    }
    public UserID(String name) {
      super(name);
      this.realm = "default";
    }

    public UserID(String realm, String name) {
        super(name);
        if (realm == null) {
          this.realm = "default";
        } else {
          this.realm = realm;
        }
    }

    public boolean equals (Object o) {
      if ((o instanceof UserID) == false) {
          return false;
        } else {
          UserID id = (UserID) o;
          // Equal only when the realms match exactly and MarePrincipal's own equality also holds.
          if ((realm.compareTo(id.getRealm()) == 0) && (super.equals(o))) {
            return true;
          };
        }
      return false;
    }

    public String getRealm() { return realm; }


    public int hashCode() { 
      // Equal realm and name give equal hashes. Splits such as realm "ab" with name "c" and realm
      // "a" with name "bc" also collide.
      return (getRealm() + getName()).hashCode();  
    }
    public String toString() { return super.toString(); }

}
