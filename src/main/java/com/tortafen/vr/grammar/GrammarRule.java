/*
 * Pairs a target word set with an optional slot word set; the one-argument constructor leaves the
 * slot null, so the builder writes the target rule without any slot reference.
 */
package com.tortafen.vr.grammar;

public class GrammarRule {
    public GrammarRule(GrammarWords target, GrammarWords slot) {
        this.target = target;
        this.slot = slot;
    }

    public GrammarRule(GrammarWords target) {
        this(target, null);
    }

    public GrammarWords getTarget() {
        return target;
    }
    public GrammarWords getSlot() {
        return slot;
    }
    public boolean isReplace() {
        return replace;
    }

    private GrammarWords target, slot;
    private boolean replace;
}
