/*
 * Stand-in (stubs/): the HTCaaS MyProxy delegation tool, which is not available here. Only what
 * the build needs so far: delegation to a MyProxy server comes with the grid proxy work.
 */
package org.kisti.htc.myproxy;

public class HTCaaS_ProxyInit {
	private String username;
	private String password;
	private String myProxyPassword;

	public HTCaaS_ProxyInit(String username, String password, String myProxyPassword) {
		this.username = username;
		this.password = password;
		this.myProxyPassword = myProxyPassword;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMyProxyPassword(String myProxyPassword) {
		this.myProxyPassword = myProxyPassword;
	}

	/**
	 * @return whether a proxy was delegated; none is yet.
	 */
	public boolean Init() {
		System.err.println("MyProxy delegation is not available yet.");
		return false;
	}
}
