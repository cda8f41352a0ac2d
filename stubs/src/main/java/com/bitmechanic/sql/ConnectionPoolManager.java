/*
 * Stand-in for com.bitmechanic.sql.ConnectionPoolManager (BitMechanic's JDBC connection pool, not
 * served by any Maven registry), with only what DBService calls: the constructor with the pool
 * time-out, addAlias(...) and the JDBC driver it registers for URLs "jdbc:bitmechanic:pool:<alias>".
 *
 * A small working pool: each alias opens connections with DriverManager on its own driver/url/user/
 * password and hands them out wrapped, so that close() returns them to the pool.
 * - maxConnections: connections an alias keeps open at most;
 * - maxCheckout: connections of an alias checked out at the same time at most;
 * - checkoutTimeout: milliseconds a caller waits for a free connection before an SQLException;
 * - idleTimeout: milliseconds an idle connection is kept before it is closed;
 * - the constructor's time-out: seconds between two sweeps for idle connections (done on checkout).
 * A value of 0 or less means no limit.
 */
package com.bitmechanic.sql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Logger;

public class ConnectionPoolManager implements Driver {

	public static final String URL_PREFIX = "jdbc:bitmechanic:pool:";

	private final long sweepMillis;
	private final Hashtable<String, Pool> pools = new Hashtable<String, Pool>();

	public ConnectionPoolManager(int poolTimeOut) throws SQLException {
		this.sweepMillis = poolTimeOut * 1000L;
		DriverManager.registerDriver(this);
	}

	public void addAlias(String alias, String driver, String url, String user, String password,
			int maxConnections, int idleTimeout, int checkoutTimeout, int maxCheckout)
			throws ClassNotFoundException, SQLException {
		Class.forName(driver, true, Thread.currentThread().getContextClassLoader());
		pools.put(alias, new Pool(url, user, password, maxConnections, idleTimeout,
				checkoutTimeout, maxCheckout));
	}

	// Driver: an alias this manager does not hold gives null, so DriverManager tries the next one.
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		Pool pool = pools.get(url.substring(URL_PREFIX.length()));
		return pool == null ? null : pool.checkOut();
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() { return 1; }

	public int getMinorVersion() { return 0; }

	public boolean jdbcCompliant() { return false; }

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}

	private static final class Idle {
		final Connection con;
		final long since = System.currentTimeMillis();
		Idle(Connection con) { this.con = con; }
	}

	private final class Pool {
		final String url, user, password;
		final int maxConnections, idleTimeout, checkoutTimeout, maxCheckout;
		final LinkedList<Idle> idle = new LinkedList<Idle>();
		int open, out;
		long lastSweep = System.currentTimeMillis();

		Pool(String url, String user, String password, int maxConnections, int idleTimeout,
				int checkoutTimeout, int maxCheckout) {
			this.url = url; this.user = user; this.password = password;
			this.maxConnections = maxConnections; this.idleTimeout = idleTimeout;
			this.checkoutTimeout = checkoutTimeout; this.maxCheckout = maxCheckout;
		}

		private boolean full() {
			return (maxCheckout > 0 && out >= maxCheckout)
					|| (maxConnections > 0 && idle.isEmpty() && open >= maxConnections);
		}

		synchronized Connection checkOut() throws SQLException {
			long deadline = System.currentTimeMillis() + checkoutTimeout;
			while (full()) {
				long left = deadline - System.currentTimeMillis();
				if (checkoutTimeout > 0 && left <= 0)
					throw new SQLException("No free connection in the pool within " + checkoutTimeout + " ms");
				try {
					wait(checkoutTimeout > 0 ? left : 0);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted waiting for a pooled connection", e);
				}
			}
			long now = System.currentTimeMillis();
			if (now - lastSweep >= sweepMillis) {
				lastSweep = now;
				for (Iterator<Idle> it = idle.iterator(); it.hasNext();) {
					Idle i = it.next();
					if (idleTimeout > 0 && now - i.since > idleTimeout) {
						it.remove();
						discard(i.con);
					}
				}
			}
			Connection con = null;
			while (con == null && !idle.isEmpty()) {
				con = idle.removeFirst().con;
				if (con.isClosed()) { open--; con = null; }
			}
			if (con == null) {
				con = DriverManager.getConnection(url, user, password);
				open++;
			}
			out++;
			return wrap(con);
		}

		synchronized void checkIn(Connection con) {
			out--;
			try {
				if (con.isClosed()) {
					open--;
				} else {
					if (!con.getAutoCommit()) {
						con.rollback();
						con.setAutoCommit(true);
					}
					idle.addFirst(new Idle(con));
				}
			} catch (SQLException e) {
				discard(con);
			}
			notifyAll();
		}

		private void discard(Connection con) {
			open--;
			try { con.close(); } catch (SQLException e) { /* already unusable */ }
		}

		private Connection wrap(final Connection con) {
			return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
					new Class[] { Connection.class }, new InvocationHandler() {
						private boolean closed;

						public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
							String name = m.getName();
							if (name.equals("close")) {
								if (!closed) { closed = true; checkIn(con); }
								return null;
							}
							if (name.equals("isClosed")) return closed;
							if (name.equals("equals")) return proxy == args[0];
							if (name.equals("hashCode")) return System.identityHashCode(proxy);
							if (closed && m.getDeclaringClass() != Object.class)
								throw new SQLException("Connection returned to the pool");
							try {
								return m.invoke(con, args);
							} catch (InvocationTargetException e) {
								throw e.getCause();
							}
						}
					});
		}
	}
}
