/*
 * Groups one contact's name and id with a list of ContactAddress entries and orders contacts by
 * name, ignoring case. It can travel between Android components as a Parcelable, rebuilt through
 * CREATOR from what writeToParcel wrote.
 */
package com.valneria.app.model2;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ItemList implements Parcelable, Comparable {
	private String name;
	private long contactId;
	private ArrayList<ContactAddress> items;

	public ItemList(String name, long contactId, String contactAddress, int type)
	{
		this.name = name;
		this.contactId = contactId;
		addItem(contactAddress, type);
	}
	
	/**
	 * Reads name, contactId, items in exactly the order writeToParcel writes them.
	 */
	ItemList(Parcel in)
	{
		this.name = in.readString();
		this.contactId = in.readLong();
		this.items = new ArrayList<ContactAddress>();
		
		in.readTypedList(items, ContactAddress.CREATOR);
	}
	
	/**
	 * The comparison ignores case, so "apple" sorts before "Banana". An entry whose own name is
	 * null always reports -1.
	 */
	public int compareName(ItemList another)
	{
		return (this.name != null ? this.name.compareToIgnoreCase(another.getName()) : -1);
	}

	public String getName()
	{
		return name;
	}
	
	/**
	 * Creates the list on first use; this is how the public constructor gets its first entry.
	 */
	public void addItem(String contactAddress, int type)
	{
		if(items == null)
		{
			items = new ArrayList<ContactAddress>();
		}
		this.items.add(new ContactAddress(contactAddress, type));
	}
	
	public long getContactId()
	{
		return contactId;
	}
	
	public ArrayList<ContactAddress> getItems()
	{
		return items;
	}

	@Override
	public int compareTo(Object object) {
		ItemList other = (ItemList) object;
		return this.compareName(other);
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(this.getName());
		out.writeLong(this.getContactId());
		out.writeTypedList(this.getItems());
	}
	
	public static final Parcelable.Creator<ItemList> CREATOR
			= new Parcelable.Creator<ItemList>() {
		public ItemList createFromParcel(Parcel in) {
			return new ItemList(in);
		}
		
		public ItemList[] newArray(int size)
		{
			return new ItemList[size];
		}
	};
}
