/* Stand-in for the Getui push SDK's GTCmdMessage (replaces com.getui:gtsdk, which is not served here): a command result; the app reads nothing from it. */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
