/*
 * Help entry with a title and content. Gson parses it from JSON as one object or a list, and it is
 * passed between components as a Parcelable. The Parcel constructor reads name and then content,
 * mirroring writeToParcel.
 */
package com.selsaro.youche.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class Help implements Parcelable {
	private String name; // 标题
	private String content; // 内容

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public static Parcelable.Creator<Help> getCreator() {
		return CREATOR;
	}

	/**
	 * Required by Parcelable; getCreator returns this same instance.
	 */
	public static final Parcelable.Creator<Help> CREATOR = new Creator<Help>() {
		
		@Override
		public Help[] newArray(int size) {
			return new Help[size];
		}
		
		@Override
		public Help createFromParcel(Parcel p) {
			return new Help(p);
		}
	};

	public Help() {
		super();
	}

	@Override
	public String toString() {
		return "Help [name=" + name + ", content=" + content + "]";
	}

	/**
	 * 解析多条信息
	 */
	public static List<Help> parseToHelpList(String dataJson) {
		// Null input returns null; a JSON parse failure prints the stack trace and also returns
		// null.
		List<Help> data = null;
		if (dataJson == null) {
			data = null;
		} else {
			try {
				Type type = new TypeToken<List<Help>>(){}.getType();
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
	public static Help parseJson(String dataJson) {
		Help data = null;
		if (dataJson == null) {
			data = null;
		} else {
			try {
				Type type = new TypeToken<Help>(){}.getType();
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
		return 0;
	}
	
	/**
	 * Must read in the order writeToParcel writes, name then content, or the two values come back
	 * swapped.
	 */
	public Help(Parcel p) {
		this.name = p.readString();
		this.content = p.readString();
	}
	
	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(name);
		p.writeString(content);
	}
}
