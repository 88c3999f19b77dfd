/*
 * Holds one bill record as plain fields and flattens it into an Android Parcel so it can be passed
 * between components. writeToParcel writes the fields in a fixed sequence, and the Parcel
 * constructor reads them back in that same sequence. That sequence starts with billId and then
 * billNumber, which differs from the order the fields are declared in. A new field must therefore
 * go at the same position in both methods. Booleans travel as one byte each, and amounts keep
 * float precision.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 租金账单
 */
public class BillEntity implements Parcelable {
	private int billId;// 账单ID
	/**
	 * The type, date and time are kept as separate free strings; nothing here parses or checks
	 * their format.
	 */
	private String billType;
	private String billDate;
	private String billTime;
	private float billAmount;// 账单金额（实际金额）
	private String payer;
	private String payee;
	private String remark;
	private float balance;// 当前余额
	private float income;// 收入
	private float expense;// 支出
	private float fee;// 手续费
	private boolean settled;// 是否结清 true-是 false-否
	private String account;
	private String category;
	private int status;// 状态
	private String note;
	private String billNumber;
	private boolean verified;// 是否验证 true-是 false-否

	/**
	 * Rebuilds a bill from a Parcel produced by writeToParcel. The constructor is package-private,
	 * so only classes in this package can call it.
	 */
	BillEntity(Parcel in) {
		billId = in.readInt();
		billNumber = in.readString();
		billType = in.readString();
		billDate = in.readString();
		billTime = in.readString();
		billAmount = in.readFloat();
		payer = in.readString();
		payee = in.readString();
		remark = in.readString();
		balance = in.readFloat();
		income = in.readFloat();
		expense = in.readFloat();
		fee = in.readFloat();
		// Any nonzero byte reads as true. writeToParcel only ever writes 1 or 0.
		settled = in.readByte() != 0;
		account = in.readString();
		category = in.readString();
		status = in.readInt();
		note = in.readString();
		verified = in.readByte() != 0;
	}
	public int getBillId() {
		return billId;
	}

	public void setBillAmount(float billAmount) {
		this.billAmount = billAmount;
	}

	public void setBillId(int billId) {
		this.billId = billId;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	public void setSettled(boolean settled) {
		this.settled = settled;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public void setBalance(float balance) {
		this.balance = balance;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setBillType(String billType) {
		this.billType = billType;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public String getBillType() {
		return billType;
	}

	public void setIncome(float income) {
		this.income = income;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}

	public String getBillDate() {
		return billDate;
	}

	public void setExpense(float expense) {
		this.expense = expense;
	}

	public void setBillTime(String billTime) {
		this.billTime = billTime;
	}

	

	/**
	 * Android looks up this static CREATOR field to recreate Parcelable objects. It is built from
	 * BillCreator, which has no import and so sits in this package.
	 */
	public static final Creator<BillEntity> CREATOR = new BillCreator();

	/**
	 * Leaves every field at its Java default (0, 0f, false or null). A bill built this way writes
	 * null strings into the Parcel until its setters fill them.
	 */
	public BillEntity() {}

	public String getBillTime() {
		return billTime;
	}

	public void setFee(float fee) {
		this.fee = fee;
	}

	public void setPayer(String payer) {
		this.payer = payer;
	}

	public float getBillAmount() {
		return billAmount;
	}

	public void setPayee(String payee) {
		this.payee = payee;
	}

	public String getPayer() {
		return payer;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPayee() {
		return payee;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getRemark() {
		return remark;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public float getBalance() {
		return balance;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public float getIncome() {
		return income;
	}

	public float getExpense() {
		return expense;
	}

	public boolean isSettled() {
		return settled;
	}

	public float getFee() {
		return fee;
	}

	public String getAccount() {
		return account;
	}

	public String getCategory() {
		return category;
	}

	public int getStatus() {
		return status;
	}

	public String getNote() {
		return note;
	}

	public boolean isVerified() {
		return verified;
	}

	/**
	 * Returns 0 because no field is a file descriptor, which is the only special content this
	 * value reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		//写入顺序必须与构造方法中的读取顺序一致
		dest.writeInt(billId);
		dest.writeString(billNumber);
		dest.writeString(billType);
		dest.writeString(billDate);
		dest.writeString(billTime);
		dest.writeFloat(billAmount);
		dest.writeString(payer);
		dest.writeString(payee);
		dest.writeString(remark);
		dest.writeFloat(balance);
		dest.writeFloat(income);
		dest.writeFloat(expense);
		dest.writeFloat(fee);
		// settled becomes 1 for true and 0 for false, and the constructor turns it back with != 0.
		// verified is encoded the same way at the end.
		dest.writeByte((byte) (settled ? 1 : 0));
		dest.writeString(account);
		dest.writeString(category);
		dest.writeInt(status);
		dest.writeString(note);
		dest.writeByte((byte) (verified ? 1 : 0));
	}

}
