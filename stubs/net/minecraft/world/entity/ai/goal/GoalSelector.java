// Stand-in for Minecraft's GoalSelector: each tick stops goals that can't continue, starts usable goals
// whose flags are free (or held by a lower-priority goal, which is stopped), then ticks the running ones.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    /**
     * Goals are kept sorted by priority, so lower numbers are tried first; the game keeps
     * insertion order and relies on canBeReplacedBy.
     */
    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
        availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    private void release(WrappedGoal wrapped) {
        if (wrapped.isRunning()) {
            wrapped.stop();
        }
        lockedFlags.values().removeIf(holder -> holder == wrapped);
    }

    private boolean flagsAvailable(WrappedGoal candidate) {
        for (Goal.Flag flag : candidate.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder != candidate && !holder.canBeReplacedBy(candidate)) {
                return false;
            }
        }
        return true;
    }

    public void tick() {
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) {
                release(wrapped);
            }
        }
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (!wrapped.isRunning() && flagsAvailable(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    WrappedGoal holder = lockedFlags.get(flag);
                    if (holder != null && holder != wrapped) {
                        release(holder);
                    }
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        for (WrappedGoal wrapped : new ArrayList<>(availableGoals)) {
            if (wrapped.isRunning()) {
                wrapped.tick();
            }
        }
    }
}
