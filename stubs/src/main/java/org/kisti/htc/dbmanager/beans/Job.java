/*
 * Stand-in (stubs/): a subjob of a metajob as the HTCaaS services report it. A missing subjob
 * comes back with id 0.
 */
package org.kisti.htc.dbmanager.beans;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Job {
	private int id;
	private int metaJobId;
	private int seq;
	private String name;
	private String status;
	private Date startTimestamp;
	private Date lastUpdateTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMetaJobId() {
		return metaJobId;
	}

	public void setMetaJobId(int metaJobId) {
		this.metaJobId = metaJobId;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	/**
	 * What htcaas-job-status -m {metajobId} -s {subjobId} shows.
	 */
	public String toString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return "==================================================================\n"
				+ "Job ID:\t\t" + id + "\n"
				+ "MetaJob ID:\t" + metaJobId + "\n"
				+ "SubJob ID:\t" + seq + "\n"
				+ "Name:\t\t" + name + "\n"
				+ "Status:\t\t" + status + "\n"
				+ "Start Time:\t" + (startTimestamp == null ? "-" : format.format(startTimestamp)) + "\n"
				+ "Last Update:\t" + (lastUpdateTime == null ? "-" : format.format(lastUpdateTime)) + "\n"
				+ "==================================================================";
	}
}
