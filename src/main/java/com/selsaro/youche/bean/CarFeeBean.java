/*
 * Fee result with public fields: the preauthorized amount, the rent fee and per-item display
 * lines.
 */
package com.selsaro.youche.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 费用模型：
 * 
 * errorcode，preauth，rentfee
 *
 */
public class CarFeeBean {
	public class Displayfeeinfos{
		public String name;
		public String count;	//单位
		public double price;
		public String sum;
		
	}
	public String errorcode;
	public double preauth;	//预授权金额
	public double rentfee;
	/**
	 * Starts as an empty list rather than null, unless a parser replaces it.
	 */
	public List<Displayfeeinfos> displayfeeinfos = new ArrayList<CarFeeBean.Displayfeeinfos>();
}
