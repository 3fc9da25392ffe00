/*
 * Stand-in for the Tencent statistics SDK's report strategies; the SDK's settings name one.
 */
package com.tencent.b;

public enum b_2 {
    INSTANT, ONLY_WIFI, BATCH, APP_LAUNCH, DEVELOPER, PERIOD
}
