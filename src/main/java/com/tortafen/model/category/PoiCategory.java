/*
 * Parcelable copy of the engine's NDB_KIND_INFO POI category record, so a category can be passed
 * in a Parcel. The copy constructor takes ten fields from an existing record. writeToParcel and
 * the Parcel constructor move those same fields as three strings followed by seven ints.
 */
package com.tortafen.model.category;

import android.os.Parcel;
import android.os.Parcelable;

import kr.co.evvovo.engine.struct.NDB_KIND_INFO;

public class PoiCategory extends NDB_KIND_INFO implements Parcelable {
	
	public PoiCategory(NDB_KIND_INFO category) {
		// Field values are copied one by one, and the string fields share the source's references.
		super();
		this.kind1_name = category.kind1_name;
		this.kind2_name = category.kind2_name;
		this.kind3_name = category.kind3_name;
		this.kind_idx = category.kind_idx;
		this.kind1_idx = category.kind1_idx;
		this.kind2_idx = category.kind2_idx;
		this.kind3_idx = category.kind3_idx;
		this.kind_code = category.kind_code;
		this.depth = category.depth;
		this.child_num = category.child_num;
	}
	
	public PoiCategory(Parcel src) {
		// Reads must follow writeToParcel's exact order: the names first, then the four index
		// fields, then kind_code, depth and child_num. A change on one side needs the same change
		// on the other.
		this.kind1_name = src.readString();
		this.kind2_name = src.readString();
		this.kind3_name = src.readString();
		
		this.kind_idx = src.readInt();
		this.kind1_idx = src.readInt();
		this.kind2_idx = src.readInt();
		this.kind3_idx = src.readInt();
		
		this.kind_code = src.readInt();
		this.depth = src.readInt();
		this.child_num = src.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel des, int flags) {
		des.writeString(this.kind1_name);
		des.writeString(this.kind2_name);
		des.writeString(this.kind3_name);
		
		des.writeInt(this.kind_idx);
		des.writeInt(this.kind1_idx);
		des.writeInt(this.kind2_idx);
		des.writeInt(this.kind3_idx);
		
		des.writeInt(this.kind_code);
		des.writeInt(this.depth);
		des.writeInt(this.child_num);
	}
	
	public static final Parcelable.Creator<PoiCategory> CREATOR = new Parcelable.Creator<PoiCategory>() {

		@Override
		public PoiCategory createFromParcel(Parcel src) {
			return new PoiCategory(src);
		}

		@Override
		public PoiCategory[] newArray(int size) {
			return new PoiCategory[size];
		}
		
	};

}
