package tracking;

import android.content.Context;

import com.tortafen.model.FavoriteItem;
import com.tortafen.utility.AnalyticsHelper;

/**
 * Analytics events of the reservation list.
 */
public class ReservationTracker {

	public ReservationTracker(Context context) {
	}

	public void trackDelete(Context context, FavoriteItem reservation) {
		AnalyticsHelper.logAnalyticsEvent(context, "Reservation", "Delete",
				reservation == null ? "" : reservation.name);
	}
}
