/*
 * Stand-in (stubs/): the HTCaaS MyProxy delegation tool, which is not available here, over jglobus.
 * It makes an RFC 3820 proxy from the user certificate and key that cog.properties names, keeps it
 * as the local proxy file and stores it on the MyProxy server that cog.properties names
 * (host[:port], port 7512 by default).
 */
package org.kisti.htc.myproxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.globus.common.CoGProperties;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.gssapi.GlobusGSSContextImpl;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.MyProxy;
import org.ietf.jgss.GSSCredential;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HTCaaS_ProxyInit {
	static final Logger logger = LoggerFactory.getLogger(HTCaaS_ProxyInit.class);
	/**
	 * Lifetime of the proxy and of the stored credential, in seconds
	 */
	private static final int LIFETIME = 12 * 3600;
	/**
	 * Key size of the proxy; the MyProxy server refuses small keys
	 */
	private static final int STRENGTH = 2048;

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
	 * @return whether the proxy was made and stored on the MyProxy server
	 */
	public boolean Init() {
		CoGProperties props = CoGProperties.getDefault();
		try {
			X509Credential user = new X509Credential(props.getUserCertFile(), props.getUserKeyFile());
			X509Credential proxy = BouncyCastleCertProcessingFactory.getDefault().createCredential(
					user.getCertificateChain(), user.getPrivateKey(password), STRENGTH, LIFETIME,
					GSIConstants.CertificateType.GSI_4_IMPERSONATION_PROXY);
			File file = new File(props.getProxyFile());
			try (OutputStream out = new FileOutputStream(file)) {
				file.setReadable(false, false);
				file.setReadable(true, true);
				proxy.save(out);
			}
			server(props.getProperty("myproxy.server")).put(
					new GlobusGSSCredentialImpl(proxy, GSSCredential.INITIATE_AND_ACCEPT), username, myProxyPassword, LIFETIME);
			return true;
		} catch (Exception e) {
			logger.error("Failed to delegate a proxy: " + e.getMessage());
			return false;
		}
	}

	/**
	 * jglobus offers only TLSv1 and SSLv3, which Java 17 refuses; the MyProxy server speaks TLSv1.2.
	 */
	static MyProxy server(String address) throws ReflectiveOperationException {
		Field field = GlobusGSSContextImpl.class.getDeclaredField("ENABLED_PROTOCOLS");
		field.setAccessible(true);
		Arrays.fill((String[]) field.get(null), "TLSv1.2");
		String[] hostPort = address.split(":");
		return new MyProxy(hostPort[0], hostPort.length > 1 ? Integer.parseInt(hostPort[1]) : MyProxy.DEFAULT_PORT);
	}
}
