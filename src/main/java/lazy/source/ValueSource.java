/*
 * Joins property-source and value-provider roles; get returns the value and getScopedSource
 * returns a nested scoped variant.
 */
package lazy.source;

import function.FunctionType;
import provider.ValueProvider;

public interface ValueSource extends PropertySource, ValueProvider {
	Object get();

	ScopedValueSource getScopedSource();

	public static interface ScopedValueSource extends SourceAccessor, ValueProvider,
			FunctionType {

	}
}
