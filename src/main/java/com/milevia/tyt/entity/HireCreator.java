/*
 * Rebuilds HireEntity objects from a Parcel by delegating to the HireEntity(Parcel) constructor,
 * and allocates typed arrays of the requested size.
 */
package com.milevia.tyt.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HireEntity的CREATOR，按writeToParcel的顺序读回（见HireEntity(Parcel)）
 */
class HireCreator implements Parcelable.Creator<HireEntity> {

    @Override
    public HireEntity createFromParcel(Parcel source) {
        return new HireEntity(source);
    }

    @Override
    public HireEntity[] newArray(int size) {
        return new HireEntity[size];
    }
}
