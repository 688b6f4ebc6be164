// Stand-in for Chartboost: event of a shown ad (carries nothing here).
package com.chartboost.sdk.events;

public class ShowEvent {
}
