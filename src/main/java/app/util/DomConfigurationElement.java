/*
 * Presents a DOM Element through Eclipse's IConfigurationElement interface, so XML read outside
 * the extension registry can be walked with the same calls. Attributes, children, parent and text
 * are read from the wrapped element on each call. Every child or parent returned is a new wrapper,
 * and equality and hashing delegate to the element, so two wrappers of one node compare equal.
 * Locale variants return the same results as the plain calls, and registry-only operations such as
 * creating executable extensions or getting the contributor throw UnsupportedOperationException.
 */
package app.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomConfigurationElement implements IConfigurationElement {
    
    private final Element element;
    
    public DomConfigurationElement(Element element) {
        // Construction fails on null, so every method can use element without a null check.
        Assert.isNotNull(element, "element");
        this.element = element;
    }
    
    protected Element getElement() {
        return element;
    }
    
    @Override
    public int hashCode() {
        return element.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof DomConfigurationElement))
            return false;
        DomConfigurationElement other = (DomConfigurationElement) obj;
        return this.element.equals(other.element);
    }
    
    @Override
    public String toString() {
        return element.toString();
    }
    
    @Override
    public Object createExecutableExtension(String propertyName)
            throws CoreException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String getAttribute(String attrName)
            throws InvalidRegistryObjectException {
        // DOM getAttribute returns an empty string for an absent attribute, so the hasAttribute
        // check is what makes a missing attribute come back as null.
        if (!element.hasAttribute(attrName))
            return null;
        else
            return element.getAttribute(attrName);
    }
    
    @Override
    public String getAttribute(String attrName, String locale)
            throws InvalidRegistryObjectException {
        return getAttribute(attrName);
    }
    
    @Override
    public String getAttributeAsIs(String name)
            throws InvalidRegistryObjectException {
        return getAttribute(name);
    }
    
    @Override
    public String[] getAttributeNames() throws InvalidRegistryObjectException {
        NamedNodeMap attrs = element.getAttributes();
        // Names come back in NamedNodeMap order, which DOM does not tie to the order in the
        // source.
        String[] array = new String[attrs.getLength()];
        for (int i = 0; i < array.length; i++) {
            array[i] = attrs.item(i).getNodeName();
        }
        return array;
    }
    
    @Override
    public IConfigurationElement[] getChildren()
            throws InvalidRegistryObjectException {
        return childrenMatching(Predicates.alwaysTrue());
    }
    
    @Override
    public IConfigurationElement[] getChildren(final String name)
            throws InvalidRegistryObjectException {
        // Matching uses getNodeName, which keeps any namespace prefix, so for an element written
        // as p:item only the name p:item matches here.
        return childrenMatching(child -> name.equals(child.getNodeName()));
    }
    
    @Override
    public IContributor getContributor() throws InvalidRegistryObjectException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public IExtension getDeclaringExtension()
            throws InvalidRegistryObjectException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public String getName() throws InvalidRegistryObjectException {
        // Uses the namespace-local name, so an element written as p:item reports item.
        return element.getLocalName();
    }
    
    @Override
    public String getNamespace() throws InvalidRegistryObjectException {
        return getNamespaceIdentifier();
    }
    
    @Override
    public String getNamespaceIdentifier()
            throws InvalidRegistryObjectException {
        return element.getNamespaceURI();
    }
    
    @Override
    public Object getParent() throws InvalidRegistryObjectException {
        Node parent = element.getParentNode();
        // Returns null when the parent is the document or another non-element node, which marks
        // the top of the walk.
        if (parent.getNodeType() == Node.ELEMENT_NODE)
            return new DomConfigurationElement((Element) parent);
        else
            return null;
    }
    
    @Override
    public String getValue() throws InvalidRegistryObjectException {
        final NodeList children = element.getChildNodes();
        StringBuilder builder = new StringBuilder();
        // Only direct text and CDATA children are joined and text inside child elements is
        // skipped, so <a>x<b>y</b>z</a> yields xz.
        for (int i = 0, length = children.getLength(); i < length; i++) {
            Node node = children.item(i);
            switch (node.getNodeType()) {
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
                builder.append(node.getTextContent());
            }
        }
        
        return builder.toString();
    }
    
    @Override
    public String getValue(String locale)
            throws InvalidRegistryObjectException {
        return getValue();
    }
    
    @Override
    public String getValueAsIs() throws InvalidRegistryObjectException {
        return getValue();
    }
    
    @Override
    public boolean isValid() {
        // Nothing here tracks invalidation, so the element always reports valid and its handle id
        // is the constant 0.
        return true;
    }
    
    @Override
    public int getHandleId() {
        return 0;
    }
    
    private IConfigurationElement[] childrenMatching(
            Predicate<Element> condition) {
        NodeList nodes = element.getChildNodes();
        // The array is sized for every child node, including text and comments, and trimmed
        // afterwards: with five child nodes of which two are matching elements, copyOf shrinks it
        // to length 2.
        IConfigurationElement[] children =
                new IConfigurationElement[nodes.getLength()];
        // i counts the matches written so far and never exceeds index.
        int i = 0;
        for (int index = 0; index < children.length; index++) {
            Node node = nodes.item(index);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;
            
            Element child = (Element) node;
            if (condition.apply(child))
                children[i++] = new DomConfigurationElement(child);
        }
        if (i < children.length)
            children = Arrays.copyOf(children, i);
        return children;
    }
}
