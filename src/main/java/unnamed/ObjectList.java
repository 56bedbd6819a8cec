package unnamed;

/**
 * Growable list of objects kept in one array; size is read directly by the callers.
 */
public final class ObjectList
{
	public int size;
	private Object[] items;

	public ObjectList(int capacity)
	{
		// The capacity is at least 1, so the doubling in add always grows the array.
		items = new Object[capacity > 0 ? capacity : 1];
	}

	public final void add(Object o)
	{
		if (size == items.length)
		{
			// Doubles, so 4 slots become 8.
			Object[] grown = new Object[size << 1];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		items[size++] = o;
	}

	public final Object get(int i)
	{
		return items[i];
	}

	public final void set(int i, Object o)
	{
		items[i] = o;
	}

	/**
	 * Removes the first identical entry; the later entries move down one slot.
	 */
	public final void remove(Object o)
	{
		for (int i = 0; i < size; i++)
			if (items[i] == o)
			{
				System.arraycopy(items, i + 1, items, i, size - i - 1);
				// Clears the freed last slot so no stale reference stays in the array.
				items[--size] = null;
				return;
			}
	}

	/**
	 * Removes and returns the first entry, or null when the list is empty.
	 */
	public final Object poll()
	{
		if (size == 0)
			return null;
		Object o = items[0];
		// remove matches by identity and takes the first match, which is index 0.
		remove(o);
		return o;
	}

	public final void clear()
	{
		while (size > 0)
			items[--size] = null;
	}
}
