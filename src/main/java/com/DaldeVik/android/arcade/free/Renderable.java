/*
 * Marker interface with no members to implement.
 */
package com.DaldeVik.android.arcade.free;

public interface Renderable{}
