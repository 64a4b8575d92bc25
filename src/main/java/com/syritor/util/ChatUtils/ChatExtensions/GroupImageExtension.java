/*
 * Attaches a group's JID to a chat stanza as the groupJid attribute of an empty element, and
 * recovers it from received stanzas. The constructor refuses null or empty values. Because both
 * the local building path and the nested Provider's parse path go through it, each ends with a
 * non-empty JID, which the serializers emit as the element's sole attribute.
 */
package com.syritor.util.ChatUtils.ChatExtensions;

import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.XmlEnvironment;
import org.jivesoftware.smack.provider.EmbeddedExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smack.util.XmlStringBuilder;

public class GroupImageExtension implements ExtensionElement {

    public static final String NAMESPACE = "message:image";
    public static final String ELEMENTNAME = "imageurl";
    public static String ATTRIBUTENAME = "groupJid";

    private String groupJid;

    public GroupImageExtension(String groupJid) {
        this.groupJid = StringUtils.requireNotNullOrEmpty(groupJid, "id must not be null");
    }

    public String getGroupJid() {
        return groupJid;
    }

    @Override
    public CharSequence toXML(XmlEnvironment xmlEnvironment) {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        // A JID "g1" becomes <imageurl xmlns='message:image' groupJid='g1'/>, with the value
        // escaped by the builder.
        xml.attribute(ATTRIBUTENAME, groupJid);
        xml.closeEmptyElement();
        return xml;
    }

    @Override
    public XmlStringBuilder toXML() {
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.attribute(ATTRIBUTENAME, groupJid);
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

    public static class Provider extends EmbeddedExtensionProvider<GroupImageExtension> {

        @Override
        protected GroupImageExtension createReturnExtension(String currentElement, String currentNamespace, Map<String, String> attributeMap, List<? extends ExtensionElement> content) {
            // An element without the groupJid attribute hands null to the constructor, which
            // throws, so such input cannot be parsed into an instance.
            return new GroupImageExtension( attributeMap.get(ATTRIBUTENAME));
        }
    }

}
