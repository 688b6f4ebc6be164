// Stand-in for Chartboost: a show error; the stand-in always shows, so none is raised.
package com.chartboost.sdk.events;

public class ShowError {
}
