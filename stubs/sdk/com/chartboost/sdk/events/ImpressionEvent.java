// Stand-in for Chartboost: event of a recorded impression (carries nothing here).
package com.chartboost.sdk.events;

public class ImpressionEvent {
}
