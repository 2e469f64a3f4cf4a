/*
 * Keeps Indexable items in an ArrayList for order and position, and mirrors them in a HashMap
 * keyed by each item's getKey() so get(String) finds an item without scanning. Each add, remove,
 * set, retainAll and clear call updates both structures, while queries, iteration and views read
 * the list alone. Changes made through iterator(), listIterator() or subList() reach only the
 * list, so get(String) sees only what passed through this class's own mutators.
 */
package com.peltelio.yidaocar.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 数据分人员分组使用帮助类
 *
 */
public class IndexedList implements List<Indexable> {
	/**
	 * Holds order and positions; size, contains, indexOf and iteration read only this.
	 */
	private ArrayList<Indexable> mList;
	/**
	 * One entry per key: when two items share a key the later put wins, so the map can hold fewer
	 * entries than the list.
	 */
	private HashMap<String, Indexable> mMap;

	/**
	 * The same capacity is given to both structures.
	 */
	public IndexedList(int capacity) {
		mList = new ArrayList<Indexable>(capacity);
		mMap = new HashMap<String, Indexable>(capacity);
	}

	public IndexedList() {
		mList = new ArrayList<Indexable>();
		mMap = new HashMap<String, Indexable>();
	}

	@Override
	public boolean add(Indexable indexable) {
		mMap.put(indexable.getKey(), indexable);
		return mList.add(indexable);
	}

	@Override
	public void add(int location, Indexable indexable) {
		mMap.put(indexable.getKey(), indexable);
		mList.add(location, indexable);
	}

	@Override
	public boolean addAll(Collection<? extends Indexable> items) {
		// Keys go into the map first, in iteration order, so among items sharing a key the last
		// one iterated is the one kept.
		for (Indexable ind : items) {
			mMap.put(ind.getKey(), ind);
		}
		return mList.addAll(items);
	}

	@Override
	public boolean addAll(int location, Collection<? extends Indexable> items) {
		for (Indexable ind : items) {
			mMap.put(ind.getKey(), ind);
		}
		return mList.addAll(location, items);
	}

	@Override
	public void clear() {
		mMap.clear();
		mList.clear();
	}

	@Override
	public boolean contains(Object object) {
		return mList.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> items) {
		return mList.containsAll(items);
	}

	@Override
	public Indexable get(int location) {
		return mList.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return mList.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return mList.isEmpty();
	}

	@Override
	public Iterator<Indexable> iterator() {
		return mList.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return mList.lastIndexOf(object);
	}

	@Override
	public ListIterator<Indexable> listIterator() {
		return mList.listIterator();
	}

	@Override
	public ListIterator<Indexable> listIterator(int location) {
		return mList.listIterator(location);
	}

	@Override
	public Indexable remove(int location) {
		// The list goes first because the key is only known from the removed item; an out-of-range
		// index throws before the map changes.
		Indexable indexable = mList.remove(location);
		mMap.remove(indexable.getKey());
		return indexable;
	}

	@Override
	public boolean remove(Object object) {
		// Objects that are not Indexable skip the map but are still passed to the list.
		if (object instanceof Indexable) {
			mMap.remove(((Indexable) object).getKey());
		}
		return mList.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> items) {
		for (Indexable ind : (Collection<Indexable>) items) {
			// Null entries are skipped because getKey() is called on each one.
			if (ind != null) {
				mMap.remove(ind.getKey());
			}
		}
		return mList.removeAll(items);
	}

	@Override
	public boolean retainAll(Collection<?> items) {
		// The map is rebuilt instead of pruned: cleared, then refilled only with argument items
		// that the list also contains.
		mMap.clear();
		for (Indexable ind : (Collection<Indexable>) items) {
			// Items the list does not hold stay out of the map.
			if (mList.contains(ind)) {
				mMap.put(ind.getKey(), ind);
			}
		}
		return mList.retainAll(items);
	}

	@Override
	public Indexable set(int index, Indexable object) {
		// The replaced item's key goes too; an out-of-range index throws before the map is touched.
		mMap.remove(mList.get(index).getKey());
		mMap.put(object.getKey(), object);
		return mList.set(index, object);
	}

	@Override
	public int size() {
		return mList.size();
	}

	@Override
	public List<Indexable> subList(int start, int end) {
		return mList.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return mList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return mList.toArray(array);
	}

	/**
	 * Returns null when no item with this key went through the mutators; for a shared key it
	 * returns the item put last.
	 */
	public Indexable get(String key) {
		return mMap.get(key);
	}
}
