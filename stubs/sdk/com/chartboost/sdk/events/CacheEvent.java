// Stand-in for Chartboost: event of a cached ad (carries nothing here).
package com.chartboost.sdk.events;

public class CacheEvent {
}
