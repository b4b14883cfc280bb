/*
 * Copies an array into an unmodifiable set. A null element throws NullPointerException and a
 * repeated element throws IllegalArgumentException; for {"a","a"} the second "a" fails set.add.
 */
package heartbeat;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public final class ImmutableSets
{
	public static Set toUnmodifiableSet(Object[] elements)
	{
		HashSet set = new HashSet(elements.length);
		
		for (int i = 0; i < elements.length; ++i)
		{
			Object element = elements[i];
			Objects.requireNonNull(element);
			if (!set.add(element))
			{
				throw new IllegalArgumentException("duplicate element: " + element);
			}
		}
		
		return Collections.unmodifiableSet(set);
	}
}
