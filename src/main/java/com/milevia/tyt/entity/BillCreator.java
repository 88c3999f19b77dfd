/*
 * Rebuilds BillEntity objects from a Parcel by delegating to the BillEntity(Parcel) constructor,
 * and allocates typed arrays of the requested size.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * BillEntity的CREATOR，按writeToParcel的顺序读回（见BillEntity(Parcel)）
 */
class BillCreator implements Parcelable.Creator<BillEntity> {

    @Override
    public BillEntity createFromParcel(Parcel source) {
        return new BillEntity(source);
    }

    @Override
    public BillEntity[] newArray(int size) {
        return new BillEntity[size];
    }
}
