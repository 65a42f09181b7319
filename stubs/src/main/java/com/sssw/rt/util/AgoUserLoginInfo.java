// Stand-in for the SilverStream application server client runtime (com.sssw.*), which no registry
// serves and whose server cannot run here. The credentials an AgiUserLogin callback hands back (called members only).
package com.sssw.rt.util;

public class AgoUserLoginInfo {

	private final String user;
	private final String password;

	public AgoUserLoginInfo(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
