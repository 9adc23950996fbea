// Stand-in for Minecraft's WorldSavePath.
package net.minecraft;

/**
 * Only the root path \".\" is defined here, while the game's WorldSavePath has several more save
 * paths.
 */
public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String getRelativePath() {
        return relativePath;
    }
}
