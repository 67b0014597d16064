/*
 * Wraps the document element of parsed XML in a DomConfigurationElement and reads it through the
 * IConfigurationElement interface. The first test covers name, namespace, parent, children,
 * attributes and text value. The second test shows that the methods needing an extension registry
 * throw UnsupportedOperationException.
 */
package app.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IConfigurationElement;
import org.junit.jupiter.api.Test;

class DomConfigurationElementTest {
    
    private static IConfigurationElement parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is what makes getName return the local name "root" and
        // getNamespaceIdentifier return "urn:app" for p:root.
        factory.setNamespaceAware(true);
        return new DomConfigurationElement(factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement());
    }
    
    @Test
    void readsTheElementAsAConfigurationElement() throws Exception {
        IConfigurationElement root = parse("<p:root xmlns:p='urn:app'>"
                + "<item id='a' label='A'>text<![CDATA[ & more]]><!-- note --></item>"
                + "<other/><item id='b'/></p:root>");
        assertEquals("root", root.getName());
        assertEquals("urn:app", root.getNamespaceIdentifier());
        assertNull(root.getParent());
        // Only element children are counted (item, other, item), and there is no whitespace text
        // between them to count.
        assertEquals(3, root.getChildren().length);
        
        IConfigurationElement[] items = root.getChildren("item");
        assertEquals(2, items.length);
        assertEquals("a", items[0].getAttribute("id"));
        assertNull(items[0].getAttribute("missing"));
        // The names come back in document order, id before label.
        assertArrayEquals(new String[] { "id", "label" }, items[0].getAttributeNames());
        // The text node "text" and the CDATA " & more" are joined, and the comment is skipped.
        assertEquals("text & more", items[0].getValue());
        // The check is equality, not identity, so the parent may be a new wrapper around the same
        // node.
        assertEquals(root, items[1].getParent());
        assertEquals("b", items[1].getAttribute("id"));
    }
    
    @Test
    void refusesWhatNeedsTheExtensionRegistry() throws Exception {
        IConfigurationElement element = parse("<root/>");
        assertThrows(UnsupportedOperationException.class,
                () -> element.createExecutableExtension("class"));
        assertThrows(UnsupportedOperationException.class, element::getContributor);
        assertThrows(UnsupportedOperationException.class, element::getDeclaringExtension);
    }
}
