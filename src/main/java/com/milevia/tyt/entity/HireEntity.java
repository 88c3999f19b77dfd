/*
 * Carries one rental contract record, with tenant, landlord, property and map-position data, and
 * flattens it into an Android Parcel for passing between components. writeToParcel and the Parcel
 * constructor walk the 22 fields in one shared order, which here follows the declaration order. If
 * a field is added to one method but not the other, every later read lands on the wrong value.
 * Coordinates travel as doubles, the deposit as a float, the signed flag as one byte and the
 * status as an int.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class HireEntity implements Parcelable {
	/**
	 * The id is a string here, unlike the int billId of BillEntity.
	 */
	private String hireId;
	private String contractNo;
	private String tenantName;// 房客姓名
	private String tenantPhone;// 房客手机号
	private String landlordName;// 出租人姓名
	private float deposit;// 押金
	private boolean signed;// 是否签约 true-是 false-否
	private String address;
	/**
	 * Start and end dates are plain strings with no parsing or range check, so an end date before
	 * the start date is accepted.
	 */
	private String startDate;
	private String endDate;
	/**
	 * Area, room type, floor and direction are free strings rather than numbers, so no unit or
	 * range is enforced here.
	 */
	private String area;
	private String roomType;
	private String floor;
	private String direction;
	private String remark;
	/**
	 * Latitude and longitude are doubles and keep full precision through the Parcel; they are not
	 * narrowed to float like the deposit.
	 */
	private double latitude;
	private double longitude;
	private String city;
	private String district;
	private String community;// 小区
	private String photo;
	private int status;// 状态

	/**
	 * Rebuilds a contract from a Parcel written by writeToParcel. It is package-private, so only
	 * classes in this package can call it.
	 */
	HireEntity(Parcel in) {
		hireId = in.readString();
		contractNo = in.readString();
		tenantName = in.readString();
		tenantPhone = in.readString();
		landlordName = in.readString();
		deposit = in.readFloat();
		// Any nonzero byte reads as signed. writeToParcel writes only 1 or 0.
		signed = in.readByte() != 0;
		address = in.readString();
		startDate = in.readString();
		endDate = in.readString();
		area = in.readString();
		roomType = in.readString();
		floor = in.readString();
		direction = in.readString();
		remark = in.readString();
		// readDouble must pair with writeDouble. Reading either coordinate as a float would
		// consume fewer bytes than were written and misalign city, district and everything after
		// them.
		latitude = in.readDouble();
		longitude = in.readDouble();
		city = in.readString();
		district = in.readString();
		community = in.readString();
		photo = in.readString();
		status = in.readInt();
	}
	public String getHireId() {
		return hireId;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setDeposit(float deposit) {
		this.deposit = deposit;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setHireId(String hireId) {
		this.hireId = hireId;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public String getContractNo() {
		return contractNo;
	}

	public void setContractNo(String contractNo) {
		this.contractNo = contractNo;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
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

	public String getLandlordName() {
		return landlordName;
	}

	public void setLandlordName(String landlordName) {
		this.landlordName = landlordName;
	}

	public float getDeposit() {
		return deposit;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isSigned() {
		return signed;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getAddress() {
		return address;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setRoomType(String roomType) {
		this.roomType = roomType;
	}

	public String getArea() {
		return area;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getRoomType() {
		return roomType;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getFloor() {
		return floor;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDirection() {
		return direction;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRemark() {
		return remark;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getCommunity() {
		return community;
	}

	public String getPhoto() {
		return photo;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The static CREATOR field that Android uses to recreate HireEntity objects is built from
	 * HireCreator, a class of this package.
	 */
	public static final Creator<HireEntity> CREATOR = new HireCreator();

	/**
	 * All fields start at Java defaults: null strings, 0 for deposit, status and coordinates, and
	 * false for signed.
	 */
	public HireEntity() {}

	/**
	 * Returns 0 since none of the flattened fields is a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(hireId);
		dest.writeString(contractNo);
		dest.writeString(tenantName);
		dest.writeString(tenantPhone);
		dest.writeString(landlordName);
		dest.writeFloat(deposit);
		// signed is sent as 1 or 0 in the same slot the constructor reads with readByte.
		dest.writeByte((byte) (signed ? 1 : 0));
		dest.writeString(address);
		dest.writeString(startDate);
		dest.writeString(endDate);
		dest.writeString(area);
		dest.writeString(roomType);
		dest.writeString(floor);
		dest.writeString(direction);
		dest.writeString(remark);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeString(city);
		dest.writeString(district);
		dest.writeString(community);
		dest.writeString(photo);
		dest.writeInt(status);
	}

}
