package function;

/**
 * Marks a type that can be called as a function.
 */
public interface FunctionType {
}
