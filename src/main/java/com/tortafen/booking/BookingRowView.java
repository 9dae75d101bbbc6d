/*
 * Shows a rating in the two text views of a table row. The constructor looks up the description
 * and link views once. bind then fills the description from a localized format string and makes
 * the link view underlined, bold-looking, clickable, and wired to the caller's listener. The row
 * must contain both view ids before bind is called.
 */
package com.tortafen.booking;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.tortafen.model.RatingInfo;
import com.tortafen.naviking.std.R;

import java.math.BigDecimal;

public class BookingRowView {
    private TextView descriptionView;
    private TextView urlView;

    public BookingRowView(TableRow tableRow){
        descriptionView = (TextView) tableRow.findViewById(R.id.detail_booking_description);
        urlView = (TextView) tableRow.findViewById(R.id.detail_booking_url);
    }

    public void bind(Context context, RatingInfo rating, View.OnClickListener onClickListener){
        descriptionView.setText(formatReviewText(context, rating));
        setLink(onClickListener);
    }

    private String formatReviewText(Context context, RatingInfo rating) {
        return context.getString(R.string.poi_detail_booking_review_count,
                String.valueOf(roundToOneDecimal(rating.getScore())), textOrEmpty(rating), String.valueOf(rating.getMinirate()));
    }

    private String textOrEmpty(RatingInfo rating) {
        // A missing score text becomes an empty string, so the formatted description shows nothing
        // in its place instead of the word null.
        if (rating.getScoreText() == null) {
            return "";
        }
        return rating.getScoreText();
    }

    /**
     * Rounds half up to one decimal place before converting to float, e.g. 4.25 gives 4.3 and 4.24
     * gives 4.2.
     */
    private float roundToOneDecimal(double d){
        return BigDecimal.valueOf(d).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    private void setLink(View.OnClickListener onClickListener) {
        urlView.setClickable(true);
        urlView.setPaintFlags((urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG) | Paint.FAKE_BOLD_TEXT_FLAG);
        urlView.setOnClickListener(onClickListener);
    }
}
