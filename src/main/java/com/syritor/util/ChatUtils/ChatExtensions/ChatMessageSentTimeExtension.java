/*
 * Carries one time string as an attribute of an empty element, so it can ride on an outgoing
 * stanza and be read back on receipt. The constructor validates the value and the serializers
 * write it unchanged. The nested Provider reads the attribute and passes it through the same
 * constructor.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChatMessageSentTimeExtension implements ExtensionElement {

    public static final String NAMESPACE = "message:timesentcustom";
    public static final String ELEMENTNAME = "messagesenttime";
    public static String ATTRIBUTENAME = "messagetimevalue";

    private String time;

    public ChatMessageSentTimeExtension(String time) {
        // A null or empty value makes Smack's check throw, so every instance holds a non-empty
        // string.
        this.time = StringUtils.requireNotNullOrEmpty(time, "id must not be null");
    }

    public String getTime() {
        return time;
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // With time "12345" this yields <messagesenttime xmlns='message:timesentcustom'
        // messagetimevalue='12345'/>.
        xml.attribute(ATTRIBUTENAME, time);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(ATTRIBUTENAME, time);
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

    public static class Provider extends EmbeddedExtensionProvider<ChatMessageSentTimeExtension> {

        @Override
        protected ChatMessageSentTimeExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // A missing attribute gives null here, which the constructor rejects, so parsing fails
            // instead of producing an instance without a time.
            return new ChatMessageSentTimeExtension( attributeMap.get(ATTRIBUTENAME));
        }
    }

}
