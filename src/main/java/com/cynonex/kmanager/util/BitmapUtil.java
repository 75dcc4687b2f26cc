/*
 * Declares an empty class with no fields or methods.
 */
package com.cynonex.kmanager.util;

public class BitmapUtil {

}
