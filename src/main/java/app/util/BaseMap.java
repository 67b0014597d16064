/*
 * Map that stores one entry object per key in a LinkedHashMap, so iteration follows
 * first-insertion order, and calls protected hooks when an entry is added, has its value replaced,
 * or is removed. Subclasses supply their own entry type through createEntry and react to changes
 * through the hooks. The key, value and entry views are live and all iterate through
 * EntryIterator, so removals through any view reach onEntryRemoved, including clear inherited from
 * AbstractMap.
 */
package app.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

class BaseMap<K, V> extends AbstractMap<K, V> implements Serializable {
	
	private static final long serialVersionUID = -8838627031001115245L;
	
	private final Map<K, Entry<K, V>> entries = new LinkedHashMap<>();
	
	/**
	 * The views are built lazily on first request and are transient, so they are rebuilt after
	 * deserialization.
	 */
	private transient Set<K> keySetView;
	private transient Collection<V> valuesView;
	private transient Set<Entry<K, V>> entrySetView;
	
	@Override
	public int size() {
		return entries.size();
	}
	
	@Override
	public boolean isEmpty() {
		return entries.isEmpty();
	}
	
	@Override
	public boolean containsKey(Object key) {
		return entries.containsKey(key);
	}
	
	@Override
	public V get(Object key) {
		Entry<K, V> entry = entries.get(key);
		// Returns null both for an absent key and for a key mapped to null; containsKey tells the
		// two apart.
		return entry != null ? entry.getValue() : null;
	}
	
	@Override
	public V put(K key, V value) {
		// A new entry is built before the lookup; when the key already exists that entry is
		// discarded and the stored entry's setValue replaces the value, which fires onEntryUpdated
		// instead of onEntryAdded.
		Entry<K, V> entry = createEntry(key, value);
		Entry<K, V> previous = entries.putIfAbsent(key, entry);
		if (previous != null) {
			return previous.setValue(value);
		} else {
			onEntryAdded(entry);
			return null;
		}
	}
	
	@Override
	public V remove(Object key) {
		Entry<K, V> entry = entries.remove(key);
		if (entry != null) {
			onEntryRemoved(entry);
			return entry.getValue();
		}
		return null;
	}
	
	@Override
	public Set<K> keySet() {
		if (keySetView == null) {
			keySetView = new AbstractSet<K>() {
				@Override
				public Iterator<K> iterator() {
					return new EntryIterator<K>(Entry::getKey);
				}
				
				@Override
				public boolean contains(Object key) {
					// Overridden so that membership is a hash lookup instead of the linear scan
					// AbstractSet would run through the iterator.
					return entries.containsKey(key);
				}
				
				@Override
				public int size() {
					return entries.size();
				}
			};
		}
		return keySetView;
	}
	
	@Override
	public Collection<V> values() {
		if (valuesView == null) {
			valuesView = new AbstractCollection<V>() {
				@Override
				public Iterator<V> iterator() {
					return new EntryIterator<V>(Entry::getValue);
				}
				
				@Override
				public int size() {
					return entries.size();
				}
			};
		}
		return valuesView;
	}
	
	@Override
	public Set<Entry<K, V>> entrySet() {
		if (entrySetView == null) {
			entrySetView = new AbstractSet<Entry<K, V>>() {
				@Override
				public Iterator<Entry<K, V>> iterator() {
					return new EntryIterator<Entry<K, V>>(Function.identity());
				}
				
				@Override
				public int size() {
					return entries.size();
				}
			};
		}
		return entrySetView;
	}
	
	public Entry<K, V> getEntry(Object key) {
		return entries.get(key);
	}
	
	protected Entry<K, V> createEntry(K key, V value) {
		return new EntryNode(key, value);
	}
	
	protected void onEntryAdded(Entry<K, V> entry) {
	}
	
	protected void onEntryUpdated(Entry<K, V> entry, V oldValue) {
	}
	
	protected void onEntryRemoved(Entry<K, V> entry) {
	}
	
	/**
	 * Entry type whose setValue reports each change through onEntryUpdated, including calls made
	 * on entries obtained from entrySet.
	 */
	protected class EntryNode extends AbstractMap.SimpleEntry<K, V> {
		
		private static final long serialVersionUID = -8188948309093334532L;
		
		public EntryNode(K key, V value) {
			super(key, value);
		}
		
		@Override
		public V setValue(V value) {
			V oldValue = super.setValue(value);
			onEntryUpdated(this, oldValue);
			return oldValue;
		}
	}
	
	class EntryIterator<E> implements Iterator<E> {
		
		final Iterator<Entry<K, V>> valueIterator;
		final Function<Entry<K, V>, E> projection;
		
		Entry<K, V> lastEntry;
		
		public EntryIterator(Function<Entry<K, V>, E> projection) {
			this.valueIterator = entries.values().iterator();
			this.projection = projection;
		}
		
		@Override
		public boolean hasNext() {
			return valueIterator.hasNext();
		}
		
		@Override
		public E next() {
			lastEntry = valueIterator.next();
			return projection.apply(lastEntry);
		}
		
		@Override
		public void remove() {
			// The backing map is updated first, so calling remove twice without next throws
			// IllegalStateException before the hook can see the cleared lastEntry.
			valueIterator.remove();
			onEntryRemoved(lastEntry);
			lastEntry = null;
		}
	}
}
