// Stand-in for Minecraft's WorldGenerationProgressListener.
package net.minecraft;

public interface class_3949 {
    void setChunkStatus(class_1923 pos);
}
