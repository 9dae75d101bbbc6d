/*
 * Callback receiving one member info result through onResult.
 */
package com.tortafen.utility;

import com.tortafen.model.MemberInfo;

public abstract class ResultCallback {
    public abstract void onResult(MemberInfo memberInfo);
}
