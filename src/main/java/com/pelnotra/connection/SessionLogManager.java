/*
 * Declares an empty public class with no fields or methods.
 */
package com.pelnotra.connection;

public class SessionLogManager {

}
