/*
 * Builds a Greeter through e4 injection, with values taken from the bindings map of a
 * TrackingObjectSupplier. It then changes one binding and prints the same field again to show that
 * the field was updated in place. Last, it prints an ordered list difference.
 */
import app.util.ListDiffs;
import app.util.TrackingObjectSupplier;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.util.List;

import org.eclipse.e4.core.di.InjectorFactory;

// Uses the built library as a caller would: e4 injection over a TrackingObjectSupplier.
public class Example {
    public static class Greeter {
        @Inject
        @Named("greeting")
        public String greeting;
    }

    public static void main(String[] args) {
        TrackingObjectSupplier supplier = new TrackingObjectSupplier();
        supplier.getBindings().put("greeting", "Hello");
        Greeter greeter = InjectorFactory.getDefault().make(Greeter.class, supplier);
        System.out.println("injected: " + greeter.greeting);

        // No second make call is needed: replacing the binding re-injects the field of the greeter
        // that already exists.
        supplier.getBindings().put("greeting", "Goodbye");
        System.out.println("re-injected: " + greeter.greeting);

        // Keeps the elements of the first list that are absent from the second, in order, so this
        // prints [1, 3].
        System.out.println("difference: " + ListDiffs.difference(List.of(1, 2, 3, 4), List.of(2, 4)));
    }
}
