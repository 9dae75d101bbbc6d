package com.tortafen.utility;

/**
 * Answer of the favourite name prompt: onNameConfirmed with the name, or onCancelled.
 */
public interface FavoriteNameCallback extends Callback {

    @Override
    default void onCancel() {
        onCancelled();
    }

    default void onCancelled() {
    }
}
