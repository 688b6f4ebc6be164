// Stand-in for Chartboost: event of a clicked ad (carries nothing here).
package com.chartboost.sdk.events;

public class ClickEvent {
}
