/*
 * Holds one parsed RF advertisement (address, name, area id, channel and flag) and carries it
 * between components as a Parcelable.
 */
package com.milevia.tyt.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

public class AdvEntity implements Parcelable {
	public static final Parcelable.Creator<AdvEntity> CREATOR = new AdvEntityCreator();
	//广播设备的mac地址
	private String address;
	private String name;
	//广播中获取的区域id
	private int areaId;
	//广播中广播的通道
	private String channel;
	/**
	 * Stored as an int although it is parsed from a single signed byte, so a byte of 0xFF arrives
	 * here as -1.
	 */
	private int flag;

	public AdvEntity(){
		super();
	}

	/**
	 * Reads the fields in the exact order writeToParcel writes them; changing one order without
	 * the other mixes up the fields.
	 */
	protected AdvEntity(Parcel parcel){
		this.address = parcel.readString();
		this.name = parcel.readString();
		this.areaId = parcel.readInt();
		this.channel = parcel.readString();
		this.flag = parcel.readInt();
	}

	public AdvEntity(String address, String name, int areaId, String channel, int flag) {
		this.address = address;
		this.name = name;
		this.areaId = areaId;
		this.channel = channel;
		this.flag = flag;
	}

	public String getAddress() {
		return address;
	}

	public int getAreaId() {
		return areaId;
	}

	public String getName() {
		return name;
	}

	public String getChannel() {
		return channel;
	}

	@Override
	public int describeContents() {
		// 0 means the parcel holds no file descriptors.
		return 0;
	}

	public int getFlag() {
		return flag;
	}

	@Override
	public String toString() {
		// The address is left out of this text.
		return "name=" + name + ", " + "areaid=" + areaId + ", " + "channel=" + channel + ", " + "flag=" + flag;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.address);
		dest.writeString(this.name);
		dest.writeInt(this.areaId);
		dest.writeString(this.channel);
		dest.writeInt(this.flag);
	}
}
