package adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortafen.model.ReservationListItem;
import com.tortafen.model.reservation.GetReservationStatus;
import com.tortafen.naviking.std.R;

import java.util.ArrayList;

/**
 * The reservation rows: name, start time until the web service's status arrives, and buttons to
 * open the detail, show the place on the map or delete the reservation.
 */
public class ReservationAdapter extends BaseAdapter {

	public interface OnItemActionListener {
		void onOpenDetail(int position);

		void onShowOnMap(int position);

		void onDelete(int position);
	}

	private final Context context;
	private final ArrayList<ReservationListItem> items;
	private OnItemActionListener listener;

	public ReservationAdapter(Context context, ArrayList<ReservationListItem> items) {
		this.context = context;
		this.items = items;
	}

	/** Shows each reservation's start time as its status until the service answers. */
	public void setupItems() {
		for (ReservationListItem item : items) {
			item.status = DateFormat.getDateFormat(context).format(item.getStartTime()) + " "
					+ DateFormat.getTimeFormat(context).format(item.getStartTime());
		}
	}

	public void refresh() {
		notifyDataSetChanged();
	}

	public void setOnItemActionListener(OnItemActionListener listener) {
		this.listener = listener;
	}

	/** The service answers one status a reservation, in the order they were asked for. */
	public void updateStatus(ArrayList<GetReservationStatus.StatusItem> statuses) {
		for (int i = 0; i < statuses.size() && i < items.size(); i++) {
			items.get(i).status = statuses.get(i).displayText;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.info_reservation_item, parent, false);
		}
		ReservationListItem item = items.get(position);
		((CheckBox) view.findViewById(R.id.reservation_check)).setChecked(item.isChecked());
		((TextView) view.findViewById(R.id.reservation_title)).setText(item.title);
		((TextView) view.findViewById(R.id.reservation_status)).setText(item.status);
		view.findViewById(R.id.reservation_detail).setOnClickListener(v -> {
			if (listener != null) listener.onOpenDetail(position);
		});
		view.findViewById(R.id.reservation_map).setOnClickListener(v -> {
			if (listener != null) listener.onShowOnMap(position);
		});
		view.findViewById(R.id.reservation_delete).setOnClickListener(v -> {
			if (listener != null) listener.onDelete(position);
		});
		return view;
	}
}
