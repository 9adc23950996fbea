// Stand-in for Minecraft's SinglePoolElement: one template, by id or by value.
package net.minecraft;

import com.mojang.datafixers.util.Either;

public class class_3781 extends class_3784 {
    private final Either<class_2960, class_3499> location;

    public class_3781(Either<class_2960, class_3499> location) {
        this.location = location;
    }

    @Override
    public String describe() {
        return location.left().map(class_2960::toString).orElse("?");
    }
}
