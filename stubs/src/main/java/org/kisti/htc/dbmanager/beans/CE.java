/*
 * Stand-in (stubs/): a computing element as the HTCaaS monitoring service reports it.
 */
package org.kisti.htc.dbmanager.beans;

public class CE {
	private String name;
	private int freeCPU;
	private int totalCPU;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFreeCPU() {
		return freeCPU;
	}

	public void setFreeCPU(int freeCPU) {
		this.freeCPU = freeCPU;
	}

	public int getTotalCPU() {
		return totalCPU;
	}

	public void setTotalCPU(int totalCPU) {
		this.totalCPU = totalCPU;
	}
}
