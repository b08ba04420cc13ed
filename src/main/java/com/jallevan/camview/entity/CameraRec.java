/*
 * Holds one camera's settings and account in public fields. It is serializable, so a record can
 * travel in an Intent extra. The four getters only return the host, port, user name and password.
 */
package com.jallevan.camview.entity;

import java.io.Serializable;

public class CameraRec implements Serializable {
	/**
	 * Fixed at 1, so a serialized record keeps matching this class while its fields keep their
	 * names and types.
	 */
	private static final long serialVersionUID = 1L;

	public String name;
	public String host;
	public int port;
	public String username;
	public String password;
	public String sn;
	public String mac;
	public String netMask;
	public String mdns;
	public String sdns;
	public String ddnsuser;
	public String ddnsp;
	public String ddn;
	public String gw;
	public String version;
	public int dhcpen;
	public int istream;
	public String channeName;
	public String channeNum;
	public String udpPort;
	public String domainName;
	public String remoteID;
	public String online;
	public int key;
	public int isLoad;
	public int ks;
	public int co;
	public int style;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
