/*
 * Declares an empty final class with no fields or methods.
 */
package com.tortafen.placeholder;

public final class Placeholder {
}
