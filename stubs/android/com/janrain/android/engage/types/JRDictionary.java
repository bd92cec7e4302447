// Stand-in for the Janrain Engage library: the auth_info map handed to the delegate.
package com.janrain.android.engage.types;

import java.util.HashMap;

public class JRDictionary extends HashMap<String, Object>
{
}
