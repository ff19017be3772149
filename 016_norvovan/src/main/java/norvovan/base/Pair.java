/*
 * Holds an ordered pair of entities and orders pairs by the first entity's id, then the second's,
 * so sorted sets treat pairs with equal ids as equal.
 */
package norvovan.base;

/**
 * 
 * Main model object that is a tuple (a, b)
 *
 */
public class Pair implements Comparable<Pair> {

	private Entity a;
	private Entity b;

	public Pair(Entity a, Entity b) {
		this.a = a;
		this.b = b;
	}

	public Entity a() {
		return a;
	}

	public Entity b() {
		return b;
	}

	@Override
	public String toString() {
		return String.format("(%d,%d)", a.getId(), b.getId());
	}

	@Override
	public int compareTo(Pair o) {
		int pos1 = a.getId().compareTo(o.a.getId());
		if (pos1 != 0)
			return pos1;
		return b.getId().compareTo(o.b.getId());
	}

}
