// Stand-in for Minecraft's FeatureContext.
package net.minecraft;

public record class_5821<FC extends class_3037>(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin, FC config) {
    public FC method_33656() {
        return config;
    }
}
