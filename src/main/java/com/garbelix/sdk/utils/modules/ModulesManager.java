package com.garbelix.sdk.utils.modules;

/**
 * The SDK's registered modules.
 */
public class ModulesManager {

    private static final DynamicModule modules = new DynamicModule();

    public static void register(Module module) {
        modules.addModule(module);
    }

    /**
     * The registered module of the given class, or null.
     */
    public static <T extends Module> T module(Class<T> moduleClass) {
        return modules.module(moduleClass);
    }
}
