/*
 * Builds a one-element unmodifiable set; a null element throws NullPointerException.
 */
package heartbeat;

import java.util.Set;

public final class Sets
{
	public static Set singleton(Object element)
	{
		return ImmutableSets.toUnmodifiableSet(new Object[]{element});
	}
	
}
