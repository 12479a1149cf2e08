/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): a custom message from the push server. The stand-in connection brings none.
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;

public class CustomMessage implements Serializable {
}
