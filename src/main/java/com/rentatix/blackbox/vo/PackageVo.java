/*
 * Plain holder that pairs a display label with a package name; both fields start null and change
 * only through the setters.
 */
package com.rentatix.blackbox.vo;


public class PackageVo {


	private String label;
	private String packageName;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}


}
