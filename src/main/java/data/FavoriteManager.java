package data;

import android.content.Context;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.ReservationListItem;
import com.tortafen.model.TypeTable;
import com.tortafen.navi.PoiSearch;
import com.tortafen.utility.FavoriteHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reservation screen's view of the favourites: whether a place is one, and the list rows of
 * the stored reservations (order number in extraData, type in iconType).
 */
public class FavoriteManager {
	private final FavoriteHelper favorites;

	private FavoriteManager(FavoriteHelper favorites) {
		this.favorites = favorites;
	}

	public static FavoriteManager getInstance(Context context) {
		return new FavoriteManager(FavoriteHelper.getInstance(context));
	}

	/** The favourite's id at this place, or -1. */
	public long findFavoriteId(String name, double lon, double lat) {
		return favorites.addFavoriteAtPoint(name, lon, lat);
	}

	/** Gives a reservation without address the address at its coordinates. */
	public static void prepareReservations(Context context, ArrayList<FavoriteItem> reservations) {
		for (FavoriteItem item : reservations) {
			if ((item.address == null || item.address.isEmpty()) && item.lat != 0.0 && item.lon != 0.0) {
				item.address = PoiSearch.AddressFormatter.getAddressAtLonLat((float) item.lon, (float) item.lat);
			}
		}
	}

	public static ArrayList<ReservationListItem> buildListItems(ArrayList<FavoriteItem> reservations) {
		return buildTypedListItems(reservations, new HashMap<String, TypeTable.Entry>());
	}

	/** One row a reservation, in the same order; a known type prefixes its name. */
	public static ArrayList<ReservationListItem> buildTypedListItems(ArrayList<FavoriteItem> reservations,
			HashMap<String, TypeTable.Entry> typeMap) {
		ArrayList<ReservationListItem> items = new ArrayList<>();
		for (FavoriteItem item : reservations) {
			TypeTable.Entry entry = typeMap.get(String.valueOf(item.iconType));
			String title = entry == null ? item.name : entry.label + " " + item.name;
			items.add(new ReservationListItem(item.extraData, item.timestamp, item.iconType, title));
		}
		return items;
	}
}
