/*
 * Holds modules in a list, forwards each lifecycle call to them in order, and looks them up by
 * class. ModulesManager keeps one such instance as the SDK's registry.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A module that holds other modules and hands each lifecycle call on to them, in the order they
 * were added.
 */
public class DynamicModule implements Module {

    /**
     * Not synchronized, and duplicates are allowed; a module added twice receives every call
     * twice.
     */
    private final List<Module> modules = new ArrayList<>();

    public void addModule(Module module) {
        modules.add(module);
    }

    /**
     * The first held module of the given class, or null.
     */
    public <T extends Module> T module(Class<T> moduleClass) {
        for (Module module : modules) {
            // isInstance also matches subclasses and implementers, so asking for Module.class
            // returns the first module added.
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
        // If one module throws, the modules after it don't get the call.
        for (Module module : modules) {
            module.onPreInit(context, configuration);
        }
    }

    @Override
    public void onAsyncInit() {
        for (Module module : modules) {
            module.onAsyncInit();
        }
    }

    @Override
    public void onInitFinish() {
        for (Module module : modules) {
            module.onInitFinish();
        }
    }

    @Override
    public void onDestroy() {
        for (Module module : modules) {
            module.onDestroy();
        }
    }

    @Override
    public void onSessionIdChange(String oldSessionId, String newSessionId) {
        for (Module module : modules) {
            module.onSessionIdChange(oldSessionId, newSessionId);
        }
    }

    @Override
    public void onGameIdChange(String oldGameId, String newGameId) {
        for (Module module : modules) {
            module.onGameIdChange(oldGameId, newGameId);
        }
    }

    @Override
    public void onUserIdChange(String oldUserId, String newUserId) {
        for (Module module : modules) {
            module.onUserIdChange(oldUserId, newUserId);
        }
    }
}
