/* Stand-in for the Getui push SDK's GTNotificationMessage (replaces com.getui:gtsdk, which is not served here): a notification message; the app reads nothing from it. */
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
