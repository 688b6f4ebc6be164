// Stand-in for Chartboost: event of a dismissed ad (carries nothing here).
package com.chartboost.sdk.events;

public class DismissEvent {
}
