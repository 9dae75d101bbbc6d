/*
 * Carries three int traffic values through Android Parcels: writeToParcel writes them in a fixed
 * order and the Parcel constructor reads them back in that order, while the no-argument
 * constructor sets all three to 0xFFFFFFFF.
 */
package kr.co.evvovo.engine.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class RG_TRAFFIC_INFO implements Parcelable {

    public RG_TRAFFIC_INFO() {
        init();
    }
    void    init () {
        // As an int, 0xFFFFFFFF is -1, with all bits set.
        this.r_idx = 0xFFFFFFFF;
        this.tf_speed = 0xFFFFFFFF;
        this.tf_combine_info = 0xFFFFFFFF;
    }

    protected RG_TRAFFIC_INFO(Parcel in) {
        // Reads must match the writeToParcel order, or the values land in the wrong fields.
        r_idx = in.readInt();
        tf_speed = in.readInt();
        tf_combine_info = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(r_idx);
        dest.writeInt(tf_speed);
        dest.writeInt(tf_combine_info);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<RG_TRAFFIC_INFO> CREATOR = new Creator<RG_TRAFFIC_INFO>() {
        @Override
        public RG_TRAFFIC_INFO createFromParcel(Parcel in) {
            return new RG_TRAFFIC_INFO(in);
        }

        @Override
        public RG_TRAFFIC_INFO[] newArray(int size) {
            return new RG_TRAFFIC_INFO[size];
        }
    };

    public int    r_idx ;
    public int    tf_speed ;       //  2:구간속도[tf_speed(정수형)]
    public int    tf_combine_info ;     //  3:혼잡정보[tf_combine_info(정수형)]

}
