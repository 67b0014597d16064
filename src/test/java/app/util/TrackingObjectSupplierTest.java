/*
 * Makes a Client through e4 injection over the bindings of a TrackingObjectSupplier. It then
 * replaces one binding and checks that the field and the injected method were both updated. Fields
 * and method parameters with @Named take the binding of that name. The unnamed Integer takes the
 * binding keyed by its class name. The injected method runs once at make, and again when its
 * binding changes, so greetings records each value in turn.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.di.InjectorFactory;
import org.junit.jupiter.api.Test;

class TrackingObjectSupplierTest {
    
    public static class Client {
        @Inject
        @Named("greeting")
        String greeting;
        
        @Inject
        Integer count;
        
        @Inject
        List<String> names;
        
        final List<String> greetings = new ArrayList<>();
        
        @Inject
        void greet(@Named("greeting") String greeting) {
            greetings.add(greeting);
        }
    }
    
    @Test
    void injectsBindingsAndReinjectsWhenOneChanges() {
        TrackingObjectSupplier supplier = new TrackingObjectSupplier();
        supplier.getBindings().put("title", "Dr");
        supplier.getBindings().put("greeting", "Hello");
        // An unnamed Integer is looked up under its fully qualified class name.
        supplier.getBindings().put("java.lang.Integer", 5);
        supplier.getBindings().put("people", List.of("Ann"));
        
        Client client = InjectorFactory.getDefault().make(Client.class, supplier);
        assertEquals("Hello", client.greeting);
        assertEquals(5, client.count);
        assertEquals(List.of("Ann"), client.names);
        assertEquals(List.of("Hello"), client.greetings);
        
        // The re-injection happens during put, so the assertions that follow need no waiting.
        supplier.getBindings().put("greeting", "Goodbye");
        assertEquals("Goodbye", client.greeting);
        // The method was called a second time with the new value, appending to the list rather
        // than replacing it.
        assertEquals(List.of("Hello", "Goodbye"), client.greetings);
    }
}
