/*
 * Holds one page of account journal entries from the transdetail reply; every value stays a
 * string, and with no setters only parsing fills the fields.
 */
package com.selsaro.youche.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 交易明细: the transdetail reply body, one page of account journal entries.
 */
public class DealDetailsBody implements Serializable {

	/**
	 * Page count as text; convert it before comparing it with a page index.
	 */
	private String totalpage;
	/**
	 * Null when the reply lacks the journal key.
	 */
	private List<Journal> journal;

	public String getTotalpage() {
		return totalpage;
	}

	public List<Journal> getJournal() {
		return journal;
	}

	@Override
	public String toString() {
		return "DealDetailsBody [totalpage=" + totalpage + ", journal=" + journal + "]";
	}

	/**
	 * Field names must match the reply's keys, since parsing maps them by name.
	 */
	public static class Journal implements Serializable {
		/**
		 * "1" 消费, "2" 充值, "3" 退款.
		 */
		private String journalType;
		/**
		 * 交易金额 and 余额 are numeric strings, e.g. "8".
		 */
		private String account;
		private String curbalance;
		private String date;

		public String getJournalType() {
			return journalType;
		}

		public String getAccount() {
			return account;
		}

		public String getCurbalance() {
			return curbalance;
		}

		public String getDate() {
			return date;
		}

		@Override
		public String toString() {
			return "Journal [journalType=" + journalType + ", account=" + account
					+ ", curbalance=" + curbalance + ", date=" + date + "]";
		}
	}
}
