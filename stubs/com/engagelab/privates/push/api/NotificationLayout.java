/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): a custom notification layout, kept by builder id. This client shows every
 * notification in the system's standard layout.
 */
package com.engagelab.privates.push.api;

public class NotificationLayout {
}
