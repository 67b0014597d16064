/*
 * Eclipse e4 injection supplier that serves values from a map keyed by @Named value or type name,
 * and reruns requestors when a bound value changes. get fills arguments that are still unresolved
 * and, when tracking is requested, records the requestor on the binding entry it used. Replacing
 * or removing that entry makes each live requestor re-resolve and execute. Requesting objects are
 * tracked only after makeReference has registered them. Their weak holders are queued once the
 * object is collected, and the next get releases their entries, which prunes requestors whose
 * object is gone.
 */
package app.util;

import jakarta.inject.Named;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.e4.core.di.IInjector;
import org.eclipse.e4.core.di.suppliers.IObjectDescriptor;
import org.eclipse.e4.core.di.suppliers.IRequestor;
import org.eclipse.e4.core.di.suppliers.PrimaryObjectSupplier;

public class TrackingObjectSupplier extends PrimaryObjectSupplier {
    
    private final ThreadLocal<Boolean> recordingPaused = new ThreadLocal<>();
    /**
     * Weak holders of collected requesting objects are queued here and drained by purgeCollected
     * at the start of each get.
     */
    private final ReferenceQueue<Object> referenceQueue = new ReferenceQueue<>();
    /**
     * Keyed weakly by requesting object, and each holder refers to its object only weakly, so
     * registering an object does not keep it alive.
     */
    private final Map<Object, WeakRequestorHolder> holders =
            new WeakHashMap<>();
    
    protected final BaseMap<String, Object> bindings;
    
    public TrackingObjectSupplier() {
        bindings = createBindings();
    }
    
    @Override
    public void get(IObjectDescriptor[] descriptors, Object[] actualArgs,
            IRequestor requestor, boolean track, boolean group,
            boolean rebind) {
        purgeCollected();
        
        for (int i = 0; i < descriptors.length; i++) {
            // Arguments that another supplier has already resolved are left alone.
            if (actualArgs[i] != IInjector.NOT_A_VALUE)
                continue;
            
            QualifiedMap.RequestorEntry binding = findBinding(descriptors[i]);
            if (binding != null) {
                // Called without collecting, this only prunes requestors whose object is gone,
                // before the new requestor may be added.
                binding.notifyRequestors(false);
                
                // Tracking needs all three flags and active recording on this thread; otherwise
                // the value is injected once and later changes are not pushed.
                if (track && group && isRecording())
                    trackRequestor(binding, requestor, rebind);
                
                actualArgs[i] = binding.getValue();
            }
        }
    }
    
    public void pauseRecording() {
        recordingPaused.set(Boolean.TRUE);
    }
    
    public void resumeRecording() {
        recordingPaused.set(null);
    }
    
    public WeakReference<Object> makeReference(Object obj) {
        // Repeated calls for the same object return the same holder, so its tracked entries
        // accumulate in one place.
        return holders.computeIfAbsent(obj,
                key -> new WeakRequestorHolder(key, referenceQueue));
    }
    
    public Map<String, Object> getBindings() {
        return bindings;
    }
    
    // Recording is active unless paused on the current thread
    protected boolean isRecording() {
        return recordingPaused.get() == null;
    }
    
    protected void trackRequestor(QualifiedMap.RequestorEntry binding,
            IRequestor requestor, boolean rebind) {
        WeakRequestorHolder ref =
                holders.get(requestor.getRequestingObject());
        // Requestors whose object was never passed to makeReference are not tracked at all.
        if (ref != null) {
            ref.addEntry(binding);
            binding.addRequestor(requestor, rebind);
        }
    }
    
    protected BaseMap<String, Object> createBindings() {
        return new QualifiedMap();
    }
    
    protected void purgeCollected() {
        Reference<?> ref;
        while ((ref = referenceQueue.poll()) != null) {
            if (ref instanceof WeakRequestorHolder)
                ((WeakRequestorHolder) ref).releaseEntries();
        }
    }
    
    protected QualifiedMap.RequestorEntry findBinding(IObjectDescriptor desc) {
        String key = qualifierKey(desc);
        Map.Entry<String, Object> entry = bindings.getEntry(key);
        // An exact key hit is used only if its value matches the desired type, with no fallback
        // scan, and only a missing key triggers the scan. For example, a String descriptor without
        // @Named tries the key java.lang.String and then takes the first String value bound under
        // any name, in insertion order.
        if (entry != null) {
            if (matchesDescriptor(desc, entry.getValue()))
                return (QualifiedMap.RequestorEntry) entry;
        } else {
            for (Map.Entry<String, Object> e : bindings.entrySet()) {
                if (matchesDescriptor(desc, e.getValue()))
                    return (QualifiedMap.RequestorEntry) e;
            }
        }
        return null;
    }
    
