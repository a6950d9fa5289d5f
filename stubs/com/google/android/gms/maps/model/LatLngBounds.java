// Stand-in for the Google Maps Android API v2: a south-west/north-east box that travels in a Bundle.
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {
	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Takes any corners, where the real constructor throws if the south-west latitude is above the
	 * north-east one.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		southwest.writeToParcel(out, flags);
		northeast.writeToParcel(out, flags);
	}

	public static final Parcelable.Creator<LatLngBounds> CREATOR = new Parcelable.Creator<LatLngBounds>() {
		public LatLngBounds createFromParcel(Parcel in) {
			return new LatLngBounds(LatLng.CREATOR.createFromParcel(in), LatLng.CREATOR.createFromParcel(in));
		}

		public LatLngBounds[] newArray(int size) {
			return new LatLngBounds[size];
		}
	};
}
