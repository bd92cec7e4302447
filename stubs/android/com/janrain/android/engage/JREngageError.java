// Stand-in for the Janrain Engage library: an error passed to the delegate callbacks (the app reads nothing from it).
package com.janrain.android.engage;

public class JREngageError
{
}
