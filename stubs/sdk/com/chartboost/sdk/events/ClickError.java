// Stand-in for Chartboost: a click error; never raised by the stand-in.
package com.chartboost.sdk.events;

public class ClickError {
}
