/*
 * Names which kind of beacon event a visit reports: arrival, departure or dwell.
 */
package com.pritelor.beacon;

public enum TriggerType {
    ARRIVAL,
    DEPARTURE,
    DWELL
}
