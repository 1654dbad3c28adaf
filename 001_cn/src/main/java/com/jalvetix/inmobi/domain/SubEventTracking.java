package com.jalvetix.inmobi.domain;

/**
 * The tracking of one ad event, held by EventTracking under the event's number.
 */
public class SubEventTracking {
}
