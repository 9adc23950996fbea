// Stand-in for Big Globe's LinkedArrayList.
package builderb0y.bigglobe.util;

import java.util.ArrayList;

public class LinkedArrayList<T> extends ArrayList<T> {
}
