// Stand-in for Minecraft's Feature, with a placed feature: one try per chunk at the given chance.
package net.minecraft;

public abstract class class_3031<FC extends class_3037> {
    public abstract boolean method_13151(class_5821<FC> context);

    /**
     * Minecraft's PlacedFeature holds a list of placement modifiers rather than a single chance.
     */
    public record Placed(class_3031<class_3037> feature, class_3037 config, double chance) {
        @SuppressWarnings("unchecked")
        public static <FC extends class_3037> Placed of(class_3031<FC> feature, FC config, double chance) {
            return new Placed((class_3031<class_3037>) (class_3031<?>) feature, config, chance);
        }

        void place(class_3218 world, class_2794 generator, class_5819 random, class_1923 chunk) {
            if (random.nextDouble() >= chance) return;
            int x = chunk.method_8326() + random.nextInt(16);
            int z = chunk.method_8328() + random.nextInt(16);
            class_2338 origin = new class_2338(x, world.method_8624(class_2902.class_2903.WORLD_SURFACE_WG, x, z), z);
            feature.method_13151(new class_5821<>(world, generator, random, origin, config));
        }
    }
}
