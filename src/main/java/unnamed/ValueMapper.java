/*
 * Single-method interface that maps any object to another object.
 */
package unnamed;

public interface ValueMapper {
    
	Object apply(Object input);
}
