/*
 * Part of the small working replacement for EngageLab's private push client (com.engagelab.privates,
 * not served): the answer to a tag call, with the call's sequence, a result code (0 done), the tags
 * kept and, for a query, whether the queried tag is among them.
 */
package com.engagelab.privates.push.api;

import java.io.Serializable;
import java.util.Arrays;

public class TagMessage implements Serializable {
    private final int sequence;
    private final int code;
    private final String[] tags;
    private final String queryTag;
    private final boolean queryTagValid;

    TagMessage(int sequence, int code, String[] tags, String queryTag, boolean queryTagValid) {
        this.sequence = sequence;
        this.code = code;
        this.tags = tags;
        this.queryTag = queryTag;
        this.queryTagValid = queryTagValid;
    }

    @Override
    public String toString() {
        return "TagMessage{sequence=" + sequence + ", code=" + code + ", tags=" + Arrays.toString(tags)
                + (queryTag == null ? "" : ", queryTag=" + queryTag + ", queryTagValid=" + queryTagValid) + "}";
    }
}
