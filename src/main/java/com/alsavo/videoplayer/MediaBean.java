/*
 * Moves a media item's five text fields through a Parcel and compares items by uri alone. The
 * Parcel constructor reads the strings in exactly the order writeToParcel writes them (uri, title,
 * desc, author, picUrl), so a field added or moved in one must be matched in the other, or every
 * later field shifts.
 */
package com.alsavo.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One audio to play. Two beans are the same media when their uris are equal.
 */
public class MediaBean implements Parcelable {
	public String uri;
	public String title;
	public String desc;
	public String author;
	public String picUrl;

	public MediaBean() {
	}

	protected MediaBean(Parcel in) {
		uri = in.readString();
		title = in.readString();
		desc = in.readString();
		author = in.readString();
		picUrl = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(title);
		dest.writeString(desc);
		dest.writeString(author);
		dest.writeString(picUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
		@Override
		public MediaBean createFromParcel(Parcel in) {
			return new MediaBean(in);
		}

		@Override
		public MediaBean[] newArray(int size) {
			return new MediaBean[size];
		}
	};

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals counts two null uris as equal, so two beans without a uri are equal,
		// and hashCode gives both 0, which keeps the two methods consistent.
		return o instanceof MediaBean && TextUtils.equals(uri, ((MediaBean) o).uri);
	}

	@Override
	public int hashCode() {
		return uri == null ? 0 : uri.hashCode();
	}
}
