/*
 * Plain record of a branch location with name, contact details, coordinates and a distance,
 * ordered by that distance for sorting. getFullName joins name and label, and getFullCategory
 * turns the numeric category into text.
 */
package com.tortafen.jni;

import java.util.Comparator;

public class KwnBranch implements Comparable<Object>{
	
	public String name;
	public String label;
	public String address;
	public String phone;
	public String fax;
	public int longitude;
	public int latitude;
	public String ubcode;
	public int citycode;
	public double distance;
	public int category;
	public int croad;
	public KwnBranch(String _name,String _label,String _address,String _phone,String _fax,int _longitude,int _latitude,
			         String _ubcode,int _citycode,double _distance,int _category,int _croad){
		this.name = _name;
		this.label = _label;
		this.address = _address;
		this.phone = _phone;
		this.fax = _fax;
		this.longitude = _longitude;
		this.latitude = _latitude;
		this.ubcode = _ubcode;
		this.citycode = _citycode;
		this.distance = _distance;
		this.category = _category;
		this.croad = _croad;
	}
	
	public KwnBranch(){
		
	}
	public String getFullName() {
		String fullname = "";
		
        if (label == null) {
            fullname = name;
        } else {
            // Both label and name must be non-empty here, or substring throws.
            String a = label.substring(0, 1);
            String b = name.substring(
                    name.length() - 1, name.length());
            // ASCII on both sides of the join gets a separating space
            if ((a.charAt(0) < 128
                    && b.charAt(0) < 128)) {
                // For example, name "Shop" and label "A" give "Shop A"; if either side is not
                // ASCII, the two are joined without a space.
                fullname = name + " " + label;
            } else {
                fullname = name + label;
            }
        }
        return fullname;
    }
                              
	public String getFullCategory() {
		// The category as decimal text; a five-character result gets a leading zero, so 12345
		// becomes "012345".
		String cate = Integer.toString(category);
        if (cate != null && cate.length() >= 2) {
            if (cate.length() == 5 && !cate.substring(0, 1).equals("n")) {
                cate = "0" + cate;
            }
            if (cate.length() == 7 && cate.substring(0, 1).equals("B")) {
                cate = cate.substring(1, 7);
            }
        }
        return cate;
    }

	@Override
	public int compareTo(Object o) {
		// Sorts ascending by distance; passing anything other than a KwnBranch throws
		// ClassCastException.
		return Double.compare(this.distance, ((KwnBranch)o).distance);
	}

	public static Comparator<KwnBranch> comperator = new Comparator<KwnBranch>(){
		@Override
		public int compare(KwnBranch o1, KwnBranch o2){
			// Same ascending order as compareTo; for example, distances 1.5 and 3.0 give -1.
			return (o1.distance == o2.distance) ? 0 : (o1.distance > o2.distance) ? 1 : -1;
		}
	};
}
