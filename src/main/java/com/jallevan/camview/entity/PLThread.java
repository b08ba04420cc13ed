/*
 * Holds one connection request that carries an IP address and port besides serial, user name and
 * password, plus the row holder and camera record.
 */
package com.jallevan.camview.entity;

public class PLThread {

	private String sn;
	private String username;
	private String password;
	private String IP;
	private int port;
	private ViewHoder holder;
	private CameraRec rec;

	public PLThread(String sn, String username, String password, String IP,
			int port, ViewHoder holder, CameraRec ca) {
		this.sn = sn;
		this.username = username;
		this.password = password;
		this.IP = IP;
		this.port = port;
		this.holder = holder;
		this.rec = ca;

	}
}
