package androidx.startup;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tracing.TraceHelper;

/**
 * This class initializes {@link Initializer}s.
 */
public final class AppInitializer {

    private static final Object lock = new Object();

    private static volatile AppInitializer instance;

    final Set discoveredInitializers;

    final Map initializedValues;

    final Context context;

    /**
     * Initializes a {@link Initializer} and its dependencies.
     *
     * @param anniInitializerToken the {@link Initializer} class to initialize.
     * @param initializerSet       the {@link Initializer}s being initialized, used to detect cycles.
     */
    private Object initialize(
            final Class anniInitializerToken,
            final Set initializerSet) {
        // Tracing state is read once so the section begin and end pair up even if tracing is
        // toggled mid-run, although the finally block ends a section regardless.
        boolean isTracingEnabled = TraceHelper.isEnabled();
        try {
            if (isTracingEnabled) {
                TraceHelper.beginSection(anniInitializerToken.getSimpleName());
            }

            // The set holds the initializers currently on the call path; meeting one again means a
            // dependency loop, e.g. A needs B and B needs A.
            if (initializerSet.contains(anniInitializerToken)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", anniInitializerToken.getName()
                );
                throw new IllegalStateException(message);
            }

            Object result;
            // Each initializer class is created at most once per AppInitializer; later requests
            // reuse the stored result.
            if (!initializedValues.containsKey(anniInitializerToken)) {
                initializerSet.add(anniInitializerToken);
                // Obtain an instance of the initializer and initialize dependencies.
                try {
                    Class clazz = anniInitializerToken;
                    Initializer initializer =
                            (Initializer) clazz.getDeclaredConstructor().newInstance();
                    List dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        Iterator it = dependencies.iterator();
                        while (it.hasNext()) {
                            Class clazz2 = (Class) it.next();
                            if (!initializedValues.containsKey(clazz2)) {
                                // Dependencies are created depth first, so their values exist
                                // before this initializer's create runs.
                                initialize(clazz2, initializerSet);
                            }
                        }

                    }

                    // create receives the application context kept by the constructor, not the
                    // caller's context.
                    result = initializer.create(context);

                    // We remove it because once initialize is completed we have already detected
                    // cycles in the execution path.
                    initializerSet.remove(anniInitializerToken);
                    // The value is stored only after create returns, so a failed initializer is
                    // retried on the next request.
                    initializedValues.put(anniInitializerToken, result);
                } catch (Throwable throwable) {
                    // Every failure, including a cycle detected deeper in the recursion, reaches
                    // the caller as StartupException.
                    throw new StartupException(throwable);
                }
            } else {
                result = initializedValues.get(anniInitializerToken);
            }
            return result;
        } finally {
            TraceHelper.endSection();
        }
    }

    /**
     * Returns an instance of {@link AppInitializer}.
     */
    public static AppInitializer getInstance(Context context) {
        // Double checked locking.
        if (instance == null) {
            // A second null check inside the lock stops two threads that both saw null from
            // building two instances; the field is volatile so the published object is fully
            // visible.
            synchronized (lock) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    /**
     * Discovers {@link Initializer}'s in a {@link android.content.ContentProvider}.
     */
    void initializeFromProvider() {
        try {
            // All discovery and eager initialization runs inside one "Startup" trace section.
            TraceHelper.beginSection("Startup");
            // Obtain the InitializationProvider from the Manifest.
            // Extract the startup provider and discover initializers.
            ComponentName componentName = new ComponentName(
                    context.getPackageName(),
                    InitializationProvider.class.getName());
            // Metadata is requested explicitly; without GET_META_DATA the provider's metaData
            // would be null and nothing would be discovered.
            ProviderInfo providerInfo = context.getPackageManager()
                    .getProviderInfo(componentName, PackageManager.GET_META_DATA);

            // Discover initializers from the provider's metadata.
            Bundle metadata = providerInfo.metaData;
            discoverInitializers(metadata);
        } catch (PackageManager.NameNotFoundException exception) {
            throw new StartupException(exception);
        } finally {
            TraceHelper.endSection();
        }
    }

    /**
     * Discovers all  {@link Initializer}'s in the manifest.
     */
    void discoverInitializers(Bundle metadata) {
        // A metadata entry marks an initializer when its value equals this string resource; the
        // key is the class name.
        String startup = context.getString(StartupResources.androidx_startup);

        // With no metadata, nothing is discovered and nothing is initialized.
        if (metadata != null) {
            try {
                String key;
                Set initializing = new HashSet();
                Iterator it = metadata.keySet().iterator();
                while (it.hasNext()) {
                    key = (String) it.next();
                    // Non-string values give null here and so never match the marker.
                    String value = metadata.getString(key, null);
                    if (startup.equals(value)) {
                        Class clazz = Class.forName(key);
                        // Classes that do not implement Initializer are skipped silently rather
                        // than rejected.
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class component = clazz;
                            discoveredInitializers.add(component);
                        }
                    }
                }

                Iterator componentIterator = discoveredInitializers.iterator();
                while (componentIterator.hasNext()) {
                    // One shared set is used for the whole pass, which works because initialize
                    // removes each class once it completes.
                    initialize((Class) componentIterator.next(), initializing);
                }

            } catch (ClassNotFoundException exception) {
                // A listed class name that cannot be loaded aborts startup.
                throw new StartupException(exception);
            }
        }
    }

    /**
     * Returns the initialized value for an {@link Initializer}, initializing it if needed.
     */
    Object resolve(Class anniInitializerToken) {
        // Lazy resolution takes the same lock as getInstance, so concurrent callers cannot
        // initialize the same class twice.
        synchronized (lock) {
            Object value = initializedValues.get(anniInitializerToken);
            // A stored null result is treated as missing, so an initializer returning null is
            // created again on each call.
            if (value == null) {
                return initialize(anniInitializerToken, new HashSet());
            } else {
                return value;
            }
        }
    }

    /**
     * Gets the initialized value for a {@link Initializer}.
     */
    public Object get(Class anniInitializerToken) {
        return resolve(anniInitializerToken);
    }

    /**
     * Checks if an {@link Initializer} was discovered.
     *
     * @param component The {@link Initializer} class.
     */
    public boolean isDiscovered(Class component) {
        return discoveredInitializers.contains(component);
    }

    AppInitializer(Context context) {
        // Only the application context is kept, so a singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
        discoveredInitializers = new HashSet();
        initializedValues = new HashMap();
    }
}
