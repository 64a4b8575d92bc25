/*
 * Sends and receives one user JID as the userJid attribute of an empty trustuser element.
 * Construction rejects a null or empty JID, and both toXML variants produce the same markup. The
 * nested Provider reads the attribute from a received element and routes it through the
 * constructor, so every instance, whether sent or parsed, holds a non-empty value.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class TrustUserExtansion  implements ExtensionElement {

    public static final String NAMESPACE = "urn:xmpp:trustuser";
    public static final String ELEMENT = "trustuser";
    public static String ATTRIBUTENAME = "userJid";


    private String id;

    public TrustUserExtansion(String id) {
        this.id = StringUtils.requireNotNullOrEmpty(id, "id must not be null");
    }

    public String getId() {
        return id;
    }


    @Override
    public CharSequence toXML(final XmlEnvironment enclosingNamespace) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // With id "u1" the output is <trustuser xmlns='urn:xmpp:trustuser' userJid='u1'/>.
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


    public static class Provider extends EmbeddedExtensionProvider<TrustUserExtansion> {

        @Override
        protected TrustUserExtansion createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // If userJid is absent, null reaches the constructor and its exception ends the parse.
            return new TrustUserExtansion(attributeMap.get(ATTRIBUTENAME));
        }
    }




}
