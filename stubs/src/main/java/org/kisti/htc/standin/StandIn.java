/*
 * Stand-in (stubs/): the HTCaaS servers, which run jobs on other machines and are not rebuilt.
 * This one program publishes the job manager, monitoring and user data manager services on this
 * machine, at the addresses that conf/HTCaaS_Client.conf gives the CLI, answering from
 * stubs/standin.properties and from what the clients did, over https when that file says
 * SSL.Authentication=true. Start it from the project root.
 */
package org.kisti.htc.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.security.KeyStore;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.cxf.BusFactory;
import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.configuration.jsse.TLSServerParameters;
import org.apache.cxf.configuration.security.ClientAuthentication;
import org.apache.cxf.frontend.ServerFactoryBean;
import org.apache.cxf.transport.http_jetty.JettyHTTPServerEngineFactory;
import org.kisti.htc.jobmanager.server.JobManager;
import org.kisti.htc.monitoring.server.Monitoring;
import org.kisti.htc.udmanager.server.UserDataManager;

public class StandIn {
	public static final String SETTINGS = "stubs/standin.properties";
	public static final String CLIENT_CONF = "conf/HTCaaS_Client.conf";

	private static Properties settings;
	private static File store;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("HTCaaS service stand-in is running. Stop it with Ctrl-C.");
	}

	/**
	 * Publishes the three services once per JVM.
	 */
	public static synchronized void start() throws Exception {
		if (settings != null) {
			return;
		}
		Properties loaded = load(SETTINGS);
		Properties conf = load(CLIENT_CONF);
		store = new File(loaded.getProperty("store")).getAbsoluteFile();
		String[] addresses = { conf.getProperty("JobManager.Address"), conf.getProperty("Monitoring.Address"),
				conf.getProperty("UDManager.Address") };
		if ("true".equals(conf.getProperty("SSL.Authentication"))) {
			for (int i = 0; i < addresses.length; i++) {
				addresses[i] = addresses[i].replace("http", "https");
				secure(new URL(addresses[i]).getPort(), loaded, conf);
			}
		}
		JobStore jobs = new JobStore();
		publish(JobManager.class, new JobManagerImpl(jobs), addresses[0], true);
		publish(Monitoring.class, new MonitoringImpl(jobs), addresses[1], true);
		publish(UserDataManager.class, new UserDataManagerImpl(), addresses[2], false);
		settings = loaded;
	}

	/**
	 * HTTPS on the port, as the clients ask for it with SSL.Authentication=true: the server
	 * certificate that the stand-in's settings name, trusting the CA keystore that the clients trust,
	 * and asking each client for its certificate.
	 */
	private static void secure(int port, Properties settings, Properties conf) throws Exception {
		String password = settings.getProperty("ssl.keystore.password");
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(settings.getProperty("ssl.keystore"), password), password.toCharArray());
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore(conf.getProperty("SSL.CA.Keystore.Path"), conf.getProperty("SSL.CA.Keystore.Password")));
		TLSServerParameters tls = new TLSServerParameters();
		tls.setKeyManagers(keys.getKeyManagers());
		tls.setTrustManagers(trust.getTrustManagers());
		ClientAuthentication clientAuthentication = new ClientAuthentication();
		clientAuthentication.setWant(true);
		clientAuthentication.setRequired(true);
		tls.setClientAuthentication(clientAuthentication);
		BusFactory.getDefaultBus().getExtension(JettyHTTPServerEngineFactory.class).setTLSServerParametersForPort(port, tls);
	}

	private static KeyStore keyStore(String file, String password) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(file)) {
			keyStore.load(in, password.toCharArray());
		}
		return keyStore;
	}

	private static Properties load(String file) throws IOException {
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(file)) {
			props.load(in);
		}
		return props;
	}

	/**
	 * Aegis for the job manager and monitoring, the default binding with MTOM for the user data
	 * manager, as the clients build theirs.
	 */
	private static void publish(Class<?> type, Object bean, String address, boolean aegis) {
		ServerFactoryBean factory = new ServerFactoryBean();
		factory.setServiceClass(type);
		factory.setServiceBean(bean);
		factory.setAddress(address);
		if (aegis) {
			factory.getServiceFactory().setDataBinding(new AegisDatabinding());
		} else {
			Map<String, Object> props = new HashMap<String, Object>();
			props.put("mtom-enabled", Boolean.TRUE);
			factory.setProperties(props);
		}
		factory.create();
	}

	/**
	 * @return the file of the store that a remote path names
	 */
	static File storeFile(String remote) {
		return new File(store, Paths.get("/").resolve(remote).normalize().toString());
	}

	static String setting(String name) {
		return settings.getProperty(name);
	}

	/**
	 * @return the user's password, type code, service infrastructure ids and OTP, or null for an
	 *         unknown user
	 */
	static String[] user(String id) {
		String value = setting("user." + id);
		return value == null ? null : value.split(";");
	}
}
