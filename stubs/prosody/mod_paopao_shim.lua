-- Server-side module for the app's chat, for a stock prosody (0.12) standing in for the app's XMPP
-- server: it answers the app's own IQs (m_ping keep-alive, m_ack receipt), sends the sender an
-- m_ack receipt for every chat message it sends, tells a client that has just come online that
-- its stored offline messages are through (offline_msg_end), and closes a replaced session with a
-- bare conflict stream error. Notices come from the system user (option paopao_system_jid,
-- default 1@HOST) in the app's <pp><op type=".."/></pp> form.
local st = require "util.stanza";
local id = require "util.id";
local PPNS = "http://ipao.me/p/msg";
local sys = module:get_option_string("paopao_system_jid", "1@"..module.host);

-- m_ping / m_ack IQs (no "to", so addressed to the user's own account): any result will do.
module:hook("iq-set/self/"..PPNS..":pp", function(event)
	event.origin.send(st.reply(event.stanza));
	return true;
end);

local function op(to, type, text)
	local m = st.message({ from = sys, to = to, type = "chat", id = id.short() }):tag("pp"):tag("op", { type = type });
	if text then m:text(text); end
	return m;
end

-- Runs before mod_offline (priority -1) pushes the stored messages; the timer fires after them.
module:hook("message/offline/broadcast", function(event)
	local origin = event.origin;
	module:add_timer(0, function()
		origin.send(op(origin.full_jid, "offline_msg_end"));
	end);
end, 10);

-- A chat message (text or pp) from a client: tell its sender it has reached the server.
local function ack(event)
	local s = event.stanza;
	if s.attr.type == "chat" and s.attr.id and s:find("pp/op@type") ~= "m_ack"
		and (s:get_child("body") or s:get_child("pp")) and event.origin.full_jid then
		event.origin.send(op(event.origin.full_jid, "m_ack", s.attr.id));
	end
end
module:hook("pre-message/bare", ack, 10);
module:hook("pre-message/full", ack, 10);

-- A second login on the same resource ("cli"): the old session is closed with a bare <conflict/>
-- stream error, which is what the app looks for (prosody's own adds a <text>, and smack 3.2.1
-- reports the last child of the stream error).
module:hook("pre-resource-bind", function(event)
	local session = event.session;
	local user = prosody.hosts[module.host].sessions[session.username];
	local old = user and user.sessions[event.resource];
	if old and old ~= session then
		old:close({ condition = "conflict" });
	end
end);
