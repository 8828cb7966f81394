/*
 * Holds an account query result: the balance and frozen amount as strings, and the available
 * amount as a double.
 */
package com.selsaro.youche.bean;

public class AccountInfoQueryMyaccount {
	private String accountbalance;// 账户余额
	private String frozenamount;// 记录总当前冻结金额
	/**
	 * Unlike the other two, this is a primitive double, so it reads 0.0 until set.
	 */
	private double availableamount;// 可用余额

	public String getAccountbalance() {
		return accountbalance;
	}

	public void setAccountbalance(String accountbalance) {
		this.accountbalance = accountbalance;
	}

	public String getFrozenamount() {
		return frozenamount;
	}

	public void setFrozenamount(String frozenamount) {
		this.frozenamount = frozenamount;
	}

	public double getAvailableamount() {
		return availableamount;
	}

	public void setAvailableamount(double availableamount) {
		this.availableamount = availableamount;
	}

	@Override
	public String toString() {
		return "AccountInfoQueryMyaccount [accountbalance=" + accountbalance
				+ ", frozenamount=" + frozenamount + ", availableamount="
				+ availableamount + "]";
	}

}
