-- Stand-in for the app's XMPP server's vCard store (XEP-0054): keeps every field a client sets
-- (the app keeps its privacy choices and status message in fields of its own, which prosody's
-- mod_vcard_legacy drops), and answers for a user with no card yet with an empty card rather
-- than item-not-found, so that the app's load-change-save of its own card works from the start.
local st = require "util.stanza";
local jid_split = require "util.jid".split;

local vcards = module:open_store("vcard");

module:add_feature("vcard-temp");

local function handle_vcard(event)
	local session, stanza = event.origin, event.stanza;
	local to = stanza.attr.to;
	if stanza.attr.type == "get" then
		local node = to and jid_split(to) or session.username;
		local stored = vcards:get(node);
		local card = stored and st.deserialize(stored) or st.stanza("vCard", { xmlns = "vcard-temp" });
		session.send(st.reply(stanza):add_child(card));
	elseif not to or jid_split(to) == session.username then
		if vcards:set(session.username, st.preserialize(stanza.tags[1])) then
			session.send(st.reply(stanza));
		else
			session.send(st.error_reply(stanza, "wait", "internal-server-error"));
		end
	else
		session.send(st.error_reply(stanza, "auth", "forbidden"));
	end
	return true;
end

module:hook("iq/bare/vcard-temp:vCard", handle_vcard);
module:hook("iq/host/vcard-temp:vCard", handle_vcard);
