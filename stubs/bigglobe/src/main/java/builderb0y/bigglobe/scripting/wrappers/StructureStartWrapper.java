// Stand-in for Big Globe's StructureStartWrapper.
package builderb0y.bigglobe.scripting.wrappers;

import net.minecraft.class_3449;

public record StructureStartWrapper(class_3449 start) {
}
