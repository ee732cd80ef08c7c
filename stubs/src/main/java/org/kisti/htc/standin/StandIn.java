/*
 * Stand-in (stubs/): the HTCaaS servers, which run jobs on other machines and are not rebuilt.
 * This one program publishes the job manager, monitoring and user data manager services on this
 * machine, at the addresses that conf/HTCaaS_Client.conf gives the CLI, answering from
 * stubs/standin.properties and from what the clients did. Start it from the project root.
 */
package org.kisti.htc.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.cxf.aegis.databinding.AegisDatabinding;
import org.apache.cxf.frontend.ServerFactoryBean;
import org.kisti.htc.jobmanager.server.JobManager;
import org.kisti.htc.monitoring.server.Monitoring;
import org.kisti.htc.udmanager.server.UserDataManager;

public class StandIn {
	public static final String SETTINGS = "stubs/standin.properties";
	public static final String CLIENT_CONF = "conf/HTCaaS_Client.conf";

	private static Properties settings;
	private static File store;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("HTCaaS service stand-in is running. Stop it with Ctrl-C.");
	}

	/**
	 * Publishes the three services once per JVM.
	 */
	public static synchronized void start() throws IOException {
		if (settings != null) {
			return;
		}
		Properties loaded = load(SETTINGS);
		Properties conf = load(CLIENT_CONF);
		store = new File(loaded.getProperty("store")).getAbsoluteFile();
		JobStore jobs = new JobStore();
		publish(JobManager.class, new JobManagerImpl(jobs), conf.getProperty("JobManager.Address"), true);
		publish(Monitoring.class, new MonitoringImpl(jobs), conf.getProperty("Monitoring.Address"), true);
		publish(UserDataManager.class, new UserDataManagerImpl(), conf.getProperty("UDManager.Address"), false);
		settings = loaded;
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
