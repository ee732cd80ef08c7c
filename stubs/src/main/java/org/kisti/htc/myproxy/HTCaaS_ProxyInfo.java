/*
 * Stand-in (stubs/): the HTCaaS MyProxy information tool, which is not available here, over
 * jglobus. It authenticates with the local proxy file and shows the credential stored on the
 * MyProxy server.
 */
package org.kisti.htc.myproxy;

import org.globus.common.CoGProperties;
import org.globus.gsi.X509Credential;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.CredentialInfo;
import org.globus.tools.ui.proxy.GridProxyProperties;
import org.ietf.jgss.GSSCredential;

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
		try {
			X509Credential proxy = new X509Credential(CoGProperties.getDefault().getProxyFile());
			CredentialInfo info = HTCaaS_ProxyInit.server(properties.getMyproxyServer()).info(
					new GlobusGSSCredentialImpl(proxy, GSSCredential.INITIATE_AND_ACCEPT), username, password);
			System.out.println("username: " + username);
			System.out.println("owner: " + info.getOwner());
			System.out.println("start time: " + info.getStartTimeAsDate());
			System.out.println("end time: " + info.getEndTimeAsDate());
		} catch (Exception e) {
			HTCaaS_ProxyInit.logger.error("Failed to get the proxy information: " + e.getMessage());
		}
	}
}
