// Stand-in for com.crashlytics.android.answers.CustomEvent, written for this project: an event
// that the no-op Answers drops.
package com.crashlytics.android.answers;

public class CustomEvent {

    /**
     * The event name is ignored here, while the real CustomEvent keeps it as the name of the event
     * it sends.
     */
    public CustomEvent(String eventName) {
    }
}
