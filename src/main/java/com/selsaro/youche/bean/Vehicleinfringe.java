/*
 * Carries one page of infringement records: a totalpage count kept as a string and a list of
 * Infringes. Each Infringes entry holds one record's order, plate, renter, date, address, reason
 * and score deduction. Both classes implement Serializable, and the nested class is static, so
 * instances can be written with Java serialization without an outer instance.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

public class Vehicleinfringe implements Serializable{

	private String totalpage;
	/**
	 * This starts null, so iterating without a check throws NullPointerException until
	 * setInfringes supplies a list. For serialization, the list passed in must itself be
	 * serializable, or writing the object fails with NotSerializableException.
	 */
	private List<Infringes> infringes;
	public String getTotalpage() {
		return totalpage;
	}
	public void setTotalpage(String totalpage) {
		this.totalpage = totalpage;
	}
	public List<Infringes> getInfringes() {
		return infringes;
	}
	public void setInfringes(List<Infringes> infringes) {
		this.infringes = infringes;
	}
	@Override
	public String toString() {
		return "Vehicleinfringe [totalpage=" + totalpage + ", infringes="
				+ infringes + "]";
	}
	public static class Infringes implements Serializable{
		
		private String infringeid;
		private String orderno;
		private String operateflag;
		private String infringereason;
		private String license;
		private String customername;
		private String infringedate;
		private String infringaddress;
		/**
		 * deductScore is text like the other fields, so numeric use needs parsing.
		 */
		private String deductScore;
		
		public String getDeductScore() {
			return deductScore;
		}
		public void setDeductScore(String deductScore) {
			this.deductScore = deductScore;
		}
		public String getInfringeid() {
			return infringeid;
		}
		public void setInfringeid(String infringeid) {
			this.infringeid = infringeid;
		}
		public String getOrderno() {
			return orderno;
		}
		public void setOrderno(String orderno) {
			this.orderno = orderno;
		}
		public String getOperateflag() {
			return operateflag;
		}
		public void setOperateflag(String operateflag) {
			this.operateflag = operateflag;
		}
		public String getInfringereason() {
			return infringereason;
		}
		public void setInfringereason(String infringereason) {
			this.infringereason = infringereason;
		}
		public String getLicense() {
			return license;
		}
		public void setLicense(String license) {
			this.license = license;
		}
		public String getCustomername() {
			return customername;
		}
		public void setCustomername(String customername) {
			this.customername = customername;
		}
		public String getInfringedate() {
			return infringedate;
		}
		public void setInfringedate(String infringedate) {
			this.infringedate = infringedate;
		}
		public String getInfringaddress() {
			return infringaddress;
		}
		public void setInfringaddress(String infringaddress) {
			this.infringaddress = infringaddress;
		}
		
		/**
		 * Null fields show as the text null.
		 */
		@Override
		public String toString() {
			return "Infringes [infringeid=" + infringeid + ", orderno="
					+ orderno + ", operateflag=" + operateflag
					+ ", infringereason=" + infringereason + ", license="
					+ license + ", customername=" + customername
					+ ", infringedate=" + infringedate + "]";
		}
	}
}
