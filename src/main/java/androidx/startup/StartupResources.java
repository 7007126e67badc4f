package androidx.startup;

// Resource id of the string that marks an initializer in the provider metadata.
public final class StartupResources {
    /**
     * Fixed resource id of the marker string read in discoverInitializers; it must match the
     * generated resources.
     */
    public static final int androidx_startup = 2131886124;

    private StartupResources() {
    }
}
