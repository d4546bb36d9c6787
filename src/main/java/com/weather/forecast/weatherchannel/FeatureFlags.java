/*
 * Four constant on/off switches read from string literals: featureA and featureD are true,
 * featureB and featureC false.
 */
package com.weather.forecast.weatherchannel;

public final class FeatureFlags {
    public static final boolean featureA = Boolean.parseBoolean("true");
    public static final boolean featureB = Boolean.parseBoolean("false");
    public static final boolean featureC = Boolean.parseBoolean("false");
    public static final boolean featureD = Boolean.parseBoolean("true");
}
