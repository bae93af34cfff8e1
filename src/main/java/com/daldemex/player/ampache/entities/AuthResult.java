/*
 * Root of the handshake reply. getAuth yields the session token, or null when no auth element came
 * back, which is how a failed login shows.
 */
package com.daldemex.player.ampache.entities;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Answer of the handshake: &lt;root&gt;&lt;auth&gt;token&lt;/auth&gt;...&lt;/root&gt;. An error
 * answer has no auth.
 */
@Root(name = "root", strict = false)
public class AuthResult {

	@Element(name = "auth", required = false)
	private String auth;

	public String getAuth() {
		return auth;
	}
}
