package com.syritor.util.ChatUtils;

import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageBroadcastExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageDeleteExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageSentTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ChatMessageTimeExtension;
import com.syritor.util.ChatUtils.ChatExtensions.GroupImageExtension;
import com.syritor.util.ChatUtils.ChatExtensions.ReadReceipt;
import com.syritor.util.ChatUtils.ChatExtensions.TrustUserExtansion;

import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.delay.packet.DelayInformation;

/**
 * Registers the app's own XMPP extension providers with Smack, so that incoming stanzas carry
 * them as their typed extension classes (read receipts, message times, delete and broadcast
 * markers, group image, trusted user), and the app's delay provider for offline-message
 * timestamps (in place of Smack's default one). ChatConnectionHelper calls it before and again
 * after connecting; registering again replaces the same entries.
 */
public final class ConfigurationXMPP {

    private ConfigurationXMPP() {
    }

    public static void configure() {
        ProviderManager.addExtensionProvider(ChatMessageTimeExtension.ELEMENTNAME, ChatMessageTimeExtension.NAMESPACE,
                new ChatMessageTimeExtension.Provider());
        ProviderManager.addExtensionProvider(ChatMessageSentTimeExtension.ELEMENTNAME, ChatMessageSentTimeExtension.NAMESPACE,
                new ChatMessageSentTimeExtension.Provider());
        ProviderManager.addExtensionProvider(ChatMessageDeleteExtension.ELEMENTNAME, ChatMessageDeleteExtension.NAMESPACE,
                new ChatMessageDeleteExtension.Provider());
        ProviderManager.addExtensionProvider(ChatMessageBroadcastExtension.ELEMENTNAME, ChatMessageBroadcastExtension.NAMESPACE,
                new ChatMessageBroadcastExtension.Provider());
        ProviderManager.addExtensionProvider(GroupImageExtension.ELEMENTNAME, GroupImageExtension.NAMESPACE,
                new GroupImageExtension.Provider());
        ProviderManager.addExtensionProvider(ReadReceipt.ELEMENT, ReadReceipt.NAMESPACE,
                new ReadReceipt.Provider());
        ProviderManager.addExtensionProvider(TrustUserExtansion.ELEMENT, TrustUserExtansion.NAMESPACE,
                new TrustUserExtansion.Provider());
        ProviderManager.addExtensionProvider(DelayInformation.ELEMENT, DelayInformation.NAMESPACE,
                DelayInformationProviderNew.INSTANCE);
    }
}
