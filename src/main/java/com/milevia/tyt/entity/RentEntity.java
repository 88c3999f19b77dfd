/*
 * Stores one rental listing, with tenant, monthly rent, period, paid flag and property
 * description, and flattens it into an Android Parcel. writeToParcel and the Parcel constructor
 * share one order, which here matches the declaration order of the 18 fields. A field added to
 * only one of the two methods shifts every later read onto the wrong value. The paid flag travels
 * as one byte and the status as an int.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RentEntity implements Parcelable {
	private String rentId;
	private String tenantName;// 房客姓名
	private String tenantPhone;// 房客手机号
	/**
	 * The monthly rent is a float with no check, so zero or negative values pass through
	 * unchanged.
	 */
	private float monthlyRent;// 月租金
	private String startDate;
	private String endDate;
	private boolean paid;// 是否缴纳 true-是 false-否
	private int status;// 状态
	private String address;
	private String city;
	private String district;
	private String community;// 小区
	private String roomType;
	private String area;
	private String floor;
	private String direction;
	private String remark;
	private String photo;

	/**
	 * Rebuilds a listing from a Parcel written by writeToParcel. It is package-private, so only
	 * classes in this package can call it.
	 */
	RentEntity(Parcel in) {
		rentId = in.readString();
		tenantName = in.readString();
		tenantPhone = in.readString();
		monthlyRent = in.readFloat();
		startDate = in.readString();
		endDate = in.readString();
		// Any nonzero byte reads as paid.
		paid = in.readByte() != 0;
		// The status is read right after the paid byte, matching writeToParcel. Swapping these two
		// reads in only one method would misread both values.
		status = in.readInt();
		address = in.readString();
		city = in.readString();
		district = in.readString();
		community = in.readString();
		roomType = in.readString();
		area = in.readString();
		floor = in.readString();
		direction = in.readString();
		remark = in.readString();
		photo = in.readString();
	}
	public String getRentId() {
		return rentId;
	}

	public void setMonthlyRent(float monthlyRent) {
		this.monthlyRent = monthlyRent;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRentId(String rentId) {
		this.rentId = rentId;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public String getTenantName() {
		return tenantName;
	}

	public void setTenantName(String tenantName) {
		this.tenantName = tenantName;
	}

	public String getTenantPhone() {
		return tenantPhone;
	}

	public void setTenantPhone(String tenantPhone) {
		this.tenantPhone = tenantPhone;
	}

	public float getMonthlyRent() {
		return monthlyRent;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getStatus() {
		return status;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	/**
	 * The static CREATOR field that Android uses to recreate RentEntity objects is built from
	 * RentCreator, a class of this package.
	 */
	public static final Creator<RentEntity> CREATOR = new RentCreator();

	/**
	 * Every field starts at its Java default: null, 0f, false or 0.
	 */
	public RentEntity() {}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// 必须按声明的顺序读取数据
		dest.writeString(rentId);
		dest.writeString(tenantName);
		dest.writeString(tenantPhone);
		dest.writeFloat(monthlyRent);
		dest.writeString(startDate);
		dest.writeString(endDate);
		// paid is written as 1 or 0 in the slot the constructor reads with readByte.
		dest.writeByte((byte) (paid ? 1 : 0));
		dest.writeInt(status);
		dest.writeString(address);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(community);
		dest.writeString(roomType);
		dest.writeString(area);
		dest.writeString(floor);
		dest.writeString(direction);
		dest.writeString(remark);
		dest.writeString(photo);
	}

}
