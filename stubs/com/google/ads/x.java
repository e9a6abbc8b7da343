// Stand-in for the ad service's listener interface, which the level activity implements; it declares nothing.
package com.google.ads;

public interface x {
}
