package com.tortafen.api.ui;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
