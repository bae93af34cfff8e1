/*
 * Plugs a custom connection type into Apache HttpClient's single-connection manager by overriding
 * the operator factory. The superclass constructor calls createConnectionOperator, so every
 * connection this manager opens is an IcyClientConnection.
 */
package com.daldemex.player.helper;

import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.DefaultClientConnectionOperator;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Connection manager whose connections are IcyClientConnections, so that the answers of
 * streaming servers ("ICY 200 OK") are read like HTTP answers.
 */
public class IcyClientConnManager extends SingleClientConnManager {

	public IcyClientConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}

	@Override
	protected ClientConnectionOperator createConnectionOperator(SchemeRegistry schreg) {
		return new DefaultClientConnectionOperator(schreg) {
			@Override
			public OperatedClientConnection createConnection() {
				return new IcyClientConnection();
			}
		};
	}

}
