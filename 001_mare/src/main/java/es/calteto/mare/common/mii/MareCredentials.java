/*
 * Holds a principal and a password object, and answers JAAS name and password callbacks from them,
 * while toString shows the user but masks the password.
 */
package es.calteto.mare.common.mii;

import es.calteto.mare.common.mgu.manager.MarePrincipal;

import java.io.IOException;
import java.io.Serializable;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class MareCredentials implements CallbackHandler, Serializable {

	/**
	 * Kept as Object: handle uses its toString, while ServicesHelper casts it to String.
	 */
	private Object password;

	private MarePrincipal user;

	public MareCredentials(MarePrincipal user, Object passw) {
		this.user = user;
		this.password = passw;
	}

	public Object getPassword() {
		return password;
	}

	public MarePrincipal getUser() {
		return user;
	}
	public void setPassword(Object password) {
		this.password = password;
	}

	public void setUser(MarePrincipal user) {
		this.user = user;
	}

	public String toString() {
		return this.user + " - ########";
	}

	/**
	 * Fills each NameCallback with the principal's name and each PasswordCallback with the
	 * password's toString characters. The first callback of any other type throws
	 * UnsupportedCallbackException, and callbacks earlier in the array stay filled.
	 */
	public void handle(Callback[] callbacks)
			throws IOException, UnsupportedCallbackException {

		for (int i = 0; i < callbacks.length; i++) {
			if (callbacks[i] instanceof NameCallback) {
				((NameCallback) callbacks[i]).setName(this.getUser().getName());
			} else if (callbacks[i] instanceof PasswordCallback) {
				((PasswordCallback) callbacks[i]).setPassword(this.getPassword().toString().toCharArray());
			} else {
				throw new UnsupportedCallbackException(callbacks[i],
						"Callback type not supported.");
			}
		}

	}

}
