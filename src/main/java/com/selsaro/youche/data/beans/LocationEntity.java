/*
 * Serializable longitude/latitude pair. The values are boxed Doubles, so they stay null when unset
 * instead of 0.
 */
package com.selsaro.youche.data.beans;

import java.io.Serializable;

public class LocationEntity implements Serializable {
	public Double longitude;
	public Double latitude;
}
