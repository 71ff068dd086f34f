/*
 * Declares an empty final class that holds no state or behavior.
 */
package com.cyvelor.photovault;

public final class PlaceholderStub {
}
