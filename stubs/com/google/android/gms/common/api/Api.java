// Stand-in for Google Play services: see README.
package com.google.android.gms.common.api;

public class Api {
}
