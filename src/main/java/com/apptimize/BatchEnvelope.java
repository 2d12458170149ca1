/*
 * An envelope that carries a list of groups, whose elements hold the nodes.
 */
package com.apptimize;

import java.util.List;

public class BatchEnvelope extends Envelope {
    private final List<Group> groups;

    public BatchEnvelope(List<Group> groups) {
        this.groups = groups;
    }

    public List<Group> getGroups() {
        return groups;
    }
}
