/*
 * Builds the JSON text of typed chat payloads. Each builder puts a 'type' tag taken from
 * ChatConstants and its own fields into a fresh JSONObject and returns its string; media builders
 * store the file key under AMAZONKEY. getMetaAsHash reads a link-preview payload back into a map.
 * The codes at the top mark group events and message kinds as strings.
 */
package com.syritor.util.ChatUtils;

import com.syritor.model.LinkPreview;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtills {
    /**
     * Compared as text: LEFTINGROUP '01' and ADDEDINGROUP '1' differ as strings although both
     * parse to 1, so these codes must not be converted to numbers.
     */
    static final String ADDEDINGROUP = "1";
    static final String COMMONNOTIFICATIONGROUP = "-2";
    static final String CREATEDINGROUP = "-1";
    static final String LEFTINGROUP = "01";
    static final String REMOVEINGROUP = "0";
    static final String DELETEGROUP = "2";
    static final String CHANGENAMEOFGROUP = "3";
    static final String CHANGEICONOFGROUP = "4";
    static final String CREATEDINBROADCAST = "-3";

    public static final String AMAZONKEY = "amazone_image_key";

    public static final String NOTIFICATION_CODE = "notification_code";
    public static final String SECRETMESSAGE="-5";
    public static final String ENCRYPTEDMESSAGE="-4";

    /**
     * Example: amount "0.5" and transaction "tx1" give type "crypto", message "0.5" and
     * transaction "tx1". The amount is stored as given, with no number check.
     */
    public static String getCryptoSentJson(String amount,String transactionID) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type",ChatConstants.MEDIA_TYPE_CRYPTO_SENT);
        jsonObject.put("message",amount);
        jsonObject.put("transaction",transactionID);
        return jsonObject.toString();

    }


    /**
     * The duration goes in as a JSON number, not as text.
     */
    public static String getAudioJson(String filename,int duration,String message) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.MEDIA_TYPE_AUDIO);
        jsonObject.put(AMAZONKEY,filename);
        jsonObject .put("duration",duration);
        jsonObject.put("message",message);
        return jsonObject.toString();

    }
    /**
     * Same field layout as getImageJson; only the type tag differs.
     */
    public static  String getVideoJson(String filename, String msg, String caption) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.MEDIA_TYPE_VIDEO);
        jsonObject.put(AMAZONKEY,filename);
        jsonObject.put("message",msg);
        jsonObject .put("caption",caption);
        return jsonObject.toString();
    }



    /**
     * linkPreview must not be null. JSONObject.put drops a key whose value is null, so a preview
     * without a title leaves no 'title' key, and getMetaAsHash then stops at that field.
     */
    public static  String createRichTextJson(LinkPreview linkPreview,String message,String url) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type",ChatConstants.RICHTEXTTYPE);

        jsonObject.put("message", message);
        jsonObject.put("image", linkPreview.getImageFile());
        jsonObject.put("title",linkPreview.getTitle());
        jsonObject.put("description",linkPreview.getDescription());
        jsonObject.put("url",url);
        return jsonObject.toString();
    }

    /**
     * Both overloads write the same four fields; the five-argument form adds 'reply_to_imageID'.
     * Keys mix the 'replay_' and 'reply_' spellings, and readers must use them exactly.
     */
    public static String createReplayJson(String replayRecieverUserName,String replayRecieverMessage,String replayMessage,String replayMessageID) throws  JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.REPLYTYPE);
        jsonObject.put("replay_msg",replayMessage);
        jsonObject.put("replay_to_username", replayRecieverUserName);
        jsonObject.put("replay_to_msg",replayRecieverMessage);
        jsonObject.put("reply_to_messageID",replayMessageID);
        return jsonObject.toString();
    }
    public static String createReplayJson(String replayRecieverUserName,String replayRecieverMessage,String replayMessage,String replayMessageID,String replayRecieverMessageID1) throws  JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.REPLYTYPE);
        jsonObject.put("replay_msg",replayMessage);
        jsonObject.put("replay_to_username", replayRecieverUserName);
        jsonObject.put("replay_to_msg",replayRecieverMessage);
        jsonObject.put("reply_to_messageID",replayMessageID);
        jsonObject.put("reply_to_imageID",replayRecieverMessageID1);

        return jsonObject.toString();
    }
    /**
     * The file name goes under 'fname', apart from the storage key under AMAZONKEY.
     */
    public static String getDocumentJson(String message,String fileKey, String filename) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.MEDIA_TYPE_DOC);
        jsonObject.put("message",message);
        jsonObject.put(AMAZONKEY,fileKey);
        jsonObject .put("fname",filename);
        return jsonObject.toString();
    }
    public static  String getImageJson(String filename, String msg, String caption) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", ChatConstants.MEDIA_TYPE_IMAGE);
        jsonObject.put(AMAZONKEY,filename);
        jsonObject.put("message",msg);
        jsonObject .put("caption",caption);
        return jsonObject.toString();
    }

    public static  String getContactJson(String name, String number) throws JSONException{
         JSONObject jsonObject = new JSONObject();
         jsonObject.put("type", ChatConstants.MEDIA_TYPE_CONTACT);
         jsonObject.put("contact_name",name);
         jsonObject.put("contact_number",number);

        return jsonObject.toString();

    }

    public static String getLocationJson(String latitude, String longitude)throws  JSONException{
        return "";
    }

    /**
     * The event code goes under NOTIFICATION_CODE and the int type under 'message' as a JSON
     * number; 'groupName' is added only when mGroupName is non-null. Example: code "1", type 0 and
     * a null name give notification_code "1", type "group_notification", fromJID, message 0 and
     * toJID.
     */
    public static  String getGroupNotificationJson(String notificationCode,String jid,int type,String memberJID,String mGroupName) throws JSONException{
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(NOTIFICATION_CODE,notificationCode);
        jsonObject.put("type",ChatConstants.GROUPNOTIFICATIONTYPE);
        jsonObject.put("fromJID",jid);
        jsonObject.put("message",type);
        jsonObject.put("toJID",memberJID);
        if (mGroupName!=null)
            jsonObject.put("groupName",mGroupName);
        return jsonObject.toString();
    }
    /**
     * Reads message, image, title, description and url in that order. getString throws on the
     * first missing key, and the catch then returns the map holding only the fields read before
     * it. Text that is not a JSON object gives an empty map.
     */
    public static HashMap<String,String>getMetaAsHash(String metaJson){
        HashMap<String,String> richTextData = new HashMap<>();
        try{
            JSONObject object = new JSONObject(metaJson);
            richTextData.put("message",object.getString("message"));
            richTextData.put("image",object.getString("image"));
            richTextData.put("title",object.getString("title"));
            richTextData.put("description",object.getString("description"));
            richTextData.put("url",object.getString("url"));
        }
        catch (JSONException e){
        }
        return richTextData;
    }
}
