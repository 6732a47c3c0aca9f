/*
 * Serializes Eclipse jobs by group: two rules of this type conflict when their ids are equal, so
 * the job manager never runs their jobs at the same time, while jobs in different groups run
 * freely.
 */
package org.melleno.client.jobs;

import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.melleno.client.common.PGAssert;

/**
 * An {@link ISchedulingRule} which ensures that independent Jobs bearing rules with the same id will not be
 * scheduled to run in parallel.
 */
public class SequentialSchedulingRule implements ISchedulingRule {

    private String groupId;

    public SequentialSchedulingRule(String groupdId) {
        PGAssert.assertNotNullParameter("groupdId", groupdId);
        this.groupId = groupdId;
    }

    @Override
    public boolean contains(ISchedulingRule rule) {
        boolean contains = false;
        // Containment is by identity only, so a separate instance with an equal id is not
        // contained.
        if (rule == this) {
            contains = true;
        }
        return contains;
    }

    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        boolean conflicting = false;
        // Rules of any other type never conflict with this one.
        if (rule instanceof SequentialSchedulingRule) {
            SequentialSchedulingRule otherRule = (SequentialSchedulingRule)rule;
            // Compared by value, so two distinct instances both built with "sync" conflict.
            if (groupId != null && groupId.equals(otherRule.getScheduleId())) {
                conflicting = true;
            }
        }
        return conflicting;
    }

    public String getScheduleId() {
        return groupId;
    }

}
