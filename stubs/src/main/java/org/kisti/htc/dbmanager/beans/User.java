/*
 * Stand-in (stubs/): a user as the HTCaaS monitoring service reports it: the user type code
 * (see Constants) and the comma-separated service infrastructure ids.
 */
package org.kisti.htc.dbmanager.beans;

public class User {
	private String name;
	private String userType;
	private String serviceInfraID;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getServiceInfraID() {
		return serviceInfraID;
	}

	public void setServiceInfraID(String serviceInfraID) {
		this.serviceInfraID = serviceInfraID;
	}
}
