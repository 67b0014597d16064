/*
 * bind fills the public static String fields from the named bundle by field name. A field with no
 * matching key gets a "missing message" text that names the field and the bundle.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessageBinderTest {
    public static class Messages {
        public static String greeting;
        public static String absent;
    }
    
    @Test
    void fillsPublicStaticStringFieldsFromTheBundle() {
        MessageBinder.bind("app.util.messages", Messages.class);
        assertEquals("Hello", Messages.greeting);
        assertEquals("NLS missing message: absent in: app.util.messages", Messages.absent);
    }
}
