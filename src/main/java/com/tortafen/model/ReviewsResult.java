/*
 * Parses a reviews reply: parseData takes the first data entry, reads its "max" count and turns
 * each element of "reviews_datas" into a Review. Review is Parcelable, so single entries can
 * travel between Android components. Both list getters return the same stored list rather than a
 * copy, so callers share it and can change it.
 */
package com.tortafen.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result holding a list of reviews and their maximum count.
 */
public class ReviewsResult extends ServerResponse {

    ArrayList<Review> reviews;
    int maxCount;

    public ReviewsResult(String json) {
        super(json);
    }

    public ReviewsResult(JSONObject json) { super(json); }

    @Override
    public void parseData(JSONArray array) {
        // "max" is read before the list, so a missing or non-numeric count throws before reviews
        // is created and the list stays null. An empty array or a failing element also ends
        // parsing, keeping only the reviews added so far.
        try {
            JSONObject listItem = array.getJSONObject(0);
            maxCount = listItem.getInt("max");
            JSONArray reviewsArray = listItem.getJSONArray("reviews_datas");
            if (reviewsArray != null) {
                // Each call creates a new list that replaces any earlier one, so parsing twice
                // does not append.
                reviews = new ArrayList<Review>();
                for (int i = 0; i < reviewsArray.length(); i++) {
                    reviews.add(new Review(reviewsArray.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Review> getReviews() {
        return reviews;
    }

    public ArrayList<Review> getReviewList() {
        return reviews;
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * A single review entry.
     */
    public static class Review implements Parcelable {

        public String name;
        public String photo;
        public String rating1;
        public String rating2;
        public String rating3;
        public String rating4;
        public String time;
        public String content;

        /**
         * Only name, content and time get placeholder text; photo and all four ratings stay null.
         */
        public Review() {
            name = "DemoName";
            content = "DemoContent";
            time = "2013-12-23";
        }

        /**
         * Keys are read in order and the first missing one stops the rest, so a review without
         * "photo" keeps its name while every later field stays null.
         */
        public Review(JSONObject reviewJson) {

            try {
                name = reviewJson.getString("name");
                photo = reviewJson.getString("photo");
                rating1 = reviewJson.getString("rating1");
                rating2 = reviewJson.getString("rating2");
                rating3 = reviewJson.getString("rating3");
                rating4 = reviewJson.getString("rating4");
                time = reviewJson.getString("time");
                content = reviewJson.getString("content");
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Reads the eight strings in exactly the order writeToParcel writes them; changing either
         * order scrambles the fields.
         */
        public Review(Parcel in) {
            this.name = in.readString();
            this.photo = in.readString();
            this.rating1 = in.readString();
            this.rating2 = in.readString();
            this.rating3 = in.readString();
            this.rating4 = in.readString();
            this.time = in.readString();
            this.content = in.readString();
        }

        /**
         * Android uses this creator to rebuild Review objects and arrays when unparcelling.
         */
        public static final Creator<Review> CREATOR = new Creator<Review>() {
            @Override
            public Review createFromParcel(Parcel in) {
                return new Review(in);
            }

            @Override
            public Review[] newArray(int size) {
                return new Review[size];
            }
        };

        public String getName() {
            return name;
        }

        public String getPhoto() {
            return photo;
        }

        /**
         * The rating is kept as text and converted on each call through
         * PoiSummary.parseFloatOrZero.
         */
        public float getRating1Stars() {
            return PoiSummary.parseFloatOrZero(rating1);
        }

        public float getRating2Stars() {
            return PoiSummary.parseFloatOrZero(rating2);
        }

        public float getRating3Stars() {
            return PoiSummary.parseFloatOrZero(rating3);
        }

        public float getRating4Stars() {
            return PoiSummary.parseFloatOrZero(rating4);
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "Name:" + this.name + ",Content:" + this.content + ",Time:" + this.time;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(name);
            parcel.writeString(photo);
            parcel.writeString(rating1);
            parcel.writeString(rating2);
            parcel.writeString(rating3);
            parcel.writeString(rating4);
            parcel.writeString(time);
            parcel.writeString(content);
        }


    }
}
