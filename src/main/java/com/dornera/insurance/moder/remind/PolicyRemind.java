/*
 * Mutable data holder for one policy reminder entry, with thirteen string fields, each exposed by
 * its own getter and setter and no logic between them. Dates, status and surplus are kept as raw
 * strings, so any parsing, formatting or arithmetic happens in the code that fills or reads the
 * object.
 */
package com.dornera.insurance.moder.remind;

public class PolicyRemind {
	/**
	 * Every field starts as null and stays so until its setter runs, so a reader must expect null
	 * from any getter.
	 */
	private String coverage;
	private String effectivedate;
	private String grade;
	private String headimg;
	private String improve;
	private String insurancename;
	private String name;
	private String policyname;
	private String sex;
	private String status;
	private String surplus;
	/**
	 * uid and uiid are separate fields with separate accessors; setting one leaves the other
	 * untouched.
	 */
	private String uid;
	private String uiid;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getHeadimg() {
		return headimg;
	}
	public void setHeadimg(String headimg) {
		this.headimg = headimg;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Holds the raw value; ClientInfoUtil.getSex can turn the codes "0" and "1" into display text.
	 */
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getImprove() {
		return improve;
	}
	public void setImprove(String improve) {
		this.improve = improve;
	}
	public String getUiid() {
		return uiid;
	}
	public void setUiid(String uiid) {
		this.uiid = uiid;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getSurplus() {
		return surplus;
	}
	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}
	public String getEffectivedate() {
		return effectivedate;
	}
	public void setEffectivedate(String effectivedate) {
		this.effectivedate = effectivedate;
	}
	public String getInsurancename() {
		return insurancename;
	}
	public void setInsurancename(String insurancename) {
		this.insurancename = insurancename;
	}
	public String getCoverage() {
		return coverage;
	}
	public void setCoverage(String coverage) {
		this.coverage = coverage;
	}
	public String getPolicyname() {
		return policyname;
	}
	public void setPolicyname(String policyname) {
		this.policyname = policyname;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	
}
