/*
 * Stand-in for the OneSignal 3 push SDK (com.onesignal), which no registry here serves.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
