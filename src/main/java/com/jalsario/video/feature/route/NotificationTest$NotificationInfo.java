/*
 * Holds a notification message as a map of string keys to values.
 */
package com.jalsario.video.feature.route;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class NotificationTest$NotificationInfo {
    Map<String, String> message;
}
