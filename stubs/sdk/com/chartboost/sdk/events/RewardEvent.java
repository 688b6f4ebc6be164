// Stand-in for Chartboost: event of an earned reward (carries nothing here).
package com.chartboost.sdk.events;

public class RewardEvent {
}
