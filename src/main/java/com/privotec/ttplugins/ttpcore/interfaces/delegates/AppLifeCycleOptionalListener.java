/*
 * Base for optional lifecycle hooks: a subclass overrides onBackPressed to claim the press, and
 * otherwise the press is reported unhandled.
 */
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

public abstract class AppLifeCycleOptionalListener {

    public boolean onBackPressed() {
        return false;
    }
}
