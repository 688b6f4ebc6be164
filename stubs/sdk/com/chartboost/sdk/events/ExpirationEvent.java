// Stand-in for Chartboost: event of an expired ad; the stand-in's ads do not expire.
package com.chartboost.sdk.events;

public class ExpirationEvent {
}
