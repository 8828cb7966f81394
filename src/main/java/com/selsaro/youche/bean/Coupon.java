/*
 * Coupon record with eight string fields. Gson parses it from JSON, as either a list or a single
 * object, and it travels between components as a Parcelable. CREATOR rebuilds it through the
 * Parcel constructor. That constructor must read the strings in exactly the order writeToParcel
 * writes them, because a Parcel is read back by position.
 */
package com.selsaro.youche.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Coupon implements Parcelable{
	private String couponno;// 优惠劵编号
	private String amount; // 面值
	private String name;	//名称
	private String gettime; // 获取时间
	private String effecttime; // 生效时间
	private String expiretime; // 过期时间
	private String describes; // 描述
	private String statusname; // 状态名称
	
	public String getCouponno() {
		return couponno;
	}

	public void setCouponno(String couponno) {
		this.couponno = couponno;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGettime() {
		return gettime;
	}

	public void setGettime(String gettime) {
		this.gettime = gettime;
	}

	public String getEffecttime() {
		return effecttime;
	}

	public void setEffecttime(String effecttime) {
		this.effecttime = effecttime;
	}

	public String getExpiretime() {
		return expiretime;
	}

	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public String getDescribes() {
		return describes;
	}

	public void setDescribes(String describes) {
		this.describes = describes;
	}

	public String getStatusname() {
		return statusname;
	}

	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}

	/**
	 * Returns the same CREATOR instance that Android looks up when unparceling.
	 */
	public static Parcelable.Creator<Coupon> getCreator() {
		return CREATOR;
	}

	/**
	 * Parcelable unmarshalling requires this public static field named CREATOR.
	 */
	public static final Parcelable.Creator<Coupon> CREATOR = new Creator<Coupon>() {
		
		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}
		
		@Override
		public Coupon createFromParcel(Parcel p) {
			return new Coupon(p);
		}
	};

	/**
	 * Gson can instantiate the class through this no-argument constructor.
	 */
	public Coupon() {
		super();
	}

	@Override
	public String toString() {
		return "Coupon [couponno=" + couponno + ", amount=" + amount
				+ ", name=" + name + ", gettime=" + gettime + ", effecttime="
				+ effecttime + ", expiretime=" + expiretime + ", describes="
				+ describes + ", statusname=" + statusname + "]";
	}

	/**
	 * 解析多条信息
	 */
	public static List<Coupon> parseToCouponList(String dataJson) {
		// Expects a top-level JSON array. Null input returns null, and a parse failure prints the
		// stack trace and also returns null.
		List<Coupon> data = null;
		if (dataJson == null) {
			data = null;
		} else {
			try {
				// The anonymous TypeToken subclass keeps the List<Coupon> element type, which
				// erasure would otherwise drop.
				Type type = new TypeToken<List<Coupon>>(){}.getType();
				Gson gson = new Gson();
				data = gson.fromJson(dataJson, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 解析一条信息
	 */
	public static Coupon parseJson(String dataJson) {
		// Same contract as the list parser, but for a single JSON object.
		Coupon data = null;
		if (dataJson == null) {
			data = null;
		} else {
			try {
				Type type = new TypeToken<Coupon>(){}.getType();
				Gson gson = new Gson();
				data = gson.fromJson(dataJson, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Reads couponno, amount, name, gettime, effecttime, expiretime, describes and statusname, the
	 * same order writeToParcel uses. Inserting a field in only one of the two shifts every later
	 * value.
	 */
	public Coupon(Parcel p) {
		this.couponno = p.readString();
		this.amount=p.readString();
		this.name=p.readString();
		this.gettime=p.readString();
		this.effecttime=p.readString();
		this.expiretime=p.readString();
		this.describes=p.readString();
		this.statusname=p.readString(); 
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Any change to this order must be made in the Parcel constructor too.
		p.writeString(couponno);
		p.writeString(amount);
		p.writeString(name);
		p.writeString(gettime);
		p.writeString(effecttime);
		p.writeString(expiretime);
		p.writeString(describes);
		p.writeString(statusname);
	}
}
