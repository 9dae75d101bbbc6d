// Stand-in for the proprietary engine SDK struct NDB_RESULT (not served): the fields its callers use.
package kr.co.evvovo.engine.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class NDB_RESULT implements Parcelable {
    public int x, y;
    public String name1 = "", name2 = "";
    public int name1_len;
    public int kind_idx, admin_idx, admin1_idx, admin2_idx, admin3_idx, body_idx;
    public String admin1 = "", admin2 = "", admin3 = "";
    public int brd_code;
    public int db_type;
    public int distance;
    public int group_count, group_idx;
    public short angle;
    public int ch_seq;
    public int roadid_and_se;
    public int fuzzy_mode;
    public int addr_search_info0, addr_search_info1, addr_search_info3;

    public NDB_RESULT() {
    }

    /** Screens hand results to each other in intents, so every field goes through the parcel. */
    protected NDB_RESULT(Parcel in) {
        int[] i = in.createIntArray();
        x = i[0]; y = i[1]; name1_len = i[2]; kind_idx = i[3]; admin_idx = i[4]; admin1_idx = i[5];
        admin2_idx = i[6]; admin3_idx = i[7]; body_idx = i[8]; brd_code = i[9]; db_type = i[10];
        distance = i[11]; group_count = i[12]; group_idx = i[13]; angle = (short) i[14]; ch_seq = i[15];
        roadid_and_se = i[16]; fuzzy_mode = i[17]; addr_search_info0 = i[18]; addr_search_info1 = i[19];
        addr_search_info3 = i[20];
        String[] s = in.createStringArray();
        name1 = s[0]; name2 = s[1]; admin1 = s[2]; admin2 = s[3]; admin3 = s[4];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeIntArray(new int[] { x, y, name1_len, kind_idx, admin_idx, admin1_idx, admin2_idx,
                admin3_idx, body_idx, brd_code, db_type, distance, group_count, group_idx, angle, ch_seq,
                roadid_and_se, fuzzy_mode, addr_search_info0, addr_search_info1, addr_search_info3 });
        dest.writeStringArray(new String[] { name1, name2, admin1, admin2, admin3 });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NDB_RESULT> CREATOR = new Creator<NDB_RESULT>() {
        @Override
        public NDB_RESULT createFromParcel(Parcel in) {
            return new NDB_RESULT(in);
        }

        @Override
        public NDB_RESULT[] newArray(int size) {
            return new NDB_RESULT[size];
        }
    };
}
