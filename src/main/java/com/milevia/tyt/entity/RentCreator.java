/*
 * Rebuilds RentEntity objects from a Parcel by delegating to the RentEntity(Parcel) constructor,
 * and allocates typed arrays of the requested size.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * RentEntity的CREATOR，按writeToParcel的顺序读回（见RentEntity(Parcel)）
 */
class RentCreator implements Parcelable.Creator<RentEntity> {

    @Override
    public RentEntity createFromParcel(Parcel source) {
        return new RentEntity(source);
    }

    @Override
    public RentEntity[] newArray(int size) {
        return new RentEntity[size];
    }
}
