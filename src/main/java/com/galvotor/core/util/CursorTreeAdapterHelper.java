/*
 * Declares an empty public helper class with no fields or methods.
 */
package com.galvotor.core.util;

public class CursorTreeAdapterHelper
{
}
