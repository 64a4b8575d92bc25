/*
 * Models a read acknowledgement that names one message by id, carried as an attribute of an empty
 * element. The constructor insists on a non-empty id. Both toXML overloads build the same tag, so
 * either serialization entry point gives identical output. The nested Provider turns a received
 * element back into an instance by reading the messageid attribute.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ReadReceipt implements ExtensionElement {

    public static final String NAMESPACE = "urn:xmpp:read";
    public static final String ELEMENT = "read";
    public static String ATTRIBUTENAME = "messageid";


    private String id;

    public ReadReceipt(String id) {
        this.id = StringUtils.requireNotNullOrEmpty(id, "id must not be null");
    }

    public String getId() {
        return id;
    }


    @Override
    public CharSequence toXML(final XmlEnvironment enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // An id of "m1" serializes as <read xmlns='urn:xmpp:read' messageid='m1'/>.
        xml.attribute(ATTRIBUTENAME, id);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public XmlStringBuilder toXML(final String enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(ATTRIBUTENAME, id);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }


    public static class Provider extends EmbeddedExtensionProvider<ReadReceipt> {

        @Override
        protected ReadReceipt createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // A receipt missing messageid yields null here, and the constructor throws, so parsing
            // aborts rather than producing a receipt with no id.
            return new ReadReceipt( attributeMap.get(ATTRIBUTENAME));
        }
    }


}
