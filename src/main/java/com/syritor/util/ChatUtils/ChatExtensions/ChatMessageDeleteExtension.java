/*
 * Represents a childless, attribute-free element in its own namespace that marks a chat stanza,
 * with Smack converting it in both directions. Both serializers emit the same empty tag. When
 * Smack routes a matching element to the nested Provider, it returns a fresh instance without
 * reading anything from the parsed element.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChatMessageDeleteExtension implements ExtensionElement {

    public static final String NAMESPACE = "message:delete";
    public static final String ELEMENTNAME = "messagedelete";

    private String time;

    public ChatMessageDeleteExtension() {
    }

    public String getTime() {
        return time;
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public String getElementName() {
        return ELEMENTNAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public static class Provider extends EmbeddedExtensionProvider<ChatMessageDeleteExtension> {

        @Override
        protected ChatMessageDeleteExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // Attributes and nested content of the incoming element are discarded, so any extra
            // data placed inside it is lost on receipt.
            return new ChatMessageDeleteExtension();
        }
    }

}
