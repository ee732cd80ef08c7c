/*
 * Stand-in (stubs/): a metajob (one submitted JSDL and its subjobs) as the HTCaaS services report it.
 */
package org.kisti.htc.dbmanager.beans;

import java.util.Date;

public class MetaJob {
	private int id;
	private String status;
	private String user;
	private String app;
	private int num;
	private int total;
	private String JSDL;
	private Date startTimestamp;
	private Date lastUpdateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getJSDL() {
		return JSDL;
	}

	public void setJSDL(String JSDL) {
		this.JSDL = JSDL;
	}

	public Date getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(Date startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
