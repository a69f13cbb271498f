/*
 * Wraps a DeviceStatusContent inside the shared response base so the whole response can travel as
 * a Parcel, with the base data written and read before the nested content.
 */
package com.welravel.skystore.models.deviceStatus;

import android.os.Parcel;
import android.os.Parcelable;

import com.welravel.skystore.models.ResponseDtoBase;

public class DeviceStatusDto extends ResponseDtoBase implements Parcelable {

    private DeviceStatusContent content;

    protected DeviceStatusDto() { super(); }

    public DeviceStatusContent getContent() {
        return content;
    }

    protected DeviceStatusDto(Parcel in) {
        super(in);
        // readParcelable reads the class name that writeParcelable stored and loads that class
        // through this DTO's class loader. A null content written by writeToParcel comes back as
        // null.
        content = in.readParcelable(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(content, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceStatusDto> CREATOR = new Creator<DeviceStatusDto>() {
        @Override
        public DeviceStatusDto createFromParcel(Parcel source) {
            return new DeviceStatusDto(source);
        }

        @Override
        public DeviceStatusDto[] newArray(int size) {
            return new DeviceStatusDto[size];
        }
    };
}
