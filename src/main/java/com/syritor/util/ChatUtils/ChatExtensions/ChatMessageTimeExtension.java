/*
 * Wraps one time string in an empty element that goes out on a chat stanza and is rebuilt on
 * arrival. Every path into an instance passes through the constructor's non-empty check, whether
 * it is local construction or the nested Provider parsing received XML. Both serializers write the
 * stored value as the only attribute.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class ChatMessageTimeExtension implements ExtensionElement {

    public static final String NAMESPACE = "message:timecustom";
    public static final String ELEMENTNAME = "messagetime";
    /**
     * This attribute name is the same one the sent-time element uses, so the two are told apart
     * only by element name and namespace.
     */
    public static String ATTRIBUTENAME = "messagetimevalue";

    private String time;

    public ChatMessageTimeExtension(String time) {
        this.time = StringUtils.requireNotNullOrEmpty(time, "id must not be null");
    }

    public String getTime() {
        return time;
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // For time "12345" the result is <messagetime xmlns='message:timecustom'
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

    public static class Provider extends EmbeddedExtensionProvider<ChatMessageTimeExtension> {

        @Override
        protected ChatMessageTimeExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // A received element without the attribute passes null to the constructor, which
            // throws, so the parse fails.
            return new ChatMessageTimeExtension( attributeMap.get(ATTRIBUTENAME));
        }
    }

}
