/*
 * Adds no behaviour and reuses VideoContainerFragment unchanged under a meeting-specific type.
 */
package com.galratra.android.fragments;

public class MeetingVideoContainerFragment extends VideoContainerFragment {
}
