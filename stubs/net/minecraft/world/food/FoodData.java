// Stand-in for Minecraft's FoodData: a player's food level, saturation and exhaustion, and natural
// regeneration (plain form: with food at 18 or more, a hurt player heals 1 every 80 ticks for 6 exhaustion).
package net.minecraft.world.food;

import net.minecraft.server.level.ServerPlayer;

public class FoodData {
    public static final int MAX_FOOD = 20;

    private int foodLevel = MAX_FOOD;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;
    private int tickTimer;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(MAX_FOOD, foodLevel));
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = Math.max(0.0F, Math.min(saturation, foodLevel));
    }

    public boolean needsFood() {
        return foodLevel < MAX_FOOD;
    }

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.min(MAX_FOOD, foodLevel + nutrition);
        saturationLevel = Math.min(saturationLevel + saturation, foodLevel);
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturation());
    }

    /** Every 4 exhaustion costs one saturation point, or one food point when saturation is gone. */
    public void addExhaustion(float amount) {
        exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F);
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }

    /** One tick of the player's food: natural regeneration. */
    public void tick(ServerPlayer player) {
        // No fast regeneration at full food, no starvation damage and no naturalRegeneration rule,
        // unlike Minecraft.
        if (foodLevel >= 18 && player.isHurt()) {
            if (++tickTimer >= 80) {
                player.heal(1.0F);
                addExhaustion(6.0F);
                tickTimer = 0;
            }
        } else {
            tickTimer = 0;
        }
    }
}
