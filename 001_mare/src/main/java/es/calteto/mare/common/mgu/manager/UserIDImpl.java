/*
 * Concrete UserID with no state of its own; both constructors delegate unchanged.
 */
package es.calteto.mare.common.mgu.manager;

public class UserIDImpl extends UserID {

  public UserIDImpl(String name) {
    super(name);
  }
  public UserIDImpl(String realm, String name) {
    super(realm, name);
  }

}
