// Stand-in for Minecraft's FoodProperties: what eating an item gives (the FOOD component).
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation, boolean canAlwaysEat) {
    public FoodProperties(int nutrition, float saturationModifier) {
        this(nutrition, nutrition * saturationModifier * 2.0F, false);
    }
}
