package com.tortafen.utility;

/**
 * Answer of a name or text prompt. The prompt calls onResult with the text, or onCancel; the
 * text is handed down the other hooks, so a caller overrides the one whose name it uses.
 */
public interface Callback {

    default void onResult(String text) {
        onConfirm(text);
    }

    default void onConfirm(String text) {
        onInput(text);
    }

    default void onInput(String text) {
        onNameEntered(text);
    }

    default void onNameEntered(String text) {
        onNameConfirmed(text);
    }

    default void onNameConfirmed(String text) {
        onAddressEntered(text);
    }

    default void onAddressEntered(String text) {
    }

    default void onCancel() {
    }
}
