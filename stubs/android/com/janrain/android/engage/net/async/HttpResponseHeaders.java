// Stand-in for the Janrain Engage library: the token URL's response headers (only a parameter type in the app).
package com.janrain.android.engage.net.async;

public class HttpResponseHeaders
{
}
