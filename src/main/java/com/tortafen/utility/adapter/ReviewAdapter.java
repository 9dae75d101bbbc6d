/*
 * Shows user reviews in listitem_review rows: name, text, date, an overall star bar, three numeric
 * sub-ratings and a headshot loaded in the background. getView passes each Review to the static
 * bindReviewView, and setReviews swaps the list the adapter reads.
 */
package com.tortafen.utility.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.ReviewsResult;
import com.tortafen.naviking.std.R;
import com.tortafen.utility.ImageLoadTask;
import com.tortafen.utility.ListItemAdapter;

import java.util.ArrayList;

public class ReviewAdapter extends ListItemAdapter {

    public ReviewAdapter(Context context, ArrayList<? extends Object> object) {
        super(context, object, R.layout.listitem_review);
    }

    public static RelativeLayout bindReviewView(Context context, int index, ReviewsResult.Review item, View view) {
        RelativeLayout layout;
        if (view == null) {
            layout = (RelativeLayout) inflateView(context, R.layout.listitem_review);
        } else {
            layout = (RelativeLayout) view;
        }

        TextView nameView = (TextView) layout.findViewById(R.id.item_review_username);
        TextView contentView = (TextView) layout.findViewById(R.id.item_review_content);
        TextView rating1 = (TextView) layout.findViewById(R.id.item_review_rating1_value);
        TextView rating2 = (TextView) layout.findViewById(R.id.item_review_rating2_value);
        TextView rating3 = (TextView) layout.findViewById(R.id.item_review_rating3_value);
        TextView time = (TextView) layout.findViewById(R.id.item_review_date);
        RatingBar ratingBar = (RatingBar) layout.findViewById(R.id.item_review_ratingBar);
        ImageView headshotView = (ImageView) layout.findViewById(R.id.item_review_headshot);

        // Reset to the default first so a recycled row does not keep the previous reviewer's photo
        // while the new one loads.
        headshotView.setImageResource(R.drawable.photo_default);

        nameView.setText(item.getName());
        contentView.setText(item.getContent());
        // The three text fields show stars 2 to 4 cast to int, which truncates, so 4.7 shows as 4;
        // stars 1 go to the rating bar instead.
        rating1.setText("" + (int) item.getRating2Stars());
        rating2.setText("" + (int) item.getRating3Stars());
        rating3.setText("" + (int) item.getRating4Stars());
        time.setText("" + item.getTime());
        ratingBar.setRating(item.getRating1Stars());

        String url = item.getPhoto();
        // A new ImageLoadTask starts on every bind, including rebinds of the same row.
        new ImageLoadTask(context, headshotView, url).execute();

        return layout;
    }

    /**
     * Replaces the list reference only; no change notification is sent here.
     */
    public void setReviews(ArrayList<? extends Object> reviewList) {
        this.items = reviewList;
    }

    public ArrayList<? extends Object> getReviews() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get the item of the row
        ReviewsResult.Review item = (ReviewsResult.Review) items.get(position);
        return bindReviewView(context, position, item, convertView);
    }
}
