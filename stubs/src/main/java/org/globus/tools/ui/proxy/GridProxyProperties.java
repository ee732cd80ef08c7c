/*
 * Stand-in (stubs/): the grid proxy settings of the Globus CoG kit's proxy tool, which is not
 * served. It keeps the values in ~/.globus/cog.properties through jglobus CoGProperties.
 */
package org.globus.tools.ui.proxy;

import java.io.File;
import java.io.IOException;

import org.globus.common.CoGProperties;

public class GridProxyProperties {
	private static final String MYPROXY_SERVER = "myproxy.server";

	/**
	 * Loads ~/.globus/cog.properties when it exists.
	 */
	private final CoGProperties props = CoGProperties.getDefault();

	public boolean hasProperties() {
		return new File(CoGProperties.configFile).isFile();
	}

	public boolean saveProperties() {
		try {
			props.save(CoGProperties.configFile);
			return true;
		} catch (IOException e) {
			System.err.println("Cannot write " + CoGProperties.configFile + ": " + e.getMessage());
			return false;
		}
	}

	public void setCACertFile(String caCertLocations) {
		props.setCaCertLocations(caCertLocations);
	}

	public void setUserCertFile(String userCertFile) {
		props.setUserCertFile(userCertFile);
	}

	public void setUserKeyFile(String userKeyFile) {
		props.setUserKeyFile(userKeyFile);
	}

	public void setMyproxyServer(String myproxyServer) {
		props.setProperty(MYPROXY_SERVER, myproxyServer);
	}

	public String getMyproxyServer() {
		return props.getProperty(MYPROXY_SERVER);
	}
}
