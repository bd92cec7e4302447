// Stand-in for the Janrain Engage library: a social publishing activity (only a parameter type in the app).
package com.janrain.android.engage.types;

public class JRActivityObject
{
}
