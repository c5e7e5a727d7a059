/*
 * Holds version fields as public mutable members, without accessors or checks.
 */
package com.norvarex.bean;

import java.io.Serializable;

public class VersionModel implements Serializable {

	public int forced;
	public String desc;
	public int versionCode;
	public String versionName;
	public String url;
}
