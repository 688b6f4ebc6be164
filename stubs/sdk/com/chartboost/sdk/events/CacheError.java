// Stand-in for Chartboost: a caching error; the stand-in always caches, so none is raised.
package com.chartboost.sdk.events;

public class CacheError {
}
