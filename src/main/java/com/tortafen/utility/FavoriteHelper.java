package com.tortafen.utility;

import android.content.Context;

public class FavoriteHelper {
    public static FavoriteHelper getInstance(Context context) { return null; }
}
