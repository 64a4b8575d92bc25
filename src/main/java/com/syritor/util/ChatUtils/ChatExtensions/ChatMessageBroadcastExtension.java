/*
 * Defines an attribute-free marker element that Smack writes into a chat stanza and reads back.
 * Serializing yields only an empty tag carrying the namespace. The nested Provider rebuilds an
 * instance from an incoming element of this name and namespace and ignores its attributes and
 * children, so the element's presence is the only information it carries.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChatMessageBroadcastExtension implements ExtensionElement {

    public static final String NAMESPACE = "message:broadcast";
    public static final String ELEMENTNAME = "messagebroadcast";

    private String time;

    public ChatMessageBroadcastExtension() {
    }

    public String getTime() {
        return time;
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        // The builder opens the tag with ELEMENTNAME and an xmlns of NAMESPACE, so closing it
        // empty gives <messagebroadcast xmlns='message:broadcast'/>.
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

    public static class Provider extends EmbeddedExtensionProvider<ChatMessageBroadcastExtension> {

        @Override
        protected ChatMessageBroadcastExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            return new ChatMessageBroadcastExtension();
        }
    }

}
