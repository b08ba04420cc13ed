/*
 * Serializable holder of one server id string, read and set through its getter and setter.
 */
package com.jallevan.camview.entity;

import java.io.Serializable;

public class ServerEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String serverId;

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
}