    protected String qualifierKey(IObjectDescriptor descriptor) {
        Named named = descriptor.getQualifier(Named.class);
        if (named != null)
            return named.value();
        
        // Without @Named the key is the raw type's class name; for a type variable or wildcard,
        // typeName gives null.
        return typeName(descriptor.getDesiredType());
    }
    
    protected boolean matchesDescriptor(IObjectDescriptor descriptor,
            Object obj) {
        return isInstanceOf(descriptor.getDesiredType(), obj);
    }
    
    protected boolean isInstanceOf(Type type, Object obj) {
        if (type instanceof Class)
            return ((Class<?>) type).isInstance(obj);
        else if (type instanceof ParameterizedType)
            return isInstanceOf(((ParameterizedType) type).getRawType(), obj);
        else
            return false;
    }
    
    protected String typeName(Type type) {
        if (type instanceof Class)
            return ((Class<?>) type).getName();
        else if (type instanceof ParameterizedType)
            return typeName(((ParameterizedType) type).getRawType());
        else
            return null;
    }
    
    protected static class QualifiedMap extends BaseMap<String, Object> {
        
        private static final long serialVersionUID = 1L;
        
        /**
         * createEntry delegates here, so subclasses of this map can change the entry type by
         * overriding this method.
         */
        protected Entry<String, Object> newEntry(String key, Object value) {
            return new RequestorEntry(key, value);
        }
        
        @Override
        protected void onEntryUpdated(Entry<String, Object> entry,
                Object oldValue) {
            super.onEntryUpdated(entry, oldValue);
            
            RequestorEntry rEntry = (RequestorEntry) entry;
            // Requestors are rerun only when the stored object changes by identity; putting the
            // same instance again only prunes.
            rEntry.notifyRequestors(entry.getValue() != oldValue);
        }
        
        @Override
        protected void onEntryRemoved(Entry<String, Object> entry) {
            super.onEntryRemoved(entry);
            
            RequestorEntry rEntry = (RequestorEntry) entry;
            // Removing a non-null value reruns the requestors, and their next lookup misses the
            // key and falls back to the type scan.
            rEntry.notifyRequestors(entry.getValue() != null);
        }
        
        @Override
        protected Entry<String, Object> createEntry(String key, Object value) {
            return newEntry(key, value);
        }
        
        protected class RequestorEntry extends EntryNode {
            
            private static final long serialVersionUID = 1L;
            
            /**
             * Keys are requestors in registration order; the value keeps the rebind flag from the
             * first registration, because putIfAbsent ignores later ones.
             */
            protected final Map<IRequestor, Boolean> requestors =
                    new LinkedHashMap<>();
            
            public RequestorEntry(String key, Object value) {
                super(key, value);
            }
            
            protected boolean addRequestor(IRequestor requestor,
                    boolean rebind) {
                return requestors.putIfAbsent(requestor, rebind) == null;
            }
            
            protected void notifyRequestors(boolean collect) {
                // Live requestors are copied out before any of them runs, so resolveArguments and
                // execute can re-enter get and add requestors without disturbing this loop. With
                // collect false nothing is copied and the call only prunes.
                List<IRequestor> collected = collect
                        ? new ArrayList<>(requestors.size())
                        : Collections.emptyList();
                Iterator<IRequestor> itr =
                        requestors.keySet().iterator();
                while (itr.hasNext()) {
                    IRequestor requestor = itr.next();
                    if (requestor.getRequestingObject() != null) {
                        if (collect)
                            collected.add(requestor);
                    } else {
                        itr.remove();
                    }
                }
                
                for (IRequestor requestor : collected) {
                    requestor.resolveArguments(false);
                    requestor.execute();
                }
            }
        }
    }
    
    protected static class WeakRequestorHolder
            extends WeakReference<Object> {
        
        private Map<QualifiedMap.RequestorEntry, Object> pendingEntries;
        
        public WeakRequestorHolder(Object referent,
                ReferenceQueue<? super Object> queue) {
            super(referent, queue);
        }
        
        protected boolean addEntry(QualifiedMap.RequestorEntry entry) {
            // The identity map is created on first use and set back to null once it has been
            // released.
            if (pendingEntries == null)
                pendingEntries = new IdentityHashMap<>();
            return pendingEntries.putIfAbsent(entry, true) == null;
        }
        
        protected void releaseEntries() {
            if (pendingEntries != null) {
                // Runs after the requesting object has been collected, so each tracked entry
                // prunes requestors that no longer have an object.
                for (QualifiedMap.RequestorEntry rEntry : pendingEntries.keySet())
                    rEntry.notifyRequestors(false);
                pendingEntries = null;
            }
        }
    }
}
