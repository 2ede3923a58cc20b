/*
 * Subclasses the support library FileProvider without changes, giving it its own class name.
 */
package com.jaltalin.common.helpers;

public class GenericFileProvider extends android.support.v4.content.FileProvider {
}
