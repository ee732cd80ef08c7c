/*
 * Stand-in (stubs/): the file bean of the HTCaaS user data manager service, with the members the
 * CLI uses. The DataHandler travels as an MTOM attachment.
 */
package org.kisti.htc.udmanager.bean;

import javax.activation.DataHandler;

public class DataHandlerFile {
	private String name;
	private DataHandler dfile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DataHandler getDfile() {
		return dfile;
	}

	public void setDfile(DataHandler dfile) {
		this.dfile = dfile;
	}
}
