/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the answer to an alias call, with the call's sequence and a result code (0 done).
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;

public class AliasMessage implements Serializable {
    private final int sequence;
    private final int code;
    private final String alias;

    AliasMessage(int sequence, int code, String alias) {
        this.sequence = sequence;
        this.code = code;
        this.alias = alias;
    }

    public int getSequence() {
        return sequence;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "AliasMessage{sequence=" + sequence + ", code=" + code + ", alias=" + alias + "}";
    }
}
