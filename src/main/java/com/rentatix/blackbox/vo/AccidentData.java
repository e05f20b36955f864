/*
 * Holds one accident record as plain mutable fields: an index, a start time, a thumbdata byte
 * array and the int fields regdt and delyn. Callers either fill all five through the full
 * constructor or start empty and use the setters.
 */
package com.rentatix.blackbox.vo;

public class AccidentData {

	private long idx;
	private long starttime;
	/**
	 * The array is stored and returned as the same reference, so a caller changing it afterwards
	 * changes what this object holds.
	 */
	private byte[] thumbdata;
	private int regdt;
	private int delyn;
	
	
	public long getIdx() {
		return idx;
	}
	public void setIdx(long idx) {
		this.idx = idx;
	}
	public byte[] getThumbdata() {
		return thumbdata;
	}
	public void setThumbdata(byte[] thumbdata) {
		this.thumbdata = thumbdata;
	}
	public int getRegdt() {
		return regdt;
	}
	public void setRegdt(int regdt) {
		this.regdt = regdt;
	}
	public int getDelyn() {
		return delyn;
	}
	public void setDelyn(int delyn) {
		this.delyn = delyn;
	}
	public long getStarttime() {
		return starttime;
	}
	public void setStarttime(long startime) {
		this.starttime = startime;
	}
	
	/**
	 * Parameter order is idx, start time, thumbdata, regdt, delyn; the start-time parameter is
	 * spelled startime but lands in starttime.
	 */
	public AccidentData(long idx, long startime, byte[] thumbdata, int regdt, int delyn) {
		this.idx = idx;
		this.starttime = startime;
		this.thumbdata = thumbdata;
		this.regdt = regdt;
		this.delyn = delyn;
	}
	
	public AccidentData(){
	}

	
	
}
