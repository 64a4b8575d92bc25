/*
 * Lets Smack parse the timestamp of XMPP delay elements. The date text is first rewritten with
 * DateUtils.DateToISO and then handed to XmppDateTime.parseDate; INSTANCE is one shared provider.
 */
package com.syritor.util.ChatUtils;

import com.syritor.util.DateUtils;

import org.jxmpp.util.XmppDateTime;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.AbstractDelayInformationProvider;

public class DelayInformationProviderNew extends AbstractDelayInformationProvider {
   public static final DelayInformationProviderNew INSTANCE = new DelayInformationProviderNew();
   @Override
    protected Date parseDate(String dateString) {
       Date date = null;
        try {
             date =  XmppDateTime.parseDate(DateUtils.DateToISO(dateString));
        } catch (ParseException e) {
            // A parse failure is only printed, and null is then returned as the date.
            e.printStackTrace();
        }
        return date;
    }
}
