-- Stand-in detail of the XMPP server (stubs/prosody): a MUC admin set with several items applies
-- each item, as the app's XMPP server does (XEP-0045 allows several; prosody 0.12 applies only
-- the first). The app grants ownership to all of a new group's members in one such set. Loaded on
-- the conference component; one reply: the first item's error, else a result.
local st = require "util.stanza";

local room_mt = module:depends("muc").room_mt;
local apply_one = room_mt.handle_admin_query_set_command;

function room_mt:handle_admin_query_set_command(origin, stanza)
	local query = stanza.tags[1];
	local items = {};
	for item in query:childtags("item") do
		items[#items + 1] = item;
	end
	if #items <= 1 then
		return apply_one(self, origin, stanza);
	end
	local replies = {};
	local collector = setmetatable({ send = function(reply) replies[#replies + 1] = reply; end }, { __index = origin });
	for _, item in ipairs(items) do
		local single = st.clone(stanza);
		single.tags[1]:maptags(function () return nil; end);
		single.tags[1]:add_child(st.clone(item));
		apply_one(self, collector, single);
	end
	for _, reply in ipairs(replies) do
		if reply.attr.type == "error" then
			origin.send(reply);
			return true;
		end
	end
	origin.send(st.reply(stanza));
	return true;
end
