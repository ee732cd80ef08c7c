/*
 * Stand-in (stubs/): the HTCaaS MyProxy information tool, which is not available here. Only what
 * the build needs so far: reading the stored credential comes with the grid proxy work.
 */
package org.kisti.htc.myproxy;

import org.globus.tools.ui.proxy.GridProxyProperties;

public class HTCaaS_ProxyInfo {
	private final GridProxyProperties properties;
	private final String username;
	private final String password;

	public HTCaaS_ProxyInfo(GridProxyProperties properties, String username, String password) {
		this.properties = properties;
		this.username = username;
		this.password = password;
	}

	public void Info() {
		System.err.println("MyProxy information is not available yet.");
	}
}
