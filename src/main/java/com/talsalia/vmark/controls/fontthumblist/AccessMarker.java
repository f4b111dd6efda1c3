package com.talsalia.vmark.controls.fontthumblist;

/**
 * Marker parameter type for the package-private constructor of FontStyleOrderComparator.
 */
class AccessMarker
{
	
}
