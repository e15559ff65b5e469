/*
 * Carries a phone number and its type between Android components as a Parcelable, through
 * writeToParcel on one side and CREATOR on the other.
 */
package com.valneria.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One phone number of a contact and its ContactsContract Phone type.
 */
public class ContactAddress implements Parcelable {
	private String address;
	private int type;

	public ContactAddress(String address, int type)
	{
		this.address = address;
		this.type = type;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, string then int. Changing the order
	 * on only one side would misread every parcel.
	 */
	ContactAddress(Parcel in)
	{
		this.address = in.readString();
		this.type = in.readInt();
	}

	public String getAddress()
	{
		return address;
	}

	public int getType()
	{
		return type;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(address);
		out.writeInt(type);
	}

	public static final Parcelable.Creator<ContactAddress> CREATOR
			= new Parcelable.Creator<ContactAddress>() {
		public ContactAddress createFromParcel(Parcel in) {
			return new ContactAddress(in);
		}

		public ContactAddress[] newArray(int size)
		{
			return new ContactAddress[size];
		}
	};
}
