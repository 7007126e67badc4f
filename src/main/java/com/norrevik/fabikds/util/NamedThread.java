/*
 * Thread subclass whose every constructor renames the thread to "fabithread", so a name passed to
 * any constructor is replaced and all instances share one name.
 */
package com.norrevik.fabikds.util;

public class NamedThread extends Thread {
    /**
     * Instance initializers run right after super returns, so this field is set before each
     * constructor calls setName.
     */
    private final String threadName = "fabithread";

    public NamedThread() {
        super();
        setName(threadName);
    }

    public NamedThread(Runnable target) {
        super(target);
        setName(threadName);
    }

    public NamedThread(Runnable target, String name) {
        super(target, name);
        setName(threadName);
    }

    public NamedThread(String name) {
        super(name);
        setName(threadName);
    }

    public NamedThread(ThreadGroup group, Runnable target) {
        super(group, target);
        setName(threadName);
    }

    public NamedThread(ThreadGroup group, Runnable target, String name) {
        super(group, target, name);
        setName(threadName);
    }

    public NamedThread(ThreadGroup group, Runnable target, String name, long stackSize) {
        super(group, target, name, stackSize);
        setName(threadName);
    }

    public NamedThread(ThreadGroup group, String name) {
        super(group, name);
        setName(threadName);
    }
}
