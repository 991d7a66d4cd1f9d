/*
 * Plain data holder pairing a remark with a reminder time, both kept as unparsed strings behind
 * getters and setters.
 */
package com.dornera.insurance.moder.remind;

public class MatterRemind {
	private String remark;
	private String remindtime;

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getRemindtime() {
		return remindtime;
	}

	public void setRemindtime(String remindtime) {
		this.remindtime = remindtime;
	}

}
