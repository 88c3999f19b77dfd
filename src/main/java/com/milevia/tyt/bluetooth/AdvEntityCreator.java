/*
 * Rebuilds AdvEntity objects from a Parcel by handing it to AdvEntity's Parcel constructor, and
 * makes typed arrays for Parcelable unmarshalling.
 */
package com.milevia.tyt.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * AdvEntity的CREATOR，按writeToParcel的顺序读回（见AdvEntity(Parcel)）
 */
class AdvEntityCreator implements Parcelable.Creator<AdvEntity> {

    @Override
    public AdvEntity createFromParcel(Parcel source) {
        return new AdvEntity(source);
    }

    @Override
    public AdvEntity[] newArray(int size) {
        return new AdvEntity[size];
    }
}
