/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the answer to setMobileNumber, with the call's sequence and a result code (0 done).
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;

public class MobileNumberMessage implements Serializable {
    private final int sequence;
    private final int code;
    private final String mobileNumber;

    MobileNumberMessage(int sequence, int code, String mobileNumber) {
        this.sequence = sequence;
        this.code = code;
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        return "MobileNumberMessage{sequence=" + sequence + ", code=" + code + ", mobileNumber=" + mobileNumber + "}";
    }
}
