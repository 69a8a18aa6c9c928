// Stands in for the publisher SDK, which no registry serves (see README.md).
package com.cybeto.sdk.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RewardCollection implements Iterable<Reward> {

    private final List<Reward> rewards = new ArrayList<Reward>();

    public void add(Reward reward) {
        rewards.add(reward);
    }

    public int size() {
        return rewards.size();
    }

    @Override
    public Iterator<Reward> iterator() {
        return rewards.iterator();
    }
}
