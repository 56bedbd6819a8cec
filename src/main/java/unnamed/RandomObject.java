/*
 * Wraps a java.util.Random as an object of kind 14, either default-seeded or built from a given
 * seed for a repeatable sequence.
 */
package unnamed;

import java.util.Random;

/**
 * A random number generator, kind 14.
 */
public final class RandomObject extends Command
{
	public Random random;

	public RandomObject()
	{
		super((byte)14);
		random = new Random();
	}

	public RandomObject(int seed)
	{
		super((byte)14);
		random = new Random(seed);
	}
}
