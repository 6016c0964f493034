// Stand-in for the Hytale server API (the real server is not available here): the constraint to run first.
package com.hypixel.hytale.component.dependency;

public class RootDependency<ECS> implements Dependency<ECS> {

    public static <ECS> RootDependency<ECS> first() {
        return new RootDependency<>();
    }
}
