/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): a phone maker's push token. This client uses no maker's push service, so none comes.
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;

public class PlatformTokenMessage implements Serializable {
}
