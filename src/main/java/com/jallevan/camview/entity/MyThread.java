/*
 * Holds one connection request: camera serial, user name and password, plus the row holder and
 * record it was created from.
 */
package com.jallevan.camview.entity;

public class MyThread {

	private String sn;
	private String username;
	private String password;
	private ViewHoder holder;
	private CameraRec camera;

	public MyThread(String sn, String username, String password,
			ViewHoder holders, CameraRec cs) {
		this.sn = sn;
		this.username = username;
		this.password = password;
		this.holder = holders;
		this.camera = cs;
	}
}
