/*
 * A single-method contract for types that return a title as a String.
 */
package com.syritor.interfaces.chatinterface;

public interface Titled {
    String getTitle();
}
